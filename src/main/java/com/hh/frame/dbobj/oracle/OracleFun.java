/*
 * Reads and drops one stored function owned by the connected user, looked up by name in the
 * USER_OBJECTS and USER_SOURCE views. Each method fills a SQL template with the name, passes the
 * template and name to logSql, then queries or executes on the connection held by the base class.
 * getCreateSql rebuilds runnable DDL from the stored source lines, and drop double-quotes the name
 * after checkIdentifier has checked it.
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

public class OracleFun extends AbsDbObj {

    public OracleFun(Connection conn, String objName, boolean isCaseSensitive) {
        super(conn, objName, isCaseSensitive, true);
    }

    @Override
    public Map<String, String> getProp() throws SQLException {
        // Only the STATUS column is returned; the name is escaped with StringUtil.sqlQuotTrans
        // because it sits inside a single-quoted literal.
        String sql = "select status from user_objects where object_type='FUNCTION' and object_name = '%s'";
        logSql(sql, objName);
        return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(objName));
    }

    @Override
    public String getCreateSql() throws SQLException {
        String sql = "SELECT TEXT FROM USER_SOURCE WHERE TYPE = 'FUNCTION' and name='%s' ORDER BY NAME, LINE";
        logSql(sql, objName);

        StringBuffer content = new StringBuffer();

        List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql, StringUtil.sqlQuotTrans(objName));
        // With no source rows the result is an empty string, not null, and no prefix is added.
        if (mapList != null && mapList.size() > 0) {
            // USER_SOURCE keeps the text from "FUNCTION name ..." onward, so this prefix turns it
            // into a statement that can be rerun.
            content.append("create or replace ");
            //顺序读出function里得所有内容
            for (Map<String, String> map : mapList) {
                // Each TEXT row keeps its own line ending, so rows are joined with no separator.
                content.append(map.get("TEXT"));
            }
        }
        return content.toString();
    }

    @Override
    public void drop() throws SQLException {
        String sql = "DROP FUNCTION \"%s\"";
        logSql(sql, objName);
        SqlExeUtil.executeUpdate(conn, sql, checkIdentifier(objName));
    }

    private static String checkIdentifier(String name) throws SQLException {
        // A null name is returned unchanged; a name containing a double quote is refused because
        // it would end the "%s" quoted identifier early.
        if (name != null && name.indexOf('"') >= 0) {
            throw new SQLException("Invalid identifier: " + name);
        }
        return name;
    }

    @Override
    public boolean exist() throws SQLException {
        String sql = "select * from user_objects where object_type='FUNCTION' and object_name='%s'";
        logSql(sql, objName);
        int count = SqlQueryUtil.getCountSql(conn, sql, StringUtil.sqlQuotTrans(objName));
        // Any matching row counts as present; zero rows means the function is absent.
        if (count > 0){
            return true;
        }

        return false;
    }
}
