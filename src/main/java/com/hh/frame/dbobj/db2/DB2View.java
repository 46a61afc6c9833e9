/*
 * Wraps one DB2 view, named by schema and view name, reading it from SYSCAT.VIEWS and removing it
 * with DROP VIEW. getProp's single query serves three uses: the property map, exist (a non-empty
 * map means present) and the view text. getCreateSql strips "schema." prefixes from TEXT, and
 * toCreateSql repeats that strip. The constructor adjusts the schema with getProperCase, but
 * setSchemaName stores its argument unchanged.
 */
package com.hh.frame.dbobj.db2;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DB2View extends AbsDbObj {

	protected String schemaName;

	public DB2View(Connection conn, String schemaName, String viewName, boolean isCaseSensitive) {
		super(conn, viewName, isCaseSensitive, true);
		schemaName = this.getProperCase(schemaName);
		this.schemaName = schemaName;
	}
	
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	/**
	 * Doubles embedded double quotes so the name fits inside "%s"; null stays null.
	 */
	private static String quoteName(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}
	
	public String getSchemaName() {
		return schemaName;
	}

	public Map<String, String> getProp() throws SQLException {
		
		String sql = "SELECT VIEWSCHEMA, VIEWNAME, OWNER, VIEWCHECK, READONLY, VALID, TEXT FROM SYSCAT.VIEWS WHERE VIEWSCHEMA='%s' AND VIEWNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
	}

	public void drop() throws SQLException {
		
		String sql = "drop view \"%s\".\"%s\"";
		logSql(sql, quoteName(schemaName), quoteName(objName));
		SqlExeUtil.executeUpdate(conn, sql, quoteName(schemaName), quoteName(objName));
	}

	public boolean exist() throws SQLException {
		
		Map<String, String> map = getProp();
		if (map.size() != 0) {
			return true;
		}
		return false;

	}

	/**
	 * Reuses the TEXT column already selected by getProp instead of running a separate query. With
	 * schema APP, "CREATE VIEW APP.V AS SELECT * FROM APP.T" becomes "CREATE VIEW V AS SELECT *
	 * FROM T".
	 */
	public String getCreateSql() throws SQLException {

		Map<String, String> map = getProp();
		String text = map.get("TEXT");
		if (StringUtils.isNoneBlank(text)) {
			text = text.replace(schemaName + ".", "");
		}
		return text;
	}

	public String toCreateSql() throws SQLException {
		String text = this.getCreateSql();
		return text == null ? null : text.replace(schemaName + ".", "");
	}
}
