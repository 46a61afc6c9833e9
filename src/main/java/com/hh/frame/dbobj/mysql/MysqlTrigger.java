/*
 * Reads, scripts, checks and drops one MySQL trigger in a schema, using the base class's
 * connection. Lookups against information_schema.TRIGGERS put the names into quoted literals
 * through mysqlSymbolTransAfterWhere. SHOW CREATE TRIGGER and DROP TRIGGER use
 * mysqlSymbolTransBeforeWhere for backticked identifiers. getCreateSql takes the server's own
 * statement text and removes its DEFINER clause, so the result does not carry the original owner.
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
 * 
 * mysql触发器操作类
 * @see AbsDbObj
 *
 */
public class MysqlTrigger extends AbsDbObj {
	/**
	 * 库名
	 */
	private String schemaName;

    /**
     * 创建触发器对象
     * @param conn 数据库链接
     * @param schemaName 库名 
     * @param objName 触发器名称
     * @param isCaseSensitive 是否区分大小写
     */
	public MysqlTrigger(Connection conn, String schemaName, String objName, boolean isCaseSensitive) {
		super(conn, objName, isCaseSensitive, false);
		this.schemaName = getProperCase(schemaName);
	}
	


	public String getSchemaName() {
		return schemaName;
	}



	/**
	 * Unlike the constructor, this setter stores the new value as given, without getProperCase.
	 */
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}



	@Override
	public Map<String, String> getProp() throws SQLException {
		String sql = "select * from information_schema.`TRIGGERS`  where TRIGGER_SCHEMA='%s' and TRIGGER_NAME = '%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String triggerName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,triggerName);
		return SqlQueryUtil.selectOneStrMap(conn, sql, schName,triggerName);
	}

	@Override
	public String getCreateSql() throws SQLException {
		// 直接从数据库里获取创建sql
		String sql = "show create trigger `%s`.`%s`";
		String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
		String triggerName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
		logSql(sql, schName,triggerName);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, schName,triggerName);
		// SQL Original Statement  文档中定义的字段名
		String text = map.get("SQL Original Statement");
		//正则 忽略表达式中的definer   DEFINER=`user`@`localhost` 
		String[] split = text.split("\\sDEFINER=`.*`@`([^`]*)`\\s");
		String createSql = "";
		// 拼接字符串
		for (String s : split ) {
			createSql += s +" ";
		}
		return createSql;
	}

	@Override
	public void drop() throws SQLException {
		// IF EXISTS lets dropping a missing trigger succeed without an error.
		String sql = "drop trigger IF EXISTS  `%s`.`%s`";
		String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
		String triggerName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
		logSql(sql, schName,triggerName);
		SqlExeUtil.executeUpdate(conn, sql, schName,triggerName);
	}

	@Override
	public boolean exist() throws SQLException {
		String sql = "select * from information_schema.`TRIGGERS`  where TRIGGER_SCHEMA='%s' and TRIGGER_NAME = '%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String triggerName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,triggerName);
		// Any matching row means the trigger exists in this schema.
		int count = SqlQueryUtil.getCountSql(conn, sql, schName,triggerName);
		return count > 0;
	}


}
