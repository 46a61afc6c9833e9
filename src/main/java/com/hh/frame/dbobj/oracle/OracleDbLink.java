/*
 * Represents an Oracle database link owned by the current user. getProp and exist read
 * user_objects and user_db_links, and drop issues DROP DATABASE LINK with the name double-quoted.
 * getCreateSql rebuilds a CREATE DATABASE LINK statement from the link's stored user name and
 * connect string.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class OracleDbLink extends AbsDbObj {

    public OracleDbLink(Connection conn, String objName, boolean isCaseSensitive) {
        super(conn, objName, isCaseSensitive, true);
    }

    @Override
    public Map<String, String> getProp() throws SQLException {
        // Only the link's STATUS field is read.
        String sql = "select status from user_objects where object_type='DATABASE LINK' and object_name='%s'";
        this.logSql(sql, objName);
        return SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
    }

    @Override
    public String getCreateSql() throws SQLException {
        String sql = "select * from user_db_links where db_link='%s'";
        this.logSql(sql, objName);
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
        // When no row matches the link, the method returns null instead of a statement.
        if (map != null && map.size() > 0) {
            String userName = map.get("USERNAME");
            String host = map.get("HOST");
            StringBuffer sb = new StringBuffer();
            sb.append("create database link \"");
            sb.append(objName.replace("\"", "\"\"")).append("\" connect to ");
            // The user name is written as stored, without quotes.
            sb.append(userName).append(" identified by abc");
            sb.append(" using ");
            // HOST holds the connect string; it goes into a single-quoted literal with quotes
            // escaped.
            sb.append("'" + StringUtil.sqlQuotTrans(host) + "'");
            return sb.toString();
        } else {
            return null;
        }
    }

    @Override
    public void drop() throws SQLException {
        String sql = "drop database link \"%s\"";
        String linkName = objName.replace("\"", "\"\"");
        this.logSql(sql, linkName);
        SqlExeUtil.executeUpdate(conn, sql, new Object[]{linkName});
    }

    @Override
    public boolean exist() throws SQLException {
        String sql = "select * from user_db_links where db_link='%s'";
        this.logSql(sql, objName);
        // Any matching row means the link exists.
        int count = SqlQueryUtil.getCountSql(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
        if (count == 0) {
            return false;
        } else {
            return true;
        }
    }
}
