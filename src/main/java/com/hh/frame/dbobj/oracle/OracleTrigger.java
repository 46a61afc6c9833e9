/*
 * Reads and manages one Oracle trigger in the connected schema, looked up by objName in
 * USER_OBJECTS and USER_TRIGGERS. getCreateSql rebuilds a create-or-replace statement from the
 * stored header and body. drop issues DROP TRIGGER on the quoted name, while exist and getProp
 * query the object catalogue. Each query is passed to logSql before it runs.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * oracle数据库触发器对象
 */
public class OracleTrigger extends AbsDbObj {
	
	public OracleTrigger(Connection conn, String objName, boolean isCaseSensitive) {
		super(conn, objName, isCaseSensitive, true);
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		String sql = "select status from user_objects where object_type='TRIGGER' and object_name = '%s'";
		logSql(sql, objName);
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(objName));
	}

	@Override
	public String getCreateSql() throws SQLException {
		String sql = "select description,trigger_body from user_triggers where trigger_name='%s' ";
		logSql(sql, objName);
		Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(objName));
		// 触发器不存在时返回null
		if (map.isEmpty()) return null;
		String description = map.get("DESCRIPTION");  // 描述为create部分语法
		String triggerBody = map.get("TRIGGER_BODY");  // 系统自动生成语句的主体
		
		// 检查描述中是否包含用户名,若包含,则去掉用户名称
		Matcher matcher = Pattern.compile("^\"[^\"]*\"\\s*\\.").matcher(description);
		// The pattern removes a leading quoted owner prefix. For "HR"."TRG" BEFORE INSERT ON "T"
		// the match is "HR". (5 characters), which leaves "TRG" BEFORE INSERT ON "T", so the
		// rebuilt statement carries no schema qualifier.
		if (matcher.find()) {
			description = description.substring(matcher.group().length());
		}
		StringBuffer content = new StringBuffer();
		content.append("create or replace trigger ").append(description).append(triggerBody);
		return content.toString();
	}

	@Override
	public void drop()throws SQLException {
		String sql = "DROP TRIGGER \"%s\"";
		logSql(sql, objName);
		SqlExeUtil.executeUpdate(conn, sql, escapeIdentifier(objName));
	}

	/**
	 * Doubles embedded double quotes so the name stays one quoted identifier, e.g. a"b becomes
	 * a""b; null passes through unchanged.
	 */
	private static String escapeIdentifier(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}
	@Override
	public boolean exist() throws SQLException {
		String sql = "select * from user_objects where object_type='TRIGGER' and object_name='%s'";
		logSql(sql, objName);
		int count = SqlQueryUtil.getCountSql(conn, sql, StringUtil.sqlQuotTrans(objName));
		if (count > 0) {
			return true;
		}
		return false;
	}

}
