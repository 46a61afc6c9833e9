/*
 * Reads and drops one private synonym of the connected user, named by objName, through
 * user_objects and user_synonyms. getCreateSql turns the synonym's dictionary row back into a
 * create or replace synonym statement; lookups pass the name through StringUtil.sqlQuotTrans, drop
 * through escapeIdentifier.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 同义词操作工具类
 */
public class OracleSyn extends AbsDbObj {
    public OracleSyn(Connection conn, String objName, boolean p_isCaseSensitive) {
        super(conn, objName, p_isCaseSensitive, true);
    }

    @Override
    public Map<String, String> getProp() throws SQLException {
        String sql = "select status from user_objects where object_type='SYNONYM' and object_name='%s'";
        logSql(sql, objName);

        return SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
    }

    @Override
    public String getCreateSql() throws SQLException {
        String sql = "select * from user_synonyms where synonym_name='%s'";
        logSql(sql, objName);

        // A null or empty row means no such synonym, giving null.
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
        if (map != null && map.size() > 0) {
            String owner = map.get("TABLE_OWNER");
            String tabName = map.get("TABLE_NAME");
            String dbLink = map.get("DB_LINK");
            // The target is owner, name and link joined unquoted, e.g. SCOTT, EMP and link REMOTE
            // give create or replace synonym "S" for SCOTT.EMP@REMOTE.
            StringBuffer sb = new StringBuffer();
            sb.append("create or replace synonym \"");
            sb.append(objName);
            sb.append("\" for ");
            // An object of another user is named with its owner, e.g. SCOTT.EMP.
            if (StringUtils.isNotBlank(owner) && !owner.equals(conn.getMetaData().getUserName())) {
                // The owner is compared with the JDBC user name by exact String.equals, so a blank
                // owner or the connected user's own name gives just EMP.
                sb.append(owner);
                sb.append(".");
            }
            sb.append(tabName);
            // A blank DB_LINK adds no @ suffix.
            if (StringUtils.isNotBlank(dbLink)) {
                sb.append("@");
                sb.append(dbLink);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    @Override
    public void drop() throws SQLException {
        String sql = "drop synonym \"%s\"";
        logSql(sql, objName);

        // escapeIdentifier doubles any double quote so the name fits inside the quoted identifier.
        SqlExeUtil.executeUpdate(this.conn, sql, new Object[]{escapeIdentifier(this.objName)});
    }

    @Override
    public boolean exist() throws SQLException {
        String sql = "select * from user_synonyms where synonym_name='%s'";
        logSql(sql, objName);

        int count = SqlQueryUtil.getCountSql(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
        if (count != 0) {
            return true;
        }
        return false;
    }

    private static String escapeIdentifier(String name) {
        return name == null ? null : name.replace("\"", "\"\"");
    }

}
