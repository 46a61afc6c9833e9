/*
 * Handles a MySQL view, trigger, function or procedure, chosen by the type string and compared
 * without regard to letter case. Each method branches on type to pick the SHOW CREATE keyword, the
 * result column or the catalog table. The tables are information_schema.VIEWS,
 * information_schema.TRIGGERS, or mysql.proc filtered by FUNCTION or PROCEDURE. transSymbol
 * converts the schema and object names into the form each statement needs, and getTypeKeyword
 * turns a known type into the uppercase keyword used by SHOW CREATE and DROP.
 */
package com.hh.frame.dbobj.mysql;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/*
type:
view
trigger
function
procedure
 */
public class MysqlOther extends AbsDbObj{
    private String schemaName ;
    /**
     * One of view, trigger, function or procedure in any letter case; any other value makes
     * getCreateSql return null and drop throw.
     */
    private String type;
    /**
     * Sets isCaseSensitive to false.
     */
    public MysqlOther(Connection conn, String schemaName, String objName, String type){
        this(conn,schemaName,objName,false,type);
    }

    public MysqlOther(Connection conn, String schemaName, String objName, boolean isCaseSensitive, String type) {
        super(conn, objName, isCaseSensitive, false);
        this.type = type;
        this.schemaName = getProperCase(schemaName);
    }

    /**
     * Keeps the text from the first occurrence of the type keyword onward, dropping the clauses
     * before it, and prefixes "create  "; views also get " or replace ". For example, CREATE
     * ALGORITHM=UNDEFINED DEFINER=`u`@`h` SQL SECURITY DEFINER VIEW `v` AS select 1 becomes
     * "create   or replace VIEW `v` AS select 1".
     */
    @Override
    public String getCreateSql() throws SQLException {
        String sql = "SHOW CREATE %s `%s`.`%s`";
        String typeKeyword = getTypeKeyword();
        if(typeKeyword == null){
            return null;
        }
        String[] names = transSymbol(schemaName,objName,false);
        logSql(sql,typeKeyword,names[0],names[1]);
        String text = "";
        StringBuffer content = new StringBuffer("create  ");
        int index = -1;
        try {
            Map<String,String> map  = SqlQueryUtil.selectOneStrMap(conn,sql,typeKeyword,names[0],names[1]);
            if(StringUtils.equalsIgnoreCase(type,"view")){
                text =map.get("Create View");
                index = text.toUpperCase().indexOf("VIEW");
                content.append(" or replace ");
            }else if(StringUtils.equalsIgnoreCase(type,"trigger")){
                // SHOW CREATE TRIGGER returns the statement in its SQL Original Statement column.
                text =map.get("SQL Original Statement");
                index = text.toUpperCase().indexOf("TRIGGER");
            }else if(StringUtils.equalsIgnoreCase(type,"procedure")){
                text =map.get("Create Procedure");
                index = text.toUpperCase().indexOf("PROCEDURE");
            }else if(StringUtils.equalsIgnoreCase(type,"function")){
                text =map.get("Create Function");
                index = text.toUpperCase().indexOf("FUNCTION");
            }

            // When the keyword is not found, only the prefix is returned.
            if(index>-1){
                text = text.substring(index);
                content.append(text) ;
            }

            return content.toString();
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Returns every column of the matching catalog row; for functions and procedures this is the
     * mysql.proc row of that routine type.
     */
    @Override
    public Map<String, String> getProp() throws SQLException {
        String sql = null;
        if(StringUtils.equalsIgnoreCase(type,"view")){
            sql = "select * from information_schema.VIEWS where TABLE_SCHEMA='%s' and TABLE_NAME ='%s'";
        }else if(StringUtils.equalsIgnoreCase(type,"trigger")){
            sql = "select * from information_schema.`TRIGGERS`  where TRIGGER_SCHEMA='%s' and TRIGGER_NAME = '%s'";
        }else if(StringUtils.equalsIgnoreCase(type,"function")){
            sql = "select * from mysql.proc where db ='%s' and type ='FUNCTION'  and name= '%s' ";
        } else if(StringUtils.equalsIgnoreCase(type,"procedure")){
            sql = "select * from mysql.proc where db ='%s' and type ='PROCEDURE' and name= '%s'";
        }
        // The names sit inside quoted literals, so the AfterWhere form is used.
        String[] names = transSymbol(schemaName,objName,true);
        logSql(sql,names[0],names[1]);
        return SqlQueryUtil.selectOneStrMap(conn,sql,names[0],names[1]);
    }

    /**
     * IF EXISTS makes dropping an absent object a no-op, and an unknown type fails before any SQL
     * is sent.
     */
    @Override
    public void drop() throws SQLException {
        String sql = "drop %s IF EXISTS `%s`.`%s`  ";
        String typeKeyword = getTypeKeyword();
        if(typeKeyword == null){
            throw new SQLException("unsupported object type: " + type);
        }
        String[] names = transSymbol(schemaName,objName,false);
        logSql(sql,typeKeyword,names[0],names[1]);
        SqlExeUtil.executeUpdate(conn,sql,typeKeyword,names[0],names[1]);
    }

    /**
     * True when the same catalog query that getProp runs matches at least one row.
     */
    @Override
    public boolean exist() throws SQLException {
        String sql = null;
        if(StringUtils.equalsIgnoreCase(type,"view")){
            sql = "select * from information_schema.VIEWS where TABLE_SCHEMA='%s' and TABLE_NAME ='%s'";
        }else if(StringUtils.equalsIgnoreCase(type,"trigger")){
            sql = "select * from information_schema.`TRIGGERS`  where TRIGGER_SCHEMA='%s' and TRIGGER_NAME = '%s'";
        }else if(StringUtils.equalsIgnoreCase(type,"function")){
            sql = "select * from mysql.proc where db ='%s' and type ='FUNCTION'  and name= '%s' ";
        } else if(StringUtils.equalsIgnoreCase(type,"procedure")){
            sql = "select * from mysql.proc where db ='%s' and type ='PROCEDURE' and name= '%s'";
        }
        String[] names = transSymbol(schemaName,objName,true);
        logSql(sql,names[0],names[1]);
        int count = SqlQueryUtil.getCountSql(conn,sql,names[0],names[1]);
        if(count>0){
            return true;
        }
        return false;
    }

    /**
     * Lists every object of this type in the schema; objName is converted here but not used in the
     * query.
     */
    public List<Map<String,String>> getAllProp() throws SQLException {
        String sql= "";
        if(StringUtils.equalsIgnoreCase(type,"view")){
            sql = "select * from information_schema.VIEWS where TABLE_SCHEMA='%s' ";
        }else if(StringUtils.equalsIgnoreCase(type,"trigger")){
            sql = "select * from information_schema.`TRIGGERS`  where TRIGGER_SCHEMA='%s' ";
        }else if(StringUtils.equalsIgnoreCase(type,"function")){
            sql = "select * from mysql.proc where db ='%s' and type ='FUNCTION' ";
        } else if(StringUtils.equalsIgnoreCase(type,"procedure")){
            sql = "select * from mysql.proc where db ='%s' and type ='PROCEDURE'";
        }
        String[] names = transSymbol(schemaName,objName,true);
        logSql(sql,names[0]);
        return SqlQueryUtil.selectStrMapList(conn,sql,names[0]);
    }

    public String getType() {
        return type;
    }

    /**
     * Maps the type to VIEW, TRIGGER, FUNCTION or PROCEDURE, or to null when it is none of these.
     */
    private String getTypeKeyword() {
        for (String t : new String[]{"view", "trigger", "function", "procedure"}) {
            if (StringUtils.equalsIgnoreCase(type, t)) {
                return t.toUpperCase();
            }
        }
        return null;
    }

    /**
     * Returns {schema, object}: afterWhere set to true gives the form for values inside quoted
     * WHERE literals, and false gives the form for backquoted identifiers.
     */
    private String[] transSymbol(String schemaName ,String objName,boolean afterWhere){
        if(afterWhere){
            return new String[]{StringUtil.mysqlSymbolTransAfterWhere(schemaName), StringUtil.mysqlSymbolTransAfterWhere(objName)};
        }else{
            return new String[]{StringUtil.mysqlSymbolTransBeforeWhere(schemaName), StringUtil.mysqlSymbolTransBeforeWhere(objName)};
        }
    }
}
