/*
 * Reads and writes Oracle table and column comments through the user_tab_comments and
 * user_col_comments dictionaries and COMMENT ON statements. Each name is first passed through
 * getProperCase from the base class before it is used. Add and drop both build their statement
 * with getCreateSql and run it as complete text. Dropping sets the comment to an empty string,
 * which Oracle treats as removing it.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsComment;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class OracleComment extends AbsComment {

    public OracleComment(Connection conn, boolean isCaseSensitive, boolean defaultUpperCase) {
        super(conn, isCaseSensitive, defaultUpperCase);
    }


    @Override
    public String getTabComment(String tableName) throws SQLException {
        tableName = this.getProperCase(tableName);
        String sqlFormat = "select comments from user_tab_comments where table_name = '%s' ";
        this.logSql(sqlFormat, tableName);
        Map<String, String> commentMap = SqlQueryUtil.selectOneStrMap(conn, sqlFormat, new Object[]{StringUtil.sqlQuotTrans(tableName)});
        // Null when no comment is set or no such table exists.
        return commentMap.get("COMMENTS");
    }

    @Override
    public String getColComment(String tableName, String colName) throws SQLException {
        tableName = this.getProperCase(tableName);
        colName = this.getProperCase(colName);
        String sqlFormat = "select comments from user_col_comments where table_name = '%s' and column_name='%s'";
        this.logSql(sqlFormat, tableName, colName);
        Map<String, String> commentMap = SqlQueryUtil.selectOneStrMap(conn, sqlFormat, new Object[]{StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(colName)});
        return commentMap.get("COMMENTS");
    }

    /**
     * Returns one [column_name, comments] list per column of the table, in whatever order the
     * dictionary returns them.
     */
    @Override
    public List<List<String>> getColComment(String tableName) throws SQLException {
        tableName = this.getProperCase(tableName);
        String sqlFormat = "select column_name,comments from user_col_comments where table_name = '%s'";
        this.logSql(sqlFormat, tableName);
        return SqlQueryUtil.selectStrList(conn, sqlFormat, new Object[]{StringUtil.sqlQuotTrans(tableName)});
    }

    @Override
    public void addTabComment(String tableName, String comment) throws SQLException {
        String sql = this.getCreateSql(tableName, comment);
        this.logSql(sql);
        // The statement already carries its values, so no arguments are passed.
        SqlExeUtil.executeUpdate(conn, sql, new Object[]{});
    }

    @Override
    public void addColComment(String tableName, String colName, String comment) throws SQLException {
        String sql = this.getCreateSql(tableName, colName, comment);
        this.logSql(sql);
        SqlExeUtil.executeUpdate(conn, sql, new Object[]{});
    }

    @Override
    public void dropTabComment(String tableName) throws SQLException {
        // An empty comment removes the table's existing comment.
        String sql = this.getCreateSql(tableName, "");
        this.logSql(sql);
        SqlExeUtil.executeUpdate(conn, sql, new Object[]{});
    }

    @Override
    public void dropColComment(String tableName, String colName) throws SQLException {
        String sql = this.getCreateSql(tableName, colName, "");
        this.logSql(sql);
        SqlExeUtil.executeUpdate(conn, sql, new Object[]{});
    }

    @Override
    public String getCreateSql(String tableName, String colName, String comment) throws SQLException {
        tableName = this.getProperCase(tableName);
        colName = this.getProperCase(colName);
        String sql = "comment on column \"%s\".\"%s\" is '%s'";
        // The comment is escaped for the single-quoted literal and then trimmed, so surrounding
        // whitespace is lost. An empty comment yields is '' and clears the column comment.
        return String.format(sql, tableName.replace("\"", "\"\""), colName.replace("\"", "\"\""), StringUtil.sqlQuotTrans(comment).trim());
    }

    @Override
    public String getCreateSql(String tableName, String comment) throws SQLException {
        tableName = this.getProperCase(tableName);
        String sql = "comment on table \"%s\" is '%s'";
        return String.format(sql, tableName.replace("\"", "\"\""), StringUtil.sqlQuotTrans(comment).trim());
    }
}
