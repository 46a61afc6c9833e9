/*
 * Reads, adds and drops the MS_Description extended property, used as the description of a table
 * or column in the schema held in schemaName. Reads join sysobjects or syscolumns to
 * sys.extended_properties, and writes run sp_addextendedproperty and sp_dropextendedproperty.
 * Adding goes through the getCreateSql overloads, which first read the current description and
 * drop it if present, so an add replaces any earlier text. Schema, table and column names and any
 * non-null comment pass through StringUtil.sqlQuotTrans before they are placed inside quoted
 * literals.
 */
package com.hh.frame.dbobj.sqlserver;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsComment;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * sqlserver-对象批注
 * @Description 获取、添加、删除备注
 */
public class SqlserverComment  extends AbsComment {
    /**
     * Unlike SqlserverColumn, the schema name is stored exactly as passed.
     */
    private String schemaName;

    public SqlserverComment(Connection conn, String schemaName, boolean isCaseSensitive) {
        super(conn, isCaseSensitive,false);
        this.schemaName=schemaName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * minor_id 0 picks the property attached to the table itself rather than to one of its
     * columns. type 'U' limits the match to user tables, and the value is converted to
     * varchar(500) and read from the remarks key.
     */
    @Override
    public String getTabComment(String tableName) throws SQLException {
        StringBuffer sb=new StringBuffer();
        sb.append("SELECT convert(varchar(500),se.[value]) as remarks from sysobjects so ");
        sb.append("left join sys.extended_properties se on so.id=se.major_id ");
        sb.append("left join sys.schemas s  ON  s.schema_id=so.uid ");
        sb.append("where type= 'U' and se.minor_id='0' AND se.name='MS_Description'  AND s.name='%s'  and so.name='%s' ");
        logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName));
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sb.toString(), new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName)});
        return map.get("remarks");
    }

    /**
     * Same query as SqlserverColumn.getComment: it yields the description cut to varchar(100), or
     * an empty string for a NULL value. getCreateSql treats any non-null result as an existing
     * description.
     */
    @Override
    public String getColComment(String tableName,String colName) throws SQLException {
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
     * Each inner list is [column name, REMARKS], in select order. Only columns that carry an
     * MS_Description appear.
     */
    @Override
    public List<List<String>> getColComment(String tableName) throws SQLException {
        StringBuffer sb=new StringBuffer();
        sb.append(" SELECT  col.name,ISNULL(convert(varchar(100),ep.[value]), '') as REMARKS ");
        sb.append(" from dbo.syscolumns col ");
        sb.append("  LEFT JOIN dbo.systypes t ON col.xtype = t.xusertype ");
        sb.append("  left JOIN dbo.sysobjects obj ON (col.id = obj.id  AND obj.xtype = 'U'  AND obj.status >= 0 )");
        sb.append("  LEFT JOIN sys.schemas s ON (s.schema_id=obj.uid)");
        sb.append(" LEFT JOIN sys.extended_properties ep ON col.id = ep.major_id   AND col.colid = ep.minor_id ");
        // There is no column filter, and the ep.name test in WHERE removes undescribed columns
        // even though the join is LEFT.
        sb.append(" WHERE s.name='%s' AND   obj.name = '%s'  AND ep.name='MS_Description' ");
        logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName));
        return SqlQueryUtil.selectStrList(conn,sb.toString(), new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName)});
    }

    /**
     * The statement is complete once getCreateSql returns, so no arguments are passed.
     * getCreateSql has by then already dropped any earlier description, so a failure here leaves
     * the table without one.
     */
    @Override
    public void addTabComment(String tableName,String comment) throws SQLException {
        String createSql=getCreateSql(tableName,comment);
        logSql(createSql);
        SqlExeUtil.executeUpdate(conn,createSql, new Object[]{});
    }

    /**
     * Same order as addTabComment: a replace happens as a drop and then an add, in two separate
     * statements.
     */
    @Override
    public void addColComment(String tableName,String colName,String comment) throws SQLException {
        String sql=getCreateSql(tableName,colName,comment);
        logSql(sql);
        SqlExeUtil.executeUpdate(conn,sql, new Object[]{});
    }

    /**
     * The two trailing nulls leave level 2 unset, so the property dropped is the table's own, not
     * a column's.
     */
    @Override
    public void dropTabComment(String tableName) throws SQLException {
        String sql="EXEC sp_dropextendedproperty 'MS_Description' , 'schema', '%s', 'table', '%s', null,null";
        logSql(sql, StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName));
        SqlExeUtil.executeUpdate(conn,sql, new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName)});
    }

    @Override
    public void dropColComment(String tableName,String colName) throws SQLException {
        String sql="EXEC sp_dropextendedproperty 'MS_Description' , 'schema', '%s', 'table', '%s', 'column', '%s'";
        logSql(sql, StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName),StringUtil.sqlQuotTrans(colName));
        SqlExeUtil.executeUpdate(conn,sql, new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName),StringUtil.sqlQuotTrans(colName)});
    }

    /**
     * This is not a pure builder: when getColComment finds a description, dropColComment runs
     * against the database at once, before the returned statement is executed. A null comment
     * becomes an empty-string description. Example: a column described as old, given comment new,
     * first loses old and then gets back an EXEC sp_addextendedproperty call whose value is new.
     */
    @Override
    public String getCreateSql(String tableName,String colName,String comment) throws SQLException {
        //sqlserver存在则修改不存在则添加
        if(getColComment(tableName,colName)!=null){
            dropColComment(tableName,colName);
        }
        String sql="EXEC sp_addextendedproperty 'MS_Description', '%s', 'schema', '%s', 'table', '%s', 'column', '%s'";
        return String.format(sql,comment==null?"":StringUtil.sqlQuotTrans(comment),StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName),StringUtil.sqlQuotTrans(colName));
    }

    /**
     * Table-level twin of the column overload, with level 2 left null. It likewise drops an
     * existing table description during the call.
     */
    @Override
    public String getCreateSql(String tableName, String comment) throws SQLException {
        //sqlserver存在则修改不存在则添加
        if(getTabComment(tableName)!=null){
            dropTabComment(tableName);
        }
        String sql="EXEC sp_addextendedproperty 'MS_Description', '%s', 'schema', '%s', 'table', '%s', null, null";
        return String.format(sql,comment==null?"":StringUtil.sqlQuotTrans(comment),StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(tableName));
    }
}
