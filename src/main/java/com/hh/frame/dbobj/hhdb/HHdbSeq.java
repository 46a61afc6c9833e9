/*
 * Models one sequence in a schema. getProp selects its settings straight from the sequence
 * relation, getSeqBean parses them into a SeqBean, and getCreateSql turns that bean, the owner and
 * the comment into a CREATE script. The owner, comment, oid and existence lookups each resolve the
 * schema oid through GetOidUtil first, then match prefix_class rows by name and namespace oid.
 * getSeqTnameandCname goes from the sequence oid through prefix_depend to the table and column it
 * depends on, and names them through information_schema.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsSeq;
import com.hh.frame.dbobj.bean.SeqBean;
import com.hh.frame.dbobj.hhdb.utils.GetOidUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class HHdbSeq extends AbsSeq {
    /**
     * Case-adjusted by getProperCase in the constructor; the setter stores its argument as given.
     */
    protected String schemaName;
    // 系统标识符
    public String prefix = "hh";

    /**
     * 构造函数
     * 
     * @param conn            数据库连接
     * @param schemaName      schema名称
     * @param seqName         序列名称
     * @param isCaseSensitive 是否区分大小写
     */
    public HHdbSeq(Connection conn, String schemaName, String seqName, boolean isCaseSensitive, String prefix) {

        super(conn, seqName, isCaseSensitive, false);

        this.schemaName = getProperCase(schemaName);
        this.prefix = prefix;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * 获得序列属性
     */
    @Override
    public SeqBean getSeqBean() throws SQLException {
        SeqBean bean = new SeqBean();
        Map<String, String> prop = this.getProp();
        bean.setName(prop.get("序列名称"));
        // Each number is parsed from its text, so a missing or non-numeric value throws
        // NumberFormatException, and increment and cache must fit in an int.
        bean.setMin(Long.parseLong(prop.get("最小值")));
        bean.setMax(Long.parseLong(prop.get("最大值")));
        bean.setPresentValue(Long.parseLong(prop.get("现值")));
        bean.setStart(Long.parseLong(prop.get("初始值")));
        bean.setIncrement(Integer.parseInt(prop.get("增长值")));
        bean.setCache(Integer.parseInt(prop.get("缓存值")));
        String isCycled = prop.get("是否循环");
        bean.setCycle(false);
        // Only "t" or "true" mean cycling, so "f" or "false" leave the default false.
        if (isCycled.equals("t") || isCycled.equals("true")) {
            bean.setCycle(true);
        }

        return bean;

    }

    /**
     * 获取序列属性(特殊!!)
     */
    @Override
    public Map<String, String> getProp() throws SQLException {

        // A sequence can be selected like a one-row table, so querying "schema"."name" returns its
        // settings. The aliases, meaning sequence name, start, increment, max, min, current value,
        // cache and cycled, are the keys getSeqBean reads.
        String sql = "select sequence_name 序列名称,start_value 初始值,increment_by 增长值,max_value 最大值,min_value 最小值,"
                + "last_value 现值,cache_value 缓存值,is_cycled 是否循环 from  \"%s\".\"%s\"";

        logSql(sql, schemaName, objName);
        return SqlQueryUtil.selectOneStrMap(conn, sql,
                new Object[] { escapeIdent(schemaName), escapeIdent(objName) });
    }

    /**
     * Doubles embedded double quotes so a"b becomes a""b inside the quoted identifier; null stays
     * null.
     */
    private static String escapeIdent(String name) {
        return name == null ? null : name.replace("\"", "\"\"");
    }

    /**
     * 获得注释
     * 
     * @return
     * @throws SQLException
     */
    public String getComment() throws SQLException {
        String schemaOid = GetOidUtil.getSchemaOid(conn, schemaName, isCaseSensitive, prefix);
        // Without a schema oid no query runs and an empty string is returned; obj_description
        // returns the text stored for this row of the class catalog.
        if (schemaOid != null) {
            String sql = "select obj_description(oid,'" + prefix
                    + "_class') as comment from " + prefix + "_class c  where relname='%s'"
                    + "and relnamespace='%s'";
            logSql(sql, StringUtil.sqlQuotTrans(objName), schemaOid);
            Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql,
                    new Object[] { StringUtil.sqlQuotTrans(objName), schemaOid });
            if (map != null && map.size() > 0) {
                return map.get("comment");
            }
        }
        return "";

    }

    /**
     * 获得序列拥有者
     * 
     * @return
     * @throws SQLException
     */
    public String getOwner() throws SQLException {
        String schemaOid = GetOidUtil.getSchemaOid(conn, schemaName, isCaseSensitive, prefix);
        // relowner is mapped to a user name by prefix_get_userbyid; if no row matches, an empty
        // string is returned.
        String sql = "select  " + prefix + "_get_userbyid(relowner) as usename from " + prefix
                + "_class   where relname='%s' and relnamespace='%s'";

        logSql(sql, StringUtil.sqlQuotTrans(objName), schemaOid);
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql,
                new Object[] { StringUtil.sqlQuotTrans(objName), schemaOid });
        if (map != null && map.size() > 0) {
            return map.get("usename");
        }
        return "";

    }

    /**
     * 获得序列的oid
     * 
     * @return
     * @throws SQLException
     */
    public String getOid() throws SQLException {
        String schemaOid = GetOidUtil.getSchemaOid(conn, schemaName, isCaseSensitive, prefix);
        String sql = "select oid from " + prefix + "_class where relname='%s' and relnamespace='%s'";

        logSql(sql, StringUtil.sqlQuotTrans(objName), schemaOid);
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql,
                new Object[] { StringUtil.sqlQuotTrans(objName), schemaOid });
        if (map != null && map.size() > 0) {
            return map.get("oid");
        }
        // Returns null when no sequence row matches in the schema.
        return null;
    }

    /**
     * 删除序列
     * 
     * @throws SQLException
     */
    @Override
    public void drop() throws SQLException {
        // CASCADE also removes objects that depend on the sequence; both names are double-quoted
        // with inner quotes doubled.
        String sql = "DROP SEQUENCE %s.%s cascade;  ";

        logSql(sql, schemaName, objName);

        SqlExeUtil.executeUpdate(conn, sql,
                new Object[] { "\"" + escapeIdent(schemaName) + "\"", "\"" + escapeIdent(objName) + "\"" });
    }

    /**
     * 是否已存在
     * 
     * @return
     * @throws SQLException
     */
    @Override
    public boolean exist() throws SQLException {
        String schemaOid = GetOidUtil.getSchemaOid(conn, schemaName, isCaseSensitive, prefix);
        // relkind 'S' limits matches to sequences, so a table or index with the same name in the
        // schema does not count; the arguments come schema oid first, to match the SQL.
        String sql = " select relname from " + prefix + "_class where relnamespace='%s' and relname='%s' and relkind = 'S'";

        logSql(sql, schemaOid, StringUtil.sqlQuotTrans(objName));
        return SqlQueryUtil.existData(conn, sql, new Object[] { schemaOid, StringUtil.sqlQuotTrans(objName) });

    }

    /**
     * 获得创建语句
     * 
     * @return
     * @throws SQLException
     */
    @Override
    public String getCreateSql() throws SQLException {

        SeqBean seqBean = this.getSeqBean();
        StringBuffer sb = new StringBuffer();
        // The commented-out DROP line uses the bare name, while the statements below use quoted,
        // schema-qualified names.
        sb.append(String.format("-- DROP SEQUENCE %s;\n\n", objName));

        sb.append(String.format("CREATE SEQUENCE %s.%s\n", "\"" + escapeIdent(schemaName) + "\"",
                "\"" + escapeIdent(objName) + "\""));
        sb.append(String.format( " INCREMENT %s\n", seqBean.getIncrement()));
        sb.append(String.format( " MINVALUE %s\n", seqBean.getMin()));
        sb.append(String.format( " MAXVALUE %s\n", seqBean.getMax()));
        sb.append(String.format( " START %s\n", seqBean.getStart()));
        // The CYCLE clause is written only for a cycling sequence. For example, increment 1, min
        // 1, start 1, cache 1 and not cycling give INCREMENT 1, MINVALUE 1, the max, START 1 and
        // CACHE 1 with no CYCLE line.
        sb.append(seqBean.isCycle() ? " CYCLE\n" : "");
        sb.append(String.format(" CACHE %s;\n\n", seqBean.getCache()));

        String owner = getOwner();

        // Ownership is set with ALTER TABLE on the sequence, and the owner name is inserted
        // unquoted, as returned.
        sb.append(String.format(" ALTER TABLE %s.%s \n OWNER TO  %s;\n\n", "\"" + escapeIdent(schemaName) + "\"",
                "\"" + escapeIdent(objName) + "\"", owner));

        String comment = getComment();
        if (comment != null && !"".equals(comment)) {
            sb.append(String.format( " COMMENT ON SEQUENCE %s.%s  \nIS '%s';\n",
                    "\"" + escapeIdent(schemaName) + "\"", "\"" + escapeIdent(objName) + "\"", StringUtil.sqlQuotTrans(comment)));
        }

        return sb.toString();

    }

    /**
     * 获取表名和字段名
     * 
     * @throws SQLException
     */
    public Map<String, String> getSeqTnameandCname() throws SQLException {
        // getOid gives the sequence oid, getTabidandColposition gives the table oid and column
        // number, and the query maps them to names by table name, schema and ordinal position. For
        // example, refobjid 16384 with refobjsubid 2 selects column 2 of that table.
        Map<String, String> map = getTabidandColposition();
        String refobjid = map.get("refobjid");

        String refobjsubid = map.get("refobjsubid");

        String sql = "select b.column_name,b.table_name from " + prefix + "_class a join " + prefix + "_namespace n on a.relnamespace=n.oid"
                + " join information_schema.columns b on(a.relname=b.table_name and n.nspname=b.table_schema) "
                + "where a.oid='%s' and b.ordinal_position='%s' ";

        logSql(sql, refobjid, refobjsubid);
        Map<String, String> emptyMap = new HashMap<>();
        // The check comes after logging: if either value is missing, the query is skipped and an
        // empty map is returned, not null.
        if (refobjid == null || refobjsubid == null) {
            return emptyMap;
        }
        return SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { refobjid, refobjsubid });
    }

    /**
     * 获取表id和字段位置
     * 
     * @return
     * @throws SQLException
     */
    private Map<String, String> getTabidandColposition() throws SQLException {
        String oid = getOid();
        // refobjsubid > 0 keeps only dependencies on a specific column and skips whole-object
        // rows, whose subid is 0.
        String sql = "select refobjid,refobjsubid from " + prefix + "_depend where objid='%s' and refobjsubid>0 ";
        logSql(sql, oid);

        return SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { oid });

    }

    /**
     * Returns the same script as getCreateSql.
     */
    @Override
    public String toCreateSql() throws SQLException {
        return getCreateSql();
    }

}
