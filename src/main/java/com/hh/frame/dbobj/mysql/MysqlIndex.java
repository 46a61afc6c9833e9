/*
 * Reads and rebuilds one MySQL index of a table, using information_schema.STATISTICS and
 * mysql.innodb_index_stats for the schema, table and index name held by the object. Names go
 * through mysqlSymbolTransAfterWhere when they sit inside quoted literals, and through
 * mysqlSymbolTransBeforeWhere when they sit inside backquoted identifiers. getCreateSql combines
 * the ordered column list with getMgProp, which checks exist() first, to build an ALTER TABLE ...
 * ADD statement. drop also checks exist() first, so an index that is not there is left alone.
 */
package com.hh.frame.dbobj.mysql;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsIndex;
import com.hh.frame.dbobj.util.DbObjUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MysqlIndex extends AbsIndex{
    /**
     * Schema of the indexed table, set through getProperCase in the constructor and used in every
     * query together with tableName and objName.
     */
    private String schemaName ;
    public MysqlIndex(Connection conn, String schemaName, String tableName, String indexName, boolean isCaseSensitive) {
        super(conn, tableName, indexName, isCaseSensitive, false);
        this.schemaName = getProperCase(schemaName);
    }

    public String getSchemaName() {
        return schemaName;
    }

    /**
     * Stores the value as given, without the getProperCase step that the constructor applies.
     */
    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    @Override
    public long getBytes() throws SQLException {
        // InnoDB keeps each index's size in pages; an index without stats counts as 0
        String sql = "select stat_value * @@innodb_page_size from mysql.innodb_index_stats where database_name=? and table_name=? and index_name=? and stat_name='size'";
        // selectColumn returns the product as text; with 16384-byte pages, a size stat of 4 gives
        // "65536", which is then parsed to 65536.
        List<String> size = DbObjUtil.selectColumn(this, sql, schemaName, tableName, objName);
        return size.isEmpty() ? 0 : Long.parseLong(size.get(0));
    }

    /**
     * Delegates to getIndexType, which returns the INDEX_TYPE value of the index, such as BTREE.
     */
    @Override
    public String getType() throws SQLException {
        return getIndexType();
    }

    /**
     * STATISTICS holds one row per indexed column, so DISTINCT reduces them to the single
     * NON_UNIQUE flag; the index counts as unique when that flag is "0".
     */
    @Override
    public boolean isUnique() throws SQLException {
        String sql = "select DISTINCT NON_UNIQUE from information_schema.STATISTICS where TABLE_SCHEMA='%s'  AND TABLE_NAME='%s' AND INDEX_NAME='%s'";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tabName = StringUtil.mysqlSymbolTransAfterWhere(tableName);
        String indexName = StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql,schName,tabName,indexName);
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sql,schName,tabName,indexName);
        return map.get("NON_UNIQUE").equals("0");
    }

    /**
     * Returns the indexed columns in key order, because SEQ_IN_INDEX numbers them from the first
     * column of the key.
     */
    @Override
    public List<String> getColumnNameList() throws SQLException {
        String sql = "select COLUMN_NAME from information_schema.STATISTICS where TABLE_SCHEMA='%s' AND TABLE_NAME='%s' AND INDEX_NAME='%s' ORDER BY SEQ_IN_INDEX";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tabName = StringUtil.mysqlSymbolTransAfterWhere(tableName);
        String indexName = StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql,schName,tabName,indexName);
        return SqlQueryUtil.selectOneColumn(conn,sql,schName,tabName,indexName);
    }

    /**
     * The query matches one STATISTICS row per indexed column, while the returned map holds the
     * values of a single row.
     */
    @Override
    public Map<String, String> getProp() throws SQLException {
        String sql = "select NON_UNIQUE,NULLABLE,INDEX_TYPE from information_schema.STATISTICS where TABLE_SCHEMA='%s' and table_name='%s' and index_name='%s'";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tabName = StringUtil.mysqlSymbolTransAfterWhere(tableName);
        String indexName = StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql,schName,tabName,indexName);
        return SqlQueryUtil.selectOneStrMap(conn, sql,schName,tabName,indexName);
    }

    /**
     * Returns null when the index does not exist; otherwise it returns a map with the keys
     * nonUnique, indexType, keyLength and comment, which getCreateSql reads.
     */
    public Map<String, String> getMgProp() throws SQLException {
        if(exist()){
            Map<String,String> map = new HashMap<>();
            String sql = "select NON_UNIQUE,COLUMN_NAME,INDEX_TYPE,SUB_PART,INDEX_COMMENT from information_schema.STATISTICS where TABLE_SCHEMA='%s' and table_name='%s' and index_name='%s'  ORDER BY SEQ_IN_INDEX";
            String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
            String tabName = StringUtil.mysqlSymbolTransAfterWhere(tableName);
            String indexName = StringUtil.mysqlSymbolTransAfterWhere(objName);
            logSql(sql,schName,tabName,indexName);
            List<Map<String,String>> mapList = SqlQueryUtil.selectStrMapList(conn,sql,schName,tabName,indexName);
            // NON_UNIQUE, INDEX_TYPE and INDEX_COMMENT repeat on every column row of the index, so
            // the first row is enough.
            String nonUnique = mapList.get(0).get("NON_UNIQUE");
            String indexType = mapList.get(0).get("INDEX_TYPE");
            String indexComment = mapList.get(0).get("INDEX_COMMENT");
            StringBuffer keySb = new StringBuffer();
            // Joins SUB_PART in key order, one entry per column with commas between; prefix
            // lengths 10 and 20 give "10,20".
            for (int i = 0 ; i< mapList.size();i++){
                if(i<mapList.size()-1){
                    keySb.append( mapList.get(i).get("SUB_PART")).append(",");
                }else{
                    keySb.append(mapList.get(i).get("SUB_PART"));
                }
            }
            map.put("nonUnique",nonUnique);
            map.put("indexType",indexType);
            map.put("keyLength",keySb.toString());
            map.put("comment",indexComment);
            return map;
        }


        return null;
    }
    /**
     * Example: a non-unique BTREE index idx on columns a and b(10) of s.t with an empty comment
     * yields ALTER TABLE `s`.`t` ADD index `idx`(`a`,`b`(10))  USING BTREE comment '' .
     */
    @Override
    public String getCreateSql() throws SQLException {
        String sql = "ALTER TABLE `%s`.`%s` ADD %s `%s`(%s)  USING %s comment '%s' ";
        // Both the column list and keyLength are ordered by SEQ_IN_INDEX, so entry i of each one
        // refers to the same column.
        List<String> list = getColumnNameList();
        Map<String,String> map = getMgProp();
        if(map == null){
            throw new SQLException("index not found: " + objName);
        }
        StringBuffer columnName = new StringBuffer();
        // keyLength has one comma-separated entry per column, as joined by getMgProp.
        List<String> keyLength = Arrays.asList(map.get("keyLength").split(","));
        if(list.size()>0){
            for(int i =0;i<list.size();i++){
                columnName.append("`"+ StringUtil.mysqlSymbolTransBeforeWhere(list.get(i))+"`");
                // a missing prefix length is joined into keyLength as the text "null"
                if(keyLength.get(i)!=null && !"null".equals(keyLength.get(i))){
                    columnName.append("(").append(keyLength.get(i)).append(")");
                }
                if(i!=list.size()-1){
                    columnName.append(",");
                }
            }
        }
        String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
        String tabName = StringUtil.mysqlSymbolTransBeforeWhere(tableName);
        String indexName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
        String colStr = columnName.toString();
        // A NON_UNIQUE value of "0" selects the keyword unique and any other value selects index;
        // the comment uses the AfterWhere form because it sits inside a quoted literal.
        return String.format(sql,schName,tabName,map.get("nonUnique").equals("0")?"unique":"index",indexName,colStr,map.get("indexType"),StringUtil.mysqlSymbolTransAfterWhere(map.get("comment")));
    }

    /**
     * Does nothing when exist() finds no rows for the index.
     */
    @Override
    public void drop() throws SQLException {
        if(exist()){
            String sql = "ALTER TABLE `%s`.`%s` DROP INDEX `%s`";
            String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
            String tabName = StringUtil.mysqlSymbolTransBeforeWhere(tableName);
            String indexName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
            logSql(sql,schName,tabName,indexName);
            SqlExeUtil.executeUpdate(conn,sql,schName,tabName,indexName);
        }
    }

    /**
     * Counts the rows of the DISTINCT query, so any STATISTICS row for this schema, table and
     * index name makes the index exist.
     */
    @Override
    public boolean exist() throws SQLException {
        String sql = "select DISTINCT NON_UNIQUE from information_schema.STATISTICS where TABLE_SCHEMA='%s'  AND TABLE_NAME='%s' AND INDEX_NAME='%s'";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tabName = StringUtil.mysqlSymbolTransAfterWhere(tableName);
        String indexName = StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql,schName,tabName,indexName);
        int count = SqlQueryUtil.getCountSql(conn,sql,schName,tabName,indexName);
        return count>0;
    }

    /**
     * STATISTICS repeats INDEX_TYPE on each column row of the index, and DISTINCT reduces that to
     * one value.
     */
    private String getIndexType() throws SQLException {
        String sql = "select DISTINCT INDEX_TYPE from information_schema.STATISTICS where TABLE_SCHEMA='%s' AND TABLE_NAME='%s' AND INDEX_NAME='%s'";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tabName = StringUtil.mysqlSymbolTransAfterWhere(tableName);
        String indexName = StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql,schName,tabName,indexName);
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sql,schName,tabName,indexName);
        return map.get("INDEX_TYPE");
    }


}
