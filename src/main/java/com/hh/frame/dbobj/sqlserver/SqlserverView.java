/*
 * Reads and removes one SQL Server view, identified by schema and view name. It queries
 * INFORMATION_SCHEMA.VIEWS for existence, properties and definition text, and issues DROP VIEW.
 * Every query uses the current schemaName and the inherited objName at the moment of the call.
 * Each one logs its template and arguments through logSql and then runs on the inherited
 * connection.
 */
package com.hh.frame.dbobj.sqlserver;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * @Description: Sqlserver 视图
 */
public class SqlserverView extends AbsDbObj {
	/**
	 * Can be changed through setSchemaName, so a later call targets whichever schema was set last.
	 */
	private String schemaName;

	public SqlserverView(Connection conn, String schemaName, String objName, boolean isCaseSensitive) {
		super(conn, objName, isCaseSensitive, false);
		this.schemaName = schemaName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		// The argument array fills the %s slots in order: schema first, then view name.
		String sql = "SELECT * FROM INFORMATION_SCHEMA.VIEWS where table_schema='%s' and table_name='%s' ";
		this.logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName) });
	}

	@Override
	public String getCreateSql() throws SQLException {
		String sql = "SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS where table_schema='%s' and table_name='%s'";
		this.logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName) });
		// The key read here must match the column name selected in the query above.
		return map.get("VIEW_DEFINITION");
	}

	@Override
	public void drop() throws SQLException {
		// Names go inside square brackets, so they pass through bracketTrans and not
		// StringUtil.sqlQuotTrans.
		String sql = "drop view [%s].[%s]";
		this.logSql(sql, bracketTrans(schemaName), bracketTrans(objName));
		SqlExeUtil.executeUpdate(conn, sql, new Object[] { bracketTrans(schemaName), bracketTrans(objName) });
	}

	private static String bracketTrans(String name) {
		// Doubles each closing bracket so the name stays one bracketed identifier: "a]b" becomes
		// "a]]b". A null name stays null.
		return name == null ? null : name.replace("]", "]]");
	}

	@Override
	public boolean exist() throws SQLException {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM INFORMATION_SCHEMA.VIEWS where table_schema='%s' and table_name='%s' ");
		this.logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		int count = SqlQueryUtil.getCountSql(conn, sb.toString(), new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName) });
		// True only when exactly one row matches; zero rows or several rows give false.
		return count == 1;
	}

	public Map<String, String> getMgProp() throws SQLException {
		// Narrower than getProp: it selects only the definition, check option and updatability
		// columns.
		String sql = "SELECT VIEW_DEFINITION,CHECK_OPTION,IS_UPDATABLE FROM INFORMATION_SCHEMA.VIEWS where table_schema='%s' and table_name='%s' ";
		this.logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName) });
	}

}
