/*
 * Wraps one DBMS_JOB entry of the current user, identified by the job number held in objName.
 * getProp and getCreateSql read USER_JOBS, and getCreateSql turns the row into an anonymous PL/SQL
 * block that resubmits the job's WHAT, NEXT_DATE and INTERVAL. drop, stop and start call DBMS_JOB
 * procedures followed by COMMIT, each passing the number through jobNumber first, which throws
 * SQLException for anything that is not an integer.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class OracleJob extends AbsDbObj {

    public OracleJob(Connection conn, String objName, boolean isCaseSensitive) {
        super(conn, objName, isCaseSensitive, true);
    }

    @Override
    public Map<String, String> getProp() throws SQLException {
        // JOB is numeric and is compared with a quoted literal, which relies on Oracle's implicit
        // conversion.
        String sql = "select LAST_DATE,NEXT_DATE,BROKEN from user_jobs where job='%s'";
        logSql(sql, objName);
        return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(objName));
    }

    @Override
    public String getCreateSql() throws SQLException {
        String sql = "select * from user_jobs where job='%s'";
        logSql(sql, objName);
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(objName));
        // Returns null, not an empty string, when no job row matches.
        if(map != null && map.size() > 0){
            StringBuffer sb = new StringBuffer();
            sb.append("DECLARE\n");
            sb.append("\tjob number;\n");
            sb.append("BEGIN\n");
            // SUBMIT assigns a new job number, so the regenerated job does not keep the original
            // number.
            sb.append("\tDBMS_JOB.SUBMIT(JOB => job,\n");
            // WHAT and INTERVAL are escaped because they sit inside single-quoted PL/SQL literals.
            // NEXT_DATE is inserted as returned and must match the 'yyyy-mm-dd hh24:mi:ss' mask
            // for to_date.
            sb.append(String.format("\t\tWHAT => '%s',\n", StringUtil.sqlQuotTrans(map.get("WHAT"))));
            sb.append(String.format("\t\tNEXT_DATE => to_date('%s', 'yyyy-mm-dd hh24:mi:ss'),\n", map.get("NEXT_DATE")));
            sb.append(String.format("\t\tINTERVAL => '%s');\n", StringUtil.sqlQuotTrans(map.get("INTERVAL"))));
            sb.append("\tCOMMIT;\n");
            sb.append("END;");

            return sb.toString();
        }
        return null;
    }

    @Override
    public void drop() throws SQLException {
        String sql = "begin dbms_job.remove(%s); commit; end;";
        logSql(sql, objName);
        SqlExeUtil.executeUpdate(conn, sql, jobNumber(objName));
    }

    private static String jobNumber(String job) throws SQLException {
        if (job != null) {
            try {
                // Parsing and printing again leaves only digits and an optional minus sign: " 42 "
                // and "+42" both become "42", while "42; x" fails to parse.
                return Long.toString(Long.parseLong(job.trim()));
            } catch (NumberFormatException e) {
                // fall through
            }
        }
        // Reached for a null name or for text that cannot be parsed as a long.
        throw new SQLException("Invalid job number: " + job);
    }

    @Override
    public boolean exist() throws SQLException {
        String sql = "select 1 from user_jobs where job='%s'";
        logSql(sql,objName);
        int count = SqlQueryUtil.getCountSql(conn, sql, StringUtil.sqlQuotTrans(objName));
        // Any nonzero count means the job exists.
        if(count != 0){
            return true;
        }
        return false;
    }

    public void stop() throws SQLException{
        // broken(job, true, sysdate) marks the job as broken so that the job queue stops running
        // it.
        String sql = "begin dbms_job.broken(%s, true,sysdate); commit; end;";
        logSql(sql, objName);
        SqlExeUtil.executeUpdate(conn, sql, jobNumber(objName));
    }

    public void start() throws SQLException{
        // DBMS_JOB.RUN runs the job at once in this connection's session.
        String sql = "begin dbms_job.run(%s); commit; end;";
        logSql(sql, objName);
        SqlExeUtil.executeUpdate(conn, sql, jobNumber(objName));
    }
}
