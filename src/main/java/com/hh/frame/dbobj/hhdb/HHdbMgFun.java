/*
 * Migration variant of the function object that keeps the oid lookup of HHdbFun but returns fewer
 * properties and builds DDL without schema name, owner or comment. getCreateSql also passes the
 * signature text, e.g. add(a integer), to setName after building the statement.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * 迁移用
 */
public class HHdbMgFun extends HHdbFun {

	public HHdbMgFun(Connection conn, String schemaName, String funId, boolean isCaseSensitive,String prefix) {
		super(conn, schemaName, funId, isCaseSensitive,prefix);
	}
	
	@Override
	public Map<String, String> getProp() throws SQLException {
		// The keys here differ from HHdbFun.getProp (函数参数 and 拥有者 instead of 参数列表 and 所有者), so
		// code written for the parent's map finds nothing under its keys.
		String sql = "SELECT proname 函数名称,"+prefix+"_catalog."+prefix+"_get_function_arguments(p.oid) AS 函数参数,"
				+ " "+prefix+"_get_userbyid(p.proowner) 拥有者 "
				+ " FROM "+prefix+"_proc p,"+prefix+"_language l "
				+ " WHERE p.prolang = l.oid AND p.oid ='%s'";
		this.logSql(sql, objName);
		return SqlQueryUtil.selectOneStrMap(conn, sql, objName);
	}
	
	@Override
	public String getCreateSql() throws SQLException {
		String sql = "SELECT proname,p.prosrc, l.lanname,"
				+ "   "+prefix+"_catalog."+prefix+"_get_function_result(p.oid) AS result_type, "
				+ prefix+"_catalog."+prefix+"_get_function_arguments(p.oid) AS arguments "
				+ "FROM "+prefix+"_proc p,"+prefix+"_language l "
				+ " WHERE p.prolang = l.oid AND p.oid ='%s'";
		this.logSql(sql, objName);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, objName);
		String proname = map.get("proname");
		String arguments = map.get("arguments");
		StringBuffer sb = new StringBuffer();
		// e.g. proname add with arguments "a integer" gives CREATE OR REPLACE FUNCTION "add"(a
		// integer) RETURNS …, and the body sits directly between the $BODY$ markers with no added
		// line breaks.
		sb.append(String.format("CREATE OR REPLACE FUNCTION %s(%s)", "\"" + proname + "\"", arguments));
		sb.append(" RETURNS " + map.get("result_type"));
		sb.append(" AS $BODY$");
		sb.append(map.get("prosrc"));
		sb.append("$BODY$ LANGUAGE "+map.get("lanname")+" VOLATILE;");
		this.setName(proname + "(" + arguments + ")");
		return sb.toString();
	}

}
