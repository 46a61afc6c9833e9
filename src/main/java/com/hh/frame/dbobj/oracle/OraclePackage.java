/*
 * Reads and drops one package specification owned by the current user. Status and existence come
 * from USER_OBJECTS with object_type 'PACKAGE', so the separately stored PACKAGE BODY is not
 * matched by these queries. getCreateSql joins the specification's USER_SOURCE lines in line order
 * behind "create or replace ", and drop double-quotes the name after checkIdentifier.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class OraclePackage extends AbsDbObj {

    public OraclePackage(Connection conn, String objName, boolean isCaseSensitive) {
        super(conn, objName, isCaseSensitive, true);
    }

    @Override
    public Map<String, String> getProp() throws SQLException {
        String sql = "select status from user_objects where object_type='PACKAGE' and object_name = '%s'";
        logSql(sql, objName);
        return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(objName));
    }

    @Override
    public String getCreateSql() throws SQLException {
        // The type filter excludes the body's lines, and ordering by line keeps the source order.
        String sql = "select TEXT from user_source where type='PACKAGE' and name ='%s' order by name,line";
        logSql(sql, objName);
        StringBuffer content = new StringBuffer();
        List<Map<String, String>> list = SqlQueryUtil.selectStrMapList(conn, sql, StringUtil.sqlQuotTrans(objName));
        // With no source rows the result is an empty string, with no prefix.
        if (list != null && list.size() > 0) {
            content.append("create or replace ");
            for (Map<String, String> map : list) {
                // Each TEXT row carries its own line ending, so rows are appended directly.
                content.append(map.get("TEXT"));
            }
        }
        return content.toString();
    }

    @Override
    public void drop() throws SQLException {
        // In Oracle, DROP PACKAGE removes both the specification and its body.
        String sql = "DROP PACKAGE \"%s\"";
        logSql(sql, objName);
        SqlExeUtil.executeUpdate(conn, sql, checkIdentifier(objName));
    }

    private static String checkIdentifier(String name) throws SQLException {
        // A double quote in the name would end the quoted identifier early, so it raises
        // SQLException; null passes through.
        if (name != null && name.indexOf('"') >= 0) {
            throw new SQLException("Invalid identifier: " + name);
        }
        return name;
    }

    @Override
    public boolean exist() throws SQLException {
        String sql = "select * from user_objects where object_type='PACKAGE' and object_name='%s'";
        logSql(sql, objName);
        int count = SqlQueryUtil.getCountSql(conn, sql, StringUtil.sqlQuotTrans(objName));
        // Any matching row means the specification exists.
        if (count > 0){
            return true;
        }

        return false;
    }
}
