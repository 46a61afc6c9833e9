/*
 * Reads and changes one column of a SQL Server table over a JDBC connection, addressed by schema,
 * table and the inherited column name objName. Each lookup builds a catalog query over
 * sys.schemas, sys.tables and sys.columns, or over dbo.syscolumns and dbo.sysobjects. It passes
 * the same escaped names first to logSql and then to a SqlQueryUtil call. getCreateSql rebuilds an
 * ALTER TABLE ADD statement from the bean that getBean obtains through SqlserverTable, and drop
 * issues the matching DROP COLUMN. The schema name is stored after getProperCase, while table and
 * column names are handed to the parent constructor.
 */
package com.hh.frame.dbobj.sqlserver;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.ListUtil;
import com.hh.frame.dbobj.base.AbsColumn;
import com.hh.frame.dbobj.bean.ColDefineBean;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * sqlserver-列操作
 */
public class SqlserverColumn extends AbsColumn{
    /**
     * Schema part of every query. The constructor stores it after getProperCase, but setSchemaName
     * stores its argument unchanged.
     */
    private String schemaName;

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * The parent receives isCaseSensitive and a fixed false flag. getProperCase runs only after
     * super, so it sees the state the parent constructor set.
     */
    public SqlserverColumn(Connection conn, String schemaName, String tableName, String columnName, boolean isCaseSensitive) {
        super(conn, tableName, columnName, isCaseSensitive,false);
        this.schemaName=getProperCase(schemaName);
    }

    /**
     * Returns one map per column of the whole table, not only this column, because the filter has
     * schema and table but no column name. SELECT * over the three joined views puts schema, table
     * and column attributes into each row map.
     */
    @Override
    public List<Map<String, String>> getAllProp() throws SQLException {
        StringBuffer sb =new StringBuffer();
        sb.append("SELECT  * FROM sys.schemas s ");
        sb.append("LEFT JOIN  sys.tables t ON s.schema_id= t.schema_id ");
        sb.append(" INNER JOIN sys.columns  AS c ON t.object_id = c.object_id  ");
        sb.append(" where s.name='%s' and t.name='%s' ");

        logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName));
        return SqlQueryUtil.selectStrMapList(conn,sb.toString(), new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName)});
    }

    /**
     * Looks up the MS_Description extended property whose minor_id equals the column's colid, for
     * colName rather than objName. ISNULL turns a NULL value into an empty string and the text is
     * cut to varchar(100). Because ep.name is tested in WHERE, a column with no description yields
     * no row at all.
     */
    @Override
    public String getComment(String colName) throws SQLException {
        StringBuffer sb=new StringBuffer();
        sb.append("SELECT  ep.name,ISNULL(convert(varchar(100),ep.[value]), '') as REMARKS ");
        sb.append("from dbo.syscolumns col ");
        sb.append(" LEFT JOIN dbo.systypes t ON col.xtype = t.xusertype  ");
        sb.append("  left JOIN dbo.sysobjects obj ON (col.id = obj.id  AND obj.xtype = 'U'  AND obj.status >= 0 ) ");
        sb.append("  LEFT JOIN sys.schemas s ON (s.schema_id=obj.uid) ");
        sb.append(" LEFT JOIN sys.extended_properties ep ON col.id = ep.major_id   AND col.colid = ep.minor_id  ");
        sb.append(" WHERE s.name='%s' AND   obj.name = '%s' AND col.name='%s'  AND ep.name='MS_Description' ");
        logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName),StringUtil.sqlQuotTrans(colName));
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sb.toString(), new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName),StringUtil.sqlQuotTrans(colName)});
        return map.get("REMARKS");
    }

    /**
     * True means the column accepts NULLs: syscolumns.isnullable is read as text and parsed, so 1
     * gives true and 0 gives false. The sysobjects join is INNER and limited to user tables (xtype
     * 'U').
     */
    @Override
    public boolean isNull() throws SQLException {
        StringBuffer sb=new StringBuffer();
        sb.append("select  col.isnullable from dbo.syscolumns col ");
        sb.append("  LEFT JOIN dbo.systypes t ON col.xtype = t.xusertype  ");
        sb.append("inner JOIN dbo.sysobjects obj ON (col.id = obj.id   AND obj.xtype = 'U'  AND obj.status >= 0) ");
        sb.append(" LEFT JOIN sys.schemas s  ON  s.schema_id=obj.uid ");
        sb.append("  WHERE s.name='%s' AND  obj.name = '%s' AND col.name='%s'");
        logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName),StringUtil.sqlQuotTrans(objName));
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sb.toString(), new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName),StringUtil.sqlQuotTrans(objName)});
        return Integer.parseInt(map.get("isnullable"))!=0;
    }

    /**
     * Builds a SqlserverTable on the same connection, schema and table and takes the first bean
     * returned for objName. An empty list makes iterator().next() throw NoSuchElementException.
     */
    @Override
    public ColDefineBean getBean() throws SQLException {
        return new SqlserverTable(conn,schemaName,tableName,true).getColumnBeanList(objName).iterator().next();
    }

    /**
     * Collects the names of key constraints that include this column from
     * information_schema.key_column_usage. Turning the list into a set keeps a name listed twice
     * only once.
     */
    @Override
    public Set<String> getConsNameSet() throws SQLException {
        String sql="select constraint_name from information_schema.key_column_usage WHERE table_schema='%s' AND table_name='%s' AND  column_name='%s'";
        logSql(sql, StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName),StringUtil.sqlQuotTrans(objName));
        List<String> list = SqlQueryUtil.selectOneColumn(conn,sql, new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName),StringUtil.sqlQuotTrans(objName)});
        return ListUtil.toSet(list);
    }

    /**
     * Same catalog join as getAllProp with the column name added to the filter, read as a single
     * row map.
     */
    @Override
    public Map<String, String> getProp() throws SQLException {
        StringBuffer sb =new StringBuffer();

        sb.append("SELECT  * FROM sys.schemas s ");
        sb.append("LEFT JOIN  sys.tables t ON s.schema_id= t.schema_id ");
        sb.append(" INNER JOIN sys.columns  AS c ON t.object_id = c.object_id  ");
        sb.append(" where s.name='%s' and t.name='%s' and c.name='%s'");

        logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName),StringUtil.sqlQuotTrans(objName));
        return SqlQueryUtil.selectOneStrMap(conn,sb.toString(), new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName)
        ,StringUtil.sqlQuotTrans(objName)});
    }

    /**
     * Type and define text from the bean are joined with no separator. NOT NULL is appended only
     * when the bean's isNull property is exactly "NO". Example: schema dbo, table t, column c,
     * type varchar(10), empty define and isNull "NO" give alter table [dbo].[t] add [c]
     * varchar(10) NOT NULL.
     */
    @Override
    public String getCreateSql() throws SQLException {
        ColDefineBean bean=getBean();
        String sql="alter table [%s].[%s] add [%s] %s%s";
        return String.format(sql,bracketQuot(schemaName),bracketQuot(tableName),bracketQuot(objName),bean.getType(),bean.getDefine())
                + ("NO".equals(bean.getProp().get("isNull")) ? " NOT NULL" : "");
    }

    /**
     * Names go through bracketQuot here instead of sqlQuotTrans, because they sit inside [ ]
     * identifiers rather than string literals.
     */
    @Override
    public void drop() throws SQLException {
        String sql="alter table [%s].[%s] drop column [%s]";
        logSql(sql,bracketQuot(schemaName),bracketQuot(tableName),bracketQuot(objName));
        SqlExeUtil.executeUpdate(conn,sql, new Object[]{bracketQuot(schemaName),bracketQuot(tableName),bracketQuot(objName)});
    }

    /**
     * Doubles each closing bracket so a name stays one bracketed identifier: a]b becomes a]]b,
     * which SQL Server reads back as a]b. Null passes through as null.
     */
    private static String bracketQuot(String name) {
        return name == null ? null : name.replace("]", "]]");
    }

    /**
     * Selects the column by schema, table and name, and reports true when getCountSql returns more
     * than zero.
     */
    @Override
    public boolean exist() throws SQLException {
        String sql=" SELECT c.name FROM sys.schemas s LEFT JOIN  sys.tables t ON s.schema_id= t.schema_id ";
        sql+="  INNER JOIN sys.columns AS c ON t.object_id = c.object_id WHERE s.name='%s' AND t.name='%s' AND c.name='%s'";
        logSql(sql, StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName),StringUtil.sqlQuotTrans(objName));
        int count= SqlQueryUtil.getCountSql(conn,sql, new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName),StringUtil.sqlQuotTrans(objName)});
        return count>0;
    }

    /**
     * 查询列的排序规则、是否可空、长度和精度
     */
    public Map<String,String > getMgProp() throws SQLException {
        StringBuffer sb =new StringBuffer();
        // Only these four sys.columns fields come back. max_length is the storage size in bytes,
        // so for nvarchar it is twice the character count.
        sb.append(" SELECT  c.collation_name,c.is_nullable,c.max_length,c.[precision]");
        sb.append(" FROM sys.schemas AS s ");
        sb.append("LEFT JOIN  sys.tables t ON s.schema_id= t.schema_id ");
        sb.append(" INNER JOIN sys.columns  AS c ON t.object_id = c.object_id  ");
        sb.append(" where s.name='%s' and t.name='%s' and c.name='%s'");
        logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName),StringUtil.sqlQuotTrans(objName));
        return SqlQueryUtil.selectOneStrMap(conn,sb.toString(), new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName)
                ,StringUtil.sqlQuotTrans(objName)});
    }
}
