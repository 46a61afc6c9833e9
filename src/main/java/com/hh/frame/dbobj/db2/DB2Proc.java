/*
 * Describes one DB2 stored procedure, found by schema and name in SYSCAT.PROCEDURES. getProp also
 * backs exist. getCreateSql returns the stored TEXT column as is, and drop runs DROP PROCEDURE
 * with both names escaped for delimited identifiers.
 */
package com.hh.frame.dbobj.db2;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

//存储过程
public class DB2Proc extends AbsDbObj{
	private String schemaName;
	
	public DB2Proc(Connection conn, String schemaName, String objName, boolean isCaseSensitive) {
		super(conn, objName, isCaseSensitive,true);
		this.schemaName=getProperCase(schemaName);
	}

	/**
	 * Doubles each embedded double quote so the name can sit inside "...". For example, a"b
	 * becomes a""b. A null name is passed through as null.
	 */
	private static String quoteName(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}
	
	@Override
	public Map<String, String> getProp() throws SQLException {
		String sql="SELECT PROCNAME,VALID,LANGUAGE,REMARKS FROM SYSCAT.PROCEDURES WHERE PROCSCHEMA='%s' AND PROCNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
	}

	@Override
	public String getCreateSql() throws SQLException {
		String sql = "SELECT TEXT FROM SYSCAT.PROCEDURES WHERE PROCSCHEMA='%s' AND PROCNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		// TEXT holds the procedure's full source as stored in the catalog, which is returned
		// unchanged.
		return map.get("TEXT");
	}

	@Override
	public void drop() throws SQLException {
		String sql="drop procedure \"%s\".\"%s\"";
		logSql(sql,quoteName(schemaName), quoteName(objName));
		SqlExeUtil.executeUpdate(conn, sql, quoteName(schemaName), quoteName(objName));
	}

	@Override
	public boolean exist() throws SQLException {
		Map<String, String> map = getProp();
		// The procedure counts as existing when getProp returns any column.
		if (map.size() > 0)
			return true;
		else
			return false;
	}
}
