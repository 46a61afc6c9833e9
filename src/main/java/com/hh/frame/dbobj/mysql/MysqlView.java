/*
 * Reads, scripts, checks and drops one MySQL view in a schema, using the base class's connection.
 * Lookups against information_schema.VIEWS put the names into quoted literals through
 * mysqlSymbolTransAfterWhere. SHOW CREATE VIEW and DROP VIEW use mysqlSymbolTransBeforeWhere for
 * backticked identifiers. getCreateSql takes the server's statement, removes its DEFINER clause
 * and turns CREATE into CREATE OR REPLACE, so running the result does not fail on an existing
 * view.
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
 * mysql视图操作类
 * @see AbsDbObj
 *
 */
public class MysqlView extends AbsDbObj{
	
	/**
	 * 库名
	 */
	private String schemaName;

	 /**
	  *  创建视图对象
	  * @param conn  数据库链接
	  * @param schemaName 库名
	  * @param objName 视图名
	  * @param isCaseSensitive  是否区分大小写
	  */
	public MysqlView(Connection conn, String schemaName, String objName, boolean isCaseSensitive) {
		super(conn, objName, isCaseSensitive, false);
		this.schemaName = getProperCase(schemaName);
	}
	
	
	
	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		// Unlike the constructor, this setter stores the new value as given, without
		// getProperCase.
		this.schemaName = schemaName;
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		// Only four view attributes are read here. The view's definition comes from getCreateSql.
		String sql = "select check_option,is_updatable,security_type,collation_connection  from information_schema.VIEWS where TABLE_SCHEMA='%s' and TABLE_NAME ='%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String viewName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,viewName);
		return SqlQueryUtil.selectOneStrMap(conn, sql, schName,viewName);
	}

	@Override
	public String getCreateSql() throws SQLException {
		// 直接从数据库里获取创建sql
		String sql = "SHOW CREATE VIEW `%s`.`%s`";
		String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
		String viewName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
		logSql(sql, schName,viewName);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, schName,viewName);
		// Create View  文档中定义的字段名
		String text = map.get("Create View");
		//正则 忽略表达式中的definer   DEFINER=`user`@`localhost` 
		String[] split = text.split("\\sDEFINER=`.*`@`([^`]*)`\\s");
		String createSql = "";
		// 拼接字符串
		for (String s : split ) {
			//修改创建的操作模式
			s = s.replaceAll("^CREATE", "CREATE OR REPLACE");
			createSql += s +" ";
		}
		return createSql;
	}

	@Override
	public void drop() throws SQLException {
		// IF EXISTS lets dropping a missing view succeed without an error.
		String sql = "drop view IF EXISTS  `%s`.`%s`";
		String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
		String viewName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
		logSql(sql, schName,viewName);
		SqlExeUtil.executeUpdate(conn, sql, schName,viewName);
	}

	@Override
	public boolean exist() throws SQLException {
		String sql = "select * from information_schema.VIEWS where TABLE_SCHEMA='%s' and TABLE_NAME ='%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String viewName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,viewName);
		int count = SqlQueryUtil.getCountSql(conn, sql, schName,viewName);
		return count > 0;
	}



}
