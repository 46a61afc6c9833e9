/*
 * Manages one MySQL scheduled event in a schema. It reads the event's row in
 * information_schema.EVENTS and tests existence by counting that row. It builds the CREATE
 * statement from SHOW CREATE EVENT without the DEFINER clause, and drops the event by schema and
 * name.
 */
package com.hh.frame.dbobj.mysql;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class MysqlJob extends AbsDbObj {
    private String schemaName;

    public MysqlJob(Connection conn,String schemaName,String objName,boolean isCaseSensitive){
        super(conn,objName,isCaseSensitive,false);
        this.schemaName = getProperCase(schemaName);
    }

    /**
     * Reads the event's type, interval unit and status by schema and event name.
     */
    @Override
    public Map<String, String> getProp() throws SQLException {
        String sql = "select EVENT_TYPE,interval_field,status from information_schema.`EVENTS` where event_schema='%s' and event_name='%s' ";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String jobName = StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql,schName,jobName);
        return SqlQueryUtil.selectOneStrMap(conn,sql,schName,jobName);
    }

    /**
     * Splitting on the DEFINER clause and joining the pieces with single spaces removes that
     * clause; CREATE DEFINER=`u`@`h` EVENT `e` ... becomes CREATE EVENT `e` ... with a trailing
     * space after the last piece.
     */
    @Override
    public String getCreateSql() throws SQLException {
        String sql = "show create EVENT `%s`.`%s`";
        String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
        String jobName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
        logSql(sql,schName,jobName);
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sql,schName,jobName);
        String text = map.get("Create Event");
        String[] split = text.split("\\sDEFINER=`.*`@`([^`]*)`\\s");
        String createSql = "";
        for (String s : split) {
            createSql+=s+" ";
        }
        return createSql;
    }

    /**
     * The statement has no IF EXISTS, so the server reports an error when the event is absent,
     * unlike the drop in MysqlProc.
     */
    @Override
    public void drop() throws SQLException {
        String sql = "drop event `%s`.`%s`";
        String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
        String jobName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
        logSql(sql,schName,jobName);
        SqlExeUtil.executeUpdate(conn,sql,schName,jobName);
    }

    /**
     * True when at least one EVENTS row matches the schema and event name.
     */
    @Override
    public boolean exist() throws SQLException {
        String sql = "select * from information_schema.`EVENTS` where event_schema='%s' and event_name='%s'";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String jobName = StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql,schName,jobName);
        int count =  SqlQueryUtil.getCountSql(conn,sql,schName,jobName);
        return count>0;
    }
}
