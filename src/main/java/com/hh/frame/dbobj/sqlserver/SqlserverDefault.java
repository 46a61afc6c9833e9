/*
 * Handles a standalone SQL Server default object, bound to columns, within a schema. exist and
 * getDefaultDefColumn find it in sys.objects as type D with no parent object. getCreateSql reads
 * its definition through sp_helptext, and drop first unbinds every column that uses it and then
 * drops the object. getProp and getMgProp report the bound columns as a table-to-column map.
 */
package com.hh.frame.dbobj.sqlserver;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * sqlserver-默认对象
 * @Description 判断、获取创建语句、删除
 */
public class SqlserverDefault extends AbsDbObj {
    /**
     * Stored exactly as passed; no case adjustment is applied.
     */
    private String schemaName;

    public SqlserverDefault(Connection conn, String schemaName, String objName, boolean isCaseSensitive) {
        super(conn, objName, isCaseSensitive,false);
        this.schemaName=schemaName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }


    /**
     * The properties are the columns bound to this default, not attributes of the default itself.
     */
    @Override
    public Map<String, String> getProp() throws SQLException {
        return getMgProp();
    }

    /**
     * Returns the Text rows of the sp_helptext result joined in order, or null when the default does
     * not exist. Each row holds one line of the definition with its line break, or part of a
     * longer line.
     */
    @Override
    public String getCreateSql() throws SQLException {
        if(exist()){
            // Schema and name go into one double-quoted string, with embedded double quotes
            // doubled by doubleQuot.
            String sql="EXECUTE sp_helptext \"%s.%s\"";
            logSql(sql,doubleQuot(schemaName),doubleQuot(objName));
            return String.join("", SqlQueryUtil.selectOneColumn(conn,sql,new Object[]{doubleQuot(schemaName),doubleQuot(objName)}));
        }
        return null;
    }

    @Override
    public void drop() throws SQLException {
        // 先解除默认值与各列的绑定，再删除默认值对象
        List<Map<String, String>> mapList=getDefaultDefColumn();
        List<String> list=new ArrayList<>();
        // One sp_unbindefault call per bound column, naming it as schema.table.column inside a
        // string literal. SQL Server refuses to drop a default that is still bound, so this batch
        // must run before DROP DEFAULT. With no bound columns the list is empty.
        for(Map<String, String> map:mapList){
            list.add("EXEC sp_unbindefault '"+StringUtil.sqlQuotTrans(map.get("tableSchema"))+"."+StringUtil.sqlQuotTrans(map.get("tableName"))+"."+StringUtil.sqlQuotTrans(map.get("colName"))+"'");
        }
        SqlExeUtil.batchExecute(conn,list);
        String sql=" DROP DEFAULT \"%s\".\"%s\"";
        logSql(sql,StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName));
        SqlExeUtil.executeUpdate(conn,sql, new Object[]{StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName)});

    }

    @Override
    public boolean exist() throws SQLException {
        // Type 'D' also covers DEFAULT constraints on table columns. Those have the owning table
        // as parent, so parent_object_id = 0 keeps only standalone default objects.
        String sql=" SELECT s.name FROM sys.objects o  LEFT JOIN sys.schemas s ON s.schema_id=o.schema_id  WHERE o.type='D' AND o.parent_object_id=0 AND s.name='%s' AND o.name='%s'";
        logSql(sql,StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
        int count= SqlQueryUtil.getCountSql(conn,sql, new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName)});
        return count>0;
    }

    private static String doubleQuot(String name) {
        return name == null ? null : name.replace("\"", "\"\"");
    }

    /**
     * Lists the table's schema, the table and the column of every column whose default_object_id
     * points at this default.
     */
    private List<Map<String, String>> getDefaultDefColumn() throws SQLException {
        StringBuffer querySql=new StringBuffer();
        querySql.append(" SELECT ts.name AS tableSchema,t.name AS tableName,ac.name AS colName FROM sys.objects o ");
        querySql.append(" LEFT JOIN sys.schemas s ON s.schema_id=o.schema_id  ");
        // INNER join, so a default bound to no column produces no rows.
        querySql.append(" INNER JOIN sys.all_columns ac ON ac.default_object_id=o.object_id ");
        querySql.append(" LEFT JOIN sys.objects t ON ac.object_id=t.object_id ");
        querySql.append(" LEFT JOIN sys.schemas ts ON ts.schema_id=t.schema_id ");
        querySql.append(" WHERE o.type='D' AND o.parent_object_id=0 AND s.name='%s' AND o.name='%s' ");

        logSql(querySql.toString(), StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
        return SqlQueryUtil.selectStrMapList(conn,querySql.toString(), new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName)});
    }

    /**
     * Keys are bare table names and values are column names. Two bound columns of one table, or
     * same-named tables in different schemas, leave only the last row read for that key. Example:
     * t.a and t.b bound to this default give a one-entry map for t.
     */
    public Map<String,String > getMgProp() throws SQLException {
        Map<String,String> map=new HashMap<>();
        List<Map<String, String>> mapList=getDefaultDefColumn();
        for(Map<String, String> m:mapList){
            map.put(m.get("tableName"),m.get("colName"));
        }
        return map;
    }
}
