/*
 * Reads and drops one sequence of the connected user, named by objName, using the user_objects and
 * user_sequences views. Lookups pass the name through StringUtil.sqlQuotTrans into a quoted
 * literal, drop passes it through escapeIdentifier into a double-quoted identifier, and
 * getCreateSql rebuilds a create sequence statement from the sequence's dictionary row.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class OracleSeq extends AbsDbObj {
    public OracleSeq(Connection p_conn, String p_objName, boolean p_isCaseSensitive) {
        super(p_conn, p_objName, p_isCaseSensitive, true);
    }

    @Override
    public Map<String, String> getProp() throws SQLException {
        String sql = "select status from user_objects where object_type='SEQUENCE' and object_name='%s'";
        logSql(sql, objName);

        return SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
    }

    @Override
    public String getCreateSql() throws SQLException {
        String sql = "select * from user_sequences where sequence_name='%s'";
        logSql(sql, objName);

        // A null or an empty row both mean no such sequence, and either case gives null.
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});

        if (map != null && map.size() > 0) {
            String minvalue = map.get("MIN_VALUE");
            String maxvalue = map.get("MAX_VALUE");
            String increment = map.get("INCREMENT_BY");
            String cycle = map.get("CYCLE_FLAG");
            String order = map.get("ORDER_FLAG");
            String cache = map.get("CACHE_SIZE");
            // LAST_NUMBER becomes the start value, so the rebuilt sequence starts from the
            // recorded number, not from its first value.
            String start = map.get("LAST_NUMBER");

            // Example: MIN_VALUE 1, MAX_VALUE 999, LAST_NUMBER 21, INCREMENT_BY 1, CACHE_SIZE 20
            // and both flags N give create sequence "S" minvalue 1 maxvalue 999 start with 21
            // increment by 1 cache 20 nocycle  noorder, with objName placed between the quotes as
            // is.
            StringBuffer sb = new StringBuffer();
            sb.append("create sequence \"");
            sb.append(objName);
            sb.append("\" minvalue ");
            sb.append(minvalue);
            sb.append(" maxvalue ");
            sb.append(maxvalue);
            sb.append(" start with ");
            sb.append(start);
            sb.append(" increment by ");
            sb.append(increment);
            // A cache size of 0 gives nocache; any other value is written after cache.
            if ("0".equals(cache)) {
                sb.append(" nocache ");
            } else {
                sb.append(" cache ");
                sb.append(cache);
            }

            //序列是否回resart with
            if ("N".equals(cycle)) {
                sb.append(" nocycle ");
            } else if ("Y".equals(cycle)) {
                sb.append(" cycle");
            }

            // Flag values other than N or Y add no cycle or order clause.
            if ("N".equals(order)) {
                sb.append(" noorder ");
            } else if ("Y".equals(order)) {
                sb.append(" order");
            }

            return sb.toString();
        } else {
            return null;
        }
    }

    @Override
    public void drop() throws SQLException {
        String sql = "drop sequence \"%s\"";
        logSql(sql, objName);

        // The name sits inside a quoted identifier here, so escapeIdentifier doubles any quote in
        // it.
        SqlExeUtil.executeUpdate(this.conn, sql, new Object[]{escapeIdentifier(this.objName)});
    }

    @Override
    public boolean exist() throws SQLException {
        String sql = "select * from user_sequences where sequence_name='%s'";
        logSql(sql, objName);

        int count = SqlQueryUtil.getCountSql(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
        if (count != 0) {
            return true;
        }
        return false;
    }

    /**
     * Doubles each double quote, e.g. A"B becomes A""B; null stays null.
     */
    private static String escapeIdentifier(String name) {
        return name == null ? null : name.replace("\"", "\"\"");
    }

}
