/*
 * Wraps one DB2 trigger, named by schema and trigger name, reading it from SYSCAT.TRIGGERS and
 * removing it with DROP TRIGGER. exist treats a non-empty map from getProp as proof the trigger is
 * there. getCreateSql returns the trigger's TEXT with every "schema." prefix removed, so the
 * definition no longer names its schema. toCreateSql runs the same removal a second time on that
 * result.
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

public class DB2Trig extends AbsDbObj {

	protected String schemaName;

	public DB2Trig(Connection conn, String schemaName, String trigName, boolean isCaseSensitive) {
		super(conn, trigName, isCaseSensitive, true);
		// The schema is passed through the inherited getProperCase before it is stored.
		schemaName = this.getProperCase(schemaName);
		this.schemaName = schemaName;
	}

	/**
	 * Doubles embedded double quotes so the name stays one delimited identifier; null stays null.
	 */
	private static String quoteName(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}

	public Map<String, String> getProp() throws SQLException {
		String sql = "SELECT TRIGSCHEMA, TRIGNAME, OWNER, TABSCHEMA, TABNAME, VALID, REMARKS FROM SYSCAT.TRIGGERS WHERE TRIGSCHEMA='%s' AND TRIGNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
	}

	public String getCreateSql() throws SQLException {
		String sql = "SELECT TEXT FROM SYSCAT.TRIGGERS WHERE TRIGSCHEMA='%s' AND TRIGNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));

		String text = map.get("TEXT");
		if (StringUtils.isNoneBlank(text)) {
			// This is a plain text replace. With schema APP, "CREATE TRIGGER APP.T1 AFTER INSERT
			// ON APP.ORDERS" becomes "CREATE TRIGGER T1 AFTER INSERT ON ORDERS".
			text = text.replace(schemaName + ".", "");
		}
		return text;
	}

	public void drop() throws SQLException {
		String dropSql = "drop trigger \"%s\".\"%s\"";
		logSql(dropSql, quoteName(schemaName), quoteName(objName));
		SqlExeUtil.executeUpdate(conn, dropSql, quoteName(schemaName), quoteName(objName));
	}

	public boolean exist() throws SQLException {

		Map<String, String> map = getProp();
		if (map.size() != 0) {
			return true;
		}
		return false;
	}

	public String toCreateSql() throws SQLException {
		String sql = this.getCreateSql();
		// Repeats the prefix removal on text that getCreateSql has already stripped; null is
		// passed through.
		return sql == null ? null : sql.replace(schemaName + ".", "");
	}

}
