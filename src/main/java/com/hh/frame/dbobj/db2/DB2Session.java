/*
 * Lists object names in a DB2 schema from catalog tables. Each method runs one single-column query
 * with the schema name escaped by sqlQuotTrans and returns the values as a set, so repeated names
 * collapse into one. getViewNames uses the connection's current schema instead of taking one as an
 * argument.
 */
package com.hh.frame.dbobj.db2;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.ListUtil;
import com.hh.frame.dbobj.base.AbsSession;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

public class DB2Session extends AbsSession{
	public DB2Session(Connection conn) {
		super(conn);		
	}

	public Set<String> getMgTableNames(String schemaName) throws SQLException {
		// CREATOR is matched against the schema name, and TYPE 'T' keeps only base tables, which
		// leaves out views and other table kinds.
		String sql = "SELECT NAME FROM SYSIBM.SYSTABLES  WHERE CREATOR='%s' AND TYPE='T'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName));
		return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, StringUtil.sqlQuotTrans(schemaName)));
	}

	@Override
	public Set<String> getViewNames() throws SQLException {
		// 连接当前模式下的视图
		return getMgViewNames(conn.getSchema());
	}
	
	public Set<String> getMgViewNames(String schemaName) throws SQLException {
		String sql = "SELECT VIEWNAME FROM SYSCAT.VIEWS WHERE VIEWSCHEMA='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName));
		return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, StringUtil.sqlQuotTrans(schemaName)));
	}

	public Set<String> getSeqNames(String schemaName) throws SQLException {
		// SEQTYPE 'S' keeps user sequences only, the same filter DB2Seq uses.
		String sql = "SELECT SEQNAME FROM SYSCAT.SEQUENCES WHERE SEQTYPE='S' AND SEQSCHEMA='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName));
		return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, StringUtil.sqlQuotTrans(schemaName)));
	}
	
	public Set<String> getTriggerNames(String schemaName) throws SQLException {
		String sql = "SELECT TRIGNAME FROM SYSCAT.TRIGGERS WHERE TRIGSCHEMA='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName));
		return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, StringUtil.sqlQuotTrans(schemaName)));
	}
	
	public Set<String> getProcedureNames(String schemaName) throws SQLException {
		// Procedures that share a name appear once in the returned set.
		String sql = "SELECT PROCNAME FROM SYSCAT.PROCEDURES WHERE PROCSCHEMA='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName));
		return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, StringUtil.sqlQuotTrans(schemaName)));
	}
}
