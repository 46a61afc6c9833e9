/*
 * Reads properties of one named tablespace from the prefixed catalog and builds DDL for it, taking
 * the name from the inherited objName. Lookups filter tablespace rows by spcname after
 * StringUtil.sqlQuotTrans, while drop and getCreateSql wrap the name in double quotes through
 * quoteIdent. getCreateSql runs its own queries through getOwner and getLocation, and
 * getDatabaseNameSet resolves the oid through getOid before querying databases.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.ListUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表空间对象
 *
 */
public class HHdbTabSp extends AbsDbObj {

    public String prefix = "hh";

    public HHdbTabSp(Connection conn, String spcName, boolean isCaseSensitive, String prefix) {
        super(conn, spcName, isCaseSensitive,false);
        this.prefix = prefix;
    }



    /**
     * 返回表空间属性,参数为表空间名称
     * @return
     */
    @Override
    public Map<String, String> getProp() throws SQLException {
        // The Chinese aliases become the keys of the returned map, so callers read values by those
        // labels; the location comes from a server function rather than a column.
        String sql = "select oid, spcname 表空间名称," + prefix + "_get_userbyid(spcowner) 拥有者, spcacl 访问权限,"
                +"spcoptions 表空间级选项, "+prefix+"_tablespace_location(oid) 位置  from "+prefix+"_tablespace where spcname='%s'";
        logSql(sql,StringUtil.sqlQuotTrans(objName));
        return SqlQueryUtil.selectOneStrMap(conn,sql,StringUtil.sqlQuotTrans(objName));
    }

    public Set<String> getDatabaseNameSet() throws SQLException {
        // Databases are matched by the oid of their default tablespace, so getOid runs first; a
        // name with no tablespace row gives null here.
        String oid = getOid();
        String sql = "select datname from "+prefix+"_database where dattablespace='%s'";
        logSql(sql,oid);
        List<String> dbList  = SqlQueryUtil.selectOneColumn(conn,sql,oid);
        return ListUtil.toSet(dbList);
    }

    public String getOid() throws SQLException {
        String sql = "select oid from "+prefix+"_tablespace where spcname='%s'";
        logSql(sql,StringUtil.sqlQuotTrans(objName));
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sql,StringUtil.sqlQuotTrans(objName));
        if(map!=null&&map.size()>0){
            return map.get("oid");
        }
        return null;
    }

    /**
     * 获取表空间大小
     * @return
     */
    public  long getBytes() throws SQLException {
        // The size function takes the tablespace name and returns bytes as text, which parseLong
        // turns into a long.
        String sql = "select "+prefix+"_tablespace_size('%s') as size";
        logSql(sql,StringUtil.sqlQuotTrans(objName));
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sql,StringUtil.sqlQuotTrans(objName));
        return Long.parseLong(map.get("size"));
    }


    /**
     * 获取表空间拥有者
     * @return
     */
    public  String getOwner() throws SQLException {
        String sql = "select "+prefix+"_get_userbyid(spcowner) usename from "+prefix+"_tablespace  where spcname='%s'";
        logSql(sql,StringUtil.sqlQuotTrans(objName));
        Map<String,String> map  = SqlQueryUtil.selectOneStrMap(conn,sql,StringUtil.sqlQuotTrans(objName));
        if(map!=null&&map.size()>0){
            return map.get("usename");
        }
        // An empty owner is returned when the tablespace does not exist. getCreateSql would then
        // emit "OWNER" with an empty quoted name after it.
        return "";
    }

    /**
     * 判定表空间是否存在
     * @return
     */
    @Override
    public boolean exist() throws SQLException {
        // True when the catalog holds a row whose spcname equals the name exactly.
        String sql = "select spcname from "+prefix+"_tablespace where spcname='%s'";
        logSql(sql,StringUtil.sqlQuotTrans(objName));
        return  SqlQueryUtil.existData(conn,sql,StringUtil.sqlQuotTrans(objName));
    }

    /**
     * 获取表空间说明
     * @return
     */
    public  String getComment() throws SQLException {
        // Both the catalog schema and the catalog table named in shobj_description are built from
        // the prefix; with "hh" it asks for the comment on an object of hh_tablespace.
        String sql = "select  "+prefix+"_catalog.shobj_description(oid, '"+prefix+"_tablespace') AS description" +
                " from "+prefix+"_tablespace where spcname='%s' ";
        logSql(sql,StringUtil.sqlQuotTrans(objName));
        Map<String,String> map  = SqlQueryUtil.selectOneStrMap(conn,sql,StringUtil.sqlQuotTrans(objName));
        return map.get("description");
    }

    /**
     * 获取表空间所在操作系统位置
     * @return
     */
    public  String getLocation() throws SQLException {
        String sql = "select "+prefix+"_tablespace_location(oid) as location FROM "+prefix+"_tablespace where " +
                " spcname='%s' ";
        logSql(sql,StringUtil.sqlQuotTrans(objName));
        Map<String,String> map  = SqlQueryUtil.selectOneStrMap(conn,sql,StringUtil.sqlQuotTrans(objName));
        return map.get("location");
    }

    /**
     * 删除表空间
     */
    @Override
    public void drop() throws SQLException{
        // The statement has no IF EXISTS, so a missing tablespace ends in an SQLException from
        // executeUpdate.
        String sql = "drop tablespace %s";
        logSql(sql,quoteIdent(objName));
        SqlExeUtil.executeUpdate(conn,sql,quoteIdent(objName));
    }

    private static String quoteIdent(String name) {
        // Example: ab"c becomes "ab""c"; doubling inner quotes keeps the name a single identifier,
        // and the outer quotes keep its case as stored.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * 获取创建表空间sql
     * @return
     */
    @Override
    public  String getCreateSql() throws SQLException {
        // Example: for ts1 owned by u1 at /data, the result is CREATE TABLESPACE "ts1" OWNER "u1"
        // LOCATION '/data'; the owner and the location each cost one query.
        StringBuffer sb = new StringBuffer("CREATE TABLESPACE ");
        sb.append(quoteIdent(objName));
        sb.append(" OWNER ");
        sb.append(quoteIdent(getOwner()));
        sb.append(" LOCATION ");
        sb.append("'"+getLocation()+"'");
        return sb.toString();
    }
}
