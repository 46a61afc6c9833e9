/*
 * Reads and sets MySQL table and column comments within one schema. Reads query
 * information_schema.TABLES or COLUMNS. Writes are built as full SQL text by the two getCreateSql
 * overloads and run with an empty argument array. Table comments use ALTER TABLE ... COMMENT.
 * Column comments use ALTER TABLE ... MODIFY COLUMN, which must restate the whole column, so
 * getColCreateSql first rebuilds the definition from the stored type, charset, collation,
 * nullability, default and EXTRA, and the comment is appended after it. Dropping a comment is the
 * same write with an empty comment.
 */
package com.hh.frame.dbobj.mysql;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsComment;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * mysql表和字段注释操作类
 */
public class MysqlComment extends AbsComment {
    /**
     * Stored as given, without getProperCase, unlike the table and column names, which are
     * case-adjusted on each call.
     */
    private String schemaName;

    public MysqlComment(Connection conn, String schemaName, boolean isCaseSensitive) {
        super(conn, isCaseSensitive,false);
        this.schemaName = schemaName;
    }

    /**
     * 获取表的注释内容
     */
    @Override
    public String getTabComment(String tableName) throws SQLException {
        // The table name is case-adjusted first and then passed through the literal helper for the
        // quoted WHERE value.
        tableName=getProperCase(tableName);
        String schName=StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        tableName=StringUtil.mysqlSymbolTransAfterWhere(tableName);
        String sql = "select table_comment from information_schema.`TABLES` where TABLE_SCHEMA='%s' and table_name='%s'";
        logSql(sql,schName,tableName);
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn,sql,new Object[]{schName,tableName});
        return map.get("TABLE_COMMENT");
    }

    /**
     * 获取当前表下指定列的注释
     */
    @Override
    public String getColComment(String tableName, String colName) throws SQLException {
        // The column name is not passed through getProperCase here, unlike in getColCreateSql, so
        // it is matched exactly as given.
        String sql="select COLUMN_COMMENT from information_schema.`COLUMNS`";
        tableName=getProperCase(tableName);
        String schName=StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        tableName=StringUtil.mysqlSymbolTransAfterWhere(tableName);
        colName=StringUtil.mysqlSymbolTransAfterWhere(colName);
        sql+=" where TABLE_SCHEMA='%s' and TABLE_NAME ='%s' and column_name='%s'";
        logSql(sql,schName,tableName,colName);
        Map<String, String> map=SqlQueryUtil.selectOneStrMap(conn,sql,new Object[]{schName,tableName,colName});
        return map.get("COLUMN_COMMENT");
    }

    /**
     * 获取制定表下全部注释信息
     */
    @Override
    public List<List<String>> getColComment(String tableName) throws SQLException {
        // Returns one inner list per column row, holding column_name then COLUMN_COMMENT in the
        // selected order.
        String sql="select column_name,COLUMN_COMMENT from information_schema.`COLUMNS`";
        sql+=" where TABLE_SCHEMA='%s' and TABLE_NAME ='%s'";
        tableName=getProperCase(tableName);
        String schName=StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        tableName=StringUtil.mysqlSymbolTransAfterWhere(tableName);
        logSql(sql,schName,tableName);
        return SqlQueryUtil.selectStrList(conn,sql,new Object[]{schName,tableName});
    }

    /**
     * 添加表注释
     * @param tableName 表名
     * @param comment 注释
     */
    @Override
    public void addTabComment(String tableName, String comment) throws SQLException {
        // getCreateSql returns a finished statement, so no arguments are passed.
        String sql=getCreateSql(tableName,comment);
        SqlExeUtil.executeUpdate(conn,sql,new Object[]{});
    }

    /**
     * 添加当前指定列注释
     * @param tableName 表名
     * @param colName 字段名
     * @param comment 注释信息
     */
    @Override
    public void addColComment(String tableName, String colName, String comment) throws SQLException {
        String sql=getCreateSql(tableName,colName,comment);
        SqlExeUtil.executeUpdate(conn,sql,new Object[]{});
    }

    /**
     * 删除指定表下注释
     */
    @Override
    public void dropTabComment(String tableName) throws SQLException {
        // Dropping writes an empty comment, so the statement becomes ALTER TABLE `db`.`t`
        // COMMENT=''.
        String createSql = getCreateSql(tableName, "");
        SqlExeUtil.executeUpdate(conn, createSql, new Object[]{});
    }

    /**
     * 删除指定列的注释
     */
    @Override
    public void dropColComment(String tableName, String colName) throws SQLException {
        // Same as addColComment with an empty comment: the column is re-declared unchanged with
        // comment ''.
        String createSql = getCreateSql(tableName,colName,"");
        SqlExeUtil.executeUpdate(conn,createSql,new Object[]{});
    }

    /**
     * 获取修改字段创建语句
     */
    @Override
    public String getCreateSql(String tableName, String colName, String comment) throws SQLException {
        // getColCreateSql has already run String.format, so any % in its result is single again;
        // doubling it here means the format below turns each %% back into one %.
        String colCreateSql = getColCreateSql(tableName, colName).replace("%", "%%");
        colCreateSql+=" comment '%s' ";
        if (comment != null) {
            comment = StringUtil.mysqlSymbolTransAfterWhere(comment);
        }
        logSql(colCreateSql, comment);
        // The comment is the only %s left in this string, because getColCreateSql has already
        // formatted its own slots and any % in its result is doubled above.
        return String.format(colCreateSql, comment);
    }

    /**
     * 当前指定字段的创建语句
     */
    public String getColCreateSql(String tableName,String colName) throws SQLException {
        String schName=StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        tableName=getProperCase(tableName);
        colName=getProperCase(colName);
        // Reads only what MODIFY COLUMN must restate; the stored comment is left out because the
        // caller appends its own.
        String sql="select COLUMN_TYPE, CHARACTER_SET_NAME ,COLLATION_NAME,IS_NULLABLE,COLUMN_DEFAULT,EXTRA";
        sql+=" from information_schema.`COLUMNS` where TABLE_SCHEMA='%s' and TABLE_NAME ='%s' and COLUMN_NAME='%s'";
        logSql(sql,schName,StringUtil.mysqlSymbolTransAfterWhere(tableName),StringUtil.mysqlSymbolTransAfterWhere(colName));
        Map<String, String> map=SqlQueryUtil.selectOneStrMap(conn,sql,new Object[]{schName,StringUtil.mysqlSymbolTransAfterWhere(tableName),StringUtil.mysqlSymbolTransAfterWhere(colName)});
        String columnType = map.get("COLUMN_TYPE");
        String characterSetName = map.get("CHARACTER_SET_NAME");
        String collationName = map.get("COLLATION_NAME");
        String isNullable = map.get("IS_NULLABLE");
        String columnDefault = map.get("COLUMN_DEFAULT");
        String extra = map.get("EXTRA");
        String nullSql="";
        // A nullable column without a default gets DEFAULT NULL; on both paths the stored
        // COLUMN_DEFAULT and EXTRA are carried over.
        if(StringUtils.equalsIgnoreCase(isNullable,"YES")){
            nullSql=columnDefault == null ? " DEFAULT NULL " : " NULL ";
        }else {
            nullSql=" NOT NULL ";
        }
        if (columnDefault != null) {
            // 时间类型的默认值含字母时（如CURRENT_TIMESTAMP）按表达式处理，不加引号
            if (StringUtils.containsIgnoreCase(columnType, "time") && Pattern.compile(".*[a-zA-Z].*").matcher(columnDefault).matches()) {
                nullSql += (" DEFAULT " + columnDefault + " ");
            } else if (columnType != null) {
                nullSql += (" DEFAULT '" + StringUtil.mysqlSymbolTransAfterWhere(columnDefault) + "' ");
            }
        }
        // EXTRA (for example auto_increment) is kept on both paths.
        nullSql+=extra;
        // Four %s slots remain, for schema, table, column and type. Charset and collation are
        // joined in directly, and the nullability part has its % doubled so the format keeps it.
        // For example, a nullable varchar(20) in utf8mb4 with no default gives alter table
        // `db`.`t` MODIFY column `c` varchar(20) CHARACTER SET utf8mb4 COLLATE ... DEFAULT NULL
        // followed by EXTRA.
        String createSql = "alter table `%s`.`%s` MODIFY column `%s` %s "
                + (characterSetName == null ? "" : " CHARACTER SET " + characterSetName)
                + (collationName == null ? "" : " COLLATE  " + collationName)
                + nullSql.replace("%", "%%");
        // The case-adjusted names are escaped again with the identifier helper, because the ALTER
        // puts them inside backticks rather than quotes.
        schName=StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
        tableName=StringUtil.mysqlSymbolTransBeforeWhere(tableName);
        colName=StringUtil.mysqlSymbolTransBeforeWhere(colName);
        logSql(createSql, schName, tableName, colName, columnType);
        return String.format(createSql, schName, tableName, colName, columnType);
    }

    /**
     * Builds ALTER TABLE `schema`.`table` COMMENT='...': the names use the backtick helper and the
     * comment uses the literal helper; an empty comment clears it.
     */
    @Override
    public String getCreateSql(String tableName, String comment) throws SQLException {
        tableName=getProperCase(tableName);

        String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
        tableName = StringUtil.mysqlSymbolTransBeforeWhere(tableName);
        comment = StringUtil.mysqlSymbolTransAfterWhere(comment);
        String createSql = "ALTER TABLE `%s`.`%s` COMMENT='%s'";
        logSql(createSql, schName, tableName, comment);
        return String.format(createSql,schName,tableName,comment);
    }
}
