/*
 * Reads and changes one MySQL column, identified by schema, table and column name. Lookups use the
 * information_schema.COLUMNS view, and the KEY_COLUMN_USAGE and TABLE_CONSTRAINTS views for
 * constraints; removal uses ALTER TABLE. Each method fills a %s template with names passed through
 * a StringUtil helper: the AfterWhere variant for values inside quotes and the BeforeWhere variant
 * for names inside backticks. It then logs the statement with logSql and runs it through
 * SqlQueryUtil or SqlExeUtil on the shared connection. getBean and getCreateSql both start from
 * getProp, so they read the same stored row.
 */
package com.hh.frame.dbobj.mysql;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsColumn;
import com.hh.frame.dbobj.bean.ColDefineBean;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 各字段属性操作类，字段转换大小写问题，请注意
 */
public class MysqlColumn extends AbsColumn {
    /**
     * Schema used in every query here; both constructors pass it through getProperCase, while
     * table and column names are held by the base class as tableName and objName.
     */
    private String schemaName;

    /**
     * Delegates with the case-sensitivity flag set to false, then applies getProperCase to the
     * schema again, giving the same value the delegated constructor already stored.
     */
    public MysqlColumn(Connection conn, String schemaName, String tableName, String columnName) {
        this(conn,schemaName,tableName,columnName,false);
        this.schemaName = getProperCase(schemaName);
    }

    public MysqlColumn(Connection conn, String schemaName,String tableName, String columnName, boolean isCaseSensitive) {
        super(conn, tableName, columnName, isCaseSensitive,false);
        this.schemaName = getProperCase(schemaName);
    }

    /**
     * 获取当前表下全部字段的属性，其中最好关注的是
     * COLUMN_TYPE类型包含数字精度
     * DATA_TYPE 和 NUMERIC_PRECISION和NUMERIC_SCALE
     * 以及 CHARACTER_SET_NAME和COLLATION_NAME
     */
    @Override
    public List<Map<String,String>> getAllProp() throws SQLException {
        // One map per column of the table, keyed by the selected names; there is no ORDER BY, so
        // row order is whatever the server returns.
        String sql = "select COLUMN_NAME,DATA_TYPE,COLUMN_TYPE,NUMERIC_PRECISION,COLUMN_DEFAULT,EXTRA," +
                "NUMERIC_SCALE,IS_NULLABLE,COLUMN_COMMENT,CHARACTER_SET_NAME,COLLATION_NAME from information_schema.`COLUMNS` " +
                "where TABLE_SCHEMA='%s' AND table_name='%s'";
        String schName=StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tabName=StringUtil.mysqlSymbolTransAfterWhere(tableName);
        logSql(sql,schName,tabName);
        return SqlQueryUtil.selectStrMapList(conn,sql,new Object[]{schName,tabName});
    }

    /**
     * 获取指定对象的注释内容
     * @param colName 注意大小写情况
     */
    @Override
    public String getComment(String colName) throws SQLException {
        // Looks up the column named by the argument rather than this object's own column, so any
        // column of the same table can be asked for; the name must match its stored case.
        String sql=" select COLUMN_COMMENT from information_schema.columns where TABLE_SCHEMA='%s' AND table_name='%s'  and COLUMN_NAME='%s' ";
        String schName=StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tabName=StringUtil.mysqlSymbolTransAfterWhere(tableName);
        colName=StringUtil.mysqlSymbolTransAfterWhere(colName);
        logSql(sql,schName,tabName,colName);
        Map<String, String> map=SqlQueryUtil.selectOneStrMap(conn,sql,new Object[]{schName,tabName,colName});
        return map.get("COLUMN_COMMENT");
    }

    /**
     * 获取字段自身的属性
     */
    @Override
    public Map<String,String> getProp() throws SQLException {
        // Full COLUMNS row for this column; getBean and getCreateSql pick COLUMN_TYPE,
        // COLUMN_DEFAULT, IS_NULLABLE, charset, collation, EXTRA and COLUMN_COMMENT out of it.
        String sql="select * from information_schema.`COLUMNS` where TABLE_SCHEMA = '%s'  AND TABLE_NAME='%s' AND COLUMN_NAME='%s'";
        String schName=StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tabName=StringUtil.mysqlSymbolTransAfterWhere(tableName);
        String colName=StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql,schName,tabName,colName);
        return SqlQueryUtil.selectOneStrMap(conn,sql,new Object[]{schName,tabName,colName});
    }

    /**
     * 查询当前字段是否允许为空
     */
    @Override
    public boolean isNull() throws SQLException {
        String sql = "select is_nullable  from information_schema.`COLUMNS` " +
                "where table_schema = '%s' and TABLE_name='%s' and COLUMN_name='%s'";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tabName = StringUtil.mysqlSymbolTransAfterWhere(tableName);
        String colName = StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql, schName, tabName, colName);
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{schName, tabName, colName});
        // Only an exact NO, compared ignoring case, counts as not nullable; YES, any other text
        // and a missing entry all return true.
        return !StringUtils.equalsIgnoreCase(map.get("is_nullable"),"NO");
    }

    /**
     * 获取指定列的桥接对象
     * @see ColDefineBean
     */
    @Override
    public ColDefineBean getBean() throws SQLException {
        // The bean gets the name as held in objName, the full COLUMN_TYPE (such as decimal(10,2),
        // so precision travels with it) and the raw stored default, without quotes.
        Map<String, String> map = getProp();
        ColDefineBean colDefineBean = new ColDefineBean();
        colDefineBean.setName(objName);
        colDefineBean.setType(map.get("COLUMN_TYPE"));
        colDefineBean.setDefValue(map.get("COLUMN_DEFAULT"));
        return colDefineBean;
    }

    /**
     * 获取以本字段为约束字段的约束名集合
     */
    @Override
    public Set<String> getConsNameSet() throws SQLException {
        // The HashSet drops repeats, although DISTINCT already makes each name unique within the
        // query result.
        Set<String> set=new HashSet<>();
        StringBuffer sb=new StringBuffer(" select DISTINCT kcu.CONSTRAINT_NAME ");
        // Key-usage rows are joined to table constraints on constraint name, table name and
        // schema, so only constraints of this schema's table that list this column are returned.
        sb.append("from information_schema.KEY_COLUMN_USAGE kcu,(select * from information_schema.`TABLE_CONSTRAINTS`) tc ");
        sb.append("where kcu.CONSTRAINT_NAME=tc.CONSTRAINT_NAME AND ");
        sb.append("kcu.TABLE_NAME=tc.TABLE_NAME AND kcu.CONSTRAINT_SCHEMA=tc.CONSTRAINT_SCHEMA  AND tc.TABLE_SCHEMA='%s' AND tc.TABLE_NAME = '%s' AND kcu.COLUMN_NAME='%s'");
        String sql = sb.toString();
        String schName=StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tabName=StringUtil.mysqlSymbolTransAfterWhere(tableName);
        String colName=StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql, schName, tabName, colName);
        List<Map<String,String>> mapList=SqlQueryUtil.selectStrMapList(conn,sql,new Object[]{schName,tabName,colName});
        for(Map<String,String> map:mapList){
            set.add(map.get("CONSTRAINT_NAME"));
        }
        return set;
    }

    /**
     * 获取创建语句的列部分
     */
    @Override
    public String getCreateSql() throws SQLException {
        // Produces the column part of a CREATE TABLE, such as `name` varchar(20) CHARACTER SET ...
        // COLLATE ... DEFAULT NULL, then EXTRA and COMMENT.
        Map<String,String> prop=getProp();
        StringBuffer sb=new StringBuffer();
        sb.append("`"+StringUtil.mysqlSymbolTransBeforeWhere(objName)+"` ");
        sb.append(prop.get("COLUMN_TYPE")+" ");
        // Charset and collation are written only when both are non-blank; numeric columns have
        // neither stored, so nothing is added for them.
        if(StringUtils.isNotBlank(prop.get("CHARACTER_SET_NAME"))
            &&StringUtils.isNotBlank(prop.get("COLLATION_NAME"))){
            sb.append(" CHARACTER SET "+prop.get("CHARACTER_SET_NAME")
                    +" COLLATE "+prop.get("COLLATION_NAME"));
        }
        // In the NOT NULL branch a default is written only when non-blank. CURRENT_TIMESTAMP on
        // timestamp or datetime stays unquoted ("DEFAULT CURRENT_TIMESTAMP ") in both branches; any
        // other default is quoted, so an int default of 0 becomes "DEFAULT '0'".
        if(prop.get("IS_NULLABLE").equals("NO")){
            sb.append(" NOT NULL ");
            if(StringUtils.isNotBlank(prop.get("COLUMN_DEFAULT"))){
                if(StringUtils.equalsAnyIgnoreCase(prop.get("DATA_TYPE")
                        ,"timestamp","datetime")
                        &&prop.get("COLUMN_DEFAULT").equalsIgnoreCase("CURRENT_TIMESTAMP")){
                    sb.append(" DEFAULT " + prop.get("COLUMN_DEFAULT") + " ");
                }else {
                    sb.append(" DEFAULT '" + prop.get("COLUMN_DEFAULT") + "'");
                }
            }
        }else {
            // Nullable with no default: timestamp gets NULL DEFAULT NULL spelled out, every other
            // type gets just DEFAULT NULL.
            if(StringUtils.isBlank(prop.get("COLUMN_DEFAULT"))){
                if (StringUtils.equalsIgnoreCase(prop.get("DATA_TYPE"), "timestamp")){
                    sb.append(" NULL DEFAULT NULL ");
                }else {
                    sb.append(" DEFAULT NULL ");
                }
            }else if(StringUtils.equalsAnyIgnoreCase(prop.get("DATA_TYPE"),"timestamp","datetime")
                    &&prop.get("COLUMN_DEFAULT").equalsIgnoreCase("CURRENT_TIMESTAMP")){
                sb.append(" DEFAULT " + prop.get("COLUMN_DEFAULT") + " ");
            }else {
                sb.append(" DEFAULT '" + prop.get("COLUMN_DEFAULT") + "'");
            }

        }
        // EXTRA is appended as stored, for example auto_increment or on update CURRENT_TIMESTAMP.
        sb.append(prop.get("EXTRA"));
        // An empty stored comment still yields COMMENT ''; only a null entry leaves the clause
        // out.
        if(prop.get("COLUMN_COMMENT")!=null){
            sb.append(" COMMENT '"+prop.get("COLUMN_COMMENT")+"'");
        }
        return sb.toString();
    }

    /**
     * 删除字段
     */
    @Override
    public void drop() throws SQLException {
        // The BeforeWhere helper is used here because all three names sit inside backticks rather
        // than quotes.
        String sql="alter table `%s`.`%s` drop column `%s`";
        String schName=StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
        String tabName=StringUtil.mysqlSymbolTransBeforeWhere(tableName);
        String colName=StringUtil.mysqlSymbolTransBeforeWhere(objName);
        logSql(sql, schName, tabName, colName);
        SqlExeUtil.executeUpdate(conn, sql, new Object[]{schName, tabName, colName});
    }

    /**
     * 查询指定字段是否存在
     */
    @Override
    public boolean exist() throws SQLException {
        // Existence is the count of matching COLUMNS rows; any count above zero returns true.
        String sql = "select *  from information_schema.`COLUMNS` where table_schema = '%s' and TABLE_name='%s' and COLUMN_name='%s'";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tabName = StringUtil.mysqlSymbolTransAfterWhere(tableName);
        String colName = StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql, schName, tabName, colName);
        int count = SqlQueryUtil.getCountSql(conn, sql, new Object[]{schName, tabName, colName});
        return count>0;
    }

}
