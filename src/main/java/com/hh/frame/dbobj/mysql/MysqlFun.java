/*
 * Manages one stored function in a MySQL schema. getProp and exist look it up in the mysql.proc
 * table by type FUNCTION, schema and name. getCreateSql takes the SHOW CREATE FUNCTION output and
 * removes its DEFINER clause, and drop issues DROP FUNCTION IF EXISTS. Names used as quoted values
 * and names used inside backticks go through different StringUtil helpers, and each statement is
 * logged through logSql before it runs on the shared connection.
 */
package com.hh.frame.dbobj.mysql;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * mysql函数对象控制类
 */
public class MysqlFun extends AbsDbObj {
    /**
     * The constructor sets this through getProperCase, but setSchemaName stores its argument
     * unchanged.
     */
    private String schemaName;

    /**
     * @param conn
     * @param schemaName 函数所在的库名
     * @param objName 函数名称,需小心大写情况
     * @param isCaseSensitive 函数名称大小写是否敏感
     */
    public MysqlFun(Connection conn, String schemaName, String objName,boolean isCaseSensitive) {
        super(conn, objName, isCaseSensitive,false);
        this.schemaName = getProperCase(schemaName);
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * 根据对象属性，查询指定的DB对象信息
     */
    @Override
    public Map<String, String> getProp()  throws SQLException {
        String sql = "select * from mysql.proc where  type ='FUNCTION' and db='%s' and name ='%s'  ";
        String schName=StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String funcName=StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql,schName,funcName);
        return SqlQueryUtil.selectOneStrMap(conn,sql,new Object[]{schName,funcName});
    }

    /**
     * 获取函数对象的创建语句
     */
    @Override
    public String getCreateSql() throws SQLException {
        String sql="show create function `%s`.`%s`";
        String schName=StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
        String funcName=StringUtil.mysqlSymbolTransBeforeWhere(objName);
        logSql(sql,schName,funcName);
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn,sql,new Object[]{schName,funcName});
        String text = map.get("Create Function");
        // 去掉创建语句中的DEFINER子句
        String[] split = text.split("\\sDEFINER=`.*`@`([^`]*)`\\s");
        String createSql = "";
        for (String s : split) {
            createSql+=s+" ";
        }
        return createSql;
    }

    /**
     * 删除当前函数对象实体
     */
    @Override
    public void drop() throws SQLException {
        // IF EXISTS keeps the statement from failing when the function is already gone.
        String sql = "drop function IF EXISTS  `%s`.`%s`";
        String schName=StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
        String funcName=StringUtil.mysqlSymbolTransBeforeWhere(objName);
        logSql(sql,schName,funcName);
        SqlExeUtil.executeUpdate(conn,sql,new Object[]{schName,funcName});
    }

    @Override
    public boolean exist() throws SQLException {
        String sql = "select * from mysql.proc where type='FUNCTION' and db='%s' and name ='%s' ";
        String schName=StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String funcName=StringUtil.mysqlSymbolTransAfterWhere(objName);
        logSql(sql,schName,funcName);
        // A count above zero means a FUNCTION row exists for this schema and name.
        int count=SqlQueryUtil.getCountSql(conn,sql,new Object[]{schName,funcName});
        return count>0;
    }
}
