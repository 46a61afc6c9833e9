/*
 * Mirrors the type handling for an Oracle type body. Properties and existence come from
 * USER_OBJECTS rows of object type TYPE BODY, the create statement is rebuilt from that body's
 * USER_SOURCE lines, and removal uses DROP TYPE BODY on the quoted name.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * oracle数据库typebody对象
 */
public class OracleTypebody extends AbsDbObj {
	
	public OracleTypebody(Connection conn, String objName, boolean isCaseSensitive) {
		super(conn, objName, isCaseSensitive, true);
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		String sql = "select * from user_objects where object_type = 'TYPE BODY' and object_name = '%s'";
		logSql(sql, objName);
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(objName));
	}

	@Override
	public String getCreateSql() throws SQLException {
		String sql = "SELECT TEXT FROM USER_SOURCE WHERE TYPE = 'TYPE BODY' and name='%s' ORDER BY NAME, LINE";
		logSql(sql, objName);
		// Source lines are joined in LINE order without added separators; when no rows come back,
		// only the prefix is returned.
		List<String> sqlList = SqlQueryUtil.selectOneColumn(conn, sql, StringUtil.sqlQuotTrans(objName));
		StringBuilder content = new StringBuilder("create or replace ");
		for (String s : sqlList) {
			content.append(s);
		}
		return content.toString();
	}

	@Override
	public void drop() throws SQLException {
		String sql = "drop type body \"%s\"";
		logSql(sql, objName);
		SqlExeUtil.executeUpdate(conn, sql, escapeIdentifier(objName));
	}

	/**
	 * Doubling double quotes keeps a name that contains " inside one quoted identifier; null stays
	 * null.
	 */
	private static String escapeIdentifier(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}

	@Override
	public boolean exist() throws SQLException {
		String sql = "select * from user_objects where object_type = 'TYPE BODY' and object_name = '%s'";
		logSql(sql, objName);
		return SqlQueryUtil.getCountSql(conn, sql, StringUtil.sqlQuotTrans(objName)) != 0;
	}
	
	public void dropForce() throws SQLException {
		// Type bodies get no separate force form here, so this runs the same plain drop.
		drop();
	}
	
}
