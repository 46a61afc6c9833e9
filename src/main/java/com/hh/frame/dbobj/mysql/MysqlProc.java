/*
 * Manages one MySQL stored procedure. It reads its row in mysql.proc by schema and name, and
 * counts that row to test existence. It builds the CREATE PROCEDURE text from SHOW CREATE
 * PROCEDURE without the DEFINER clause, and drops the procedure with IF EXISTS.
 */
package com.hh.frame.dbobj.mysql;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class MysqlProc extends AbsDbObj{
    private String schemaName;

    public MysqlProc(Connection conn,String schemaName , String objName, boolean isCaseSensitive) {
        super(conn, objName, isCaseSensitive, false);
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

    /*
    mysql.proc columns :
       db definer type name specific_name language sql_data_access is_deterministic  security_type param_list returns body definer_user definer_host created modified sql_path comment character_set_client collation_connection db_collation body_utf8
     */
    @Override
    public Map<String, String> getProp() throws SQLException {
        // The filter type ='PROCEDURE' excludes stored functions, which are also kept in
        // mysql.proc.
        String sql = "select * from mysql.proc where  type ='PROCEDURE' and db='%s' and name ='%s'  ";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String procName = StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql,schName,procName);
        return SqlQueryUtil.selectOneStrMap(conn,sql,schName,procName);
    }

    @Override
    public String getCreateSql() throws SQLException {
        String sql = "show create procedure `%s`.`%s`";
        String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
        String procName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
        logSql(sql,schName,procName);
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sql,schName,procName);
        String text = map.get("Create Procedure");
        // Splitting on the DEFINER clause and joining with single spaces drops that clause; CREATE
        // DEFINER=`u`@`h` PROCEDURE `p`() ... becomes CREATE PROCEDURE `p`() ... with a trailing
        // space.
        String[] split = text.split("\\sDEFINER=`.*`@`([^`]*)`\\s");
        String createSql = "";
        for (String s : split) {
            createSql+=s+" ";
        }
        return createSql;
    }

    /**
     * IF EXISTS makes dropping an absent procedure a no-op.
     */
    @Override
    public void drop() throws SQLException {
        String sql = "drop procedure IF EXISTS  `%s`.`%s`";
        String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
        String procName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
        logSql(sql,schName,procName);
        SqlExeUtil.executeUpdate(conn,sql,schName,procName);
    }

    /**
     * True when at least one mysql.proc row of type PROCEDURE matches the schema and name.
     */
    @Override
    public boolean exist() throws SQLException {
        String sql = "select * from mysql.proc where type='PROCEDURE' and db='%s' and name ='%s' ";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String procName = StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql,schName,procName);
        int count = SqlQueryUtil.getCountSql(conn,sql,schName,procName);
        return count>0?true:false;
    }
}
