/*
 * Reads, sets and clears DB2 table and column comments within one schema. Reads go through
 * DB2Table and DB2Column, or, for all columns of a table, a SYSCAT.COLUMNS query. Writes build a
 * COMMENT ON statement in one of the two getCreateSql methods, which also log it, and then execute
 * it. Clearing writes an empty comment through the same path, and nothing checks first whether a
 * comment exists.
 */
package com.hh.frame.dbobj.db2;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsComment;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
   <pre>
 *
 * DB2Comment.java 注释相关操作功能
 * 此处不判断注释是否存在
 * </pre>
 *
 * *************************************************
 *
 */
public class DB2Comment extends AbsComment {
	/* 用户名 */
	private String schemaName;

	/**
	 * @param conn
	 * @param schemaName
	 * @param isCaseSensitive
	 */
	public DB2Comment(Connection conn, String schemaName, boolean isCaseSensitive) {
		// Case-insensitive names become upper case, like the table, column and constraint classes
		// here.
		super(conn, isCaseSensitive, Boolean.TRUE);
		// Only the schema is stored; table and column names are recased on each call, e.g. "app"
		// becomes APP when case-insensitive.
		this.schemaName = getProperCase(schemaName);
	}

	/**
	 * @see com.hh.frame.dbobj.base.AbsComment#getTabComment(String)
	 */
	@Override
	public String getTabComment(String tableName) throws SQLException {
		// The table name is passed as given, with this object's case mode, leaving any recasing to
		// DB2Table.
		DB2Table table = new DB2Table(this.conn, this.schemaName, tableName, this.isCaseSensitive);
		return table.getComment();
	}

	/**
	 * @see com.hh.frame.dbobj.base.AbsComment#getColComment(String, String)
	 */
	@Override
	public String getColComment(String tableName, String colName) throws SQLException {
		// getComment receives the column name as DB2Column recased it.
		DB2Column column = new DB2Column(this.conn, this.schemaName, tableName, colName, this.isCaseSensitive);
		return column.getComment(column.getName());
	}

	/**
	 * @see com.hh.frame.dbobj.base.AbsComment#getColComment(String)
	 */
	@Override
	public List<List<String>> getColComment(String tableName) throws SQLException {
		// Recased here because no DB2 object is built to do it, unlike in the single-column
		// lookup.
		tableName = getProperCase(tableName);
		String sql = "SELECT COLNAME, REMARKS FROM SYSCAT.COLUMNS WHERE TABSCHEMA='%s' AND TABNAME='%s' ORDER BY COLNO";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName));
		// Each row after the label row holds a column's name and its comment, in column order.
		return SqlQueryUtil.selectStrList(conn, sql, StringUtil.sqlQuotTrans(schemaName),
				StringUtil.sqlQuotTrans(tableName));
	}

	/**
	 * @see com.hh.frame.dbobj.base.AbsComment#addTabComment(String,
	 *      String)
	 */
	@Override
	public void addTabComment(String tableName, String comment) throws SQLException {
		// getCreateSql already logs the statement, so this method only executes it.
		String createSql = getCreateSql(tableName, comment);
		SqlExeUtil.executeUpdate(conn, createSql);
	}

	/**
	 * @see com.hh.frame.dbobj.base.AbsComment#addColComment(String,
	 *      String, String)
	 */
	@Override
	public void addColComment(String tableName, String colName, String comment) throws SQLException {
		String sql = getCreateSql(tableName, colName, comment);
		SqlExeUtil.executeUpdate(conn, sql);
	}

	/**
	 * @see com.hh.frame.dbobj.base.AbsComment#dropTabComment(String)
	 */
	@Override
	public void dropTabComment(String tableName) throws SQLException {
		// An empty comment clears it, e.g. comment on table "APP"."EMP" is ''.
		String createSql = getCreateSql(tableName, "");
		SqlExeUtil.executeUpdate(conn, createSql);
	}

	/**
	 * @see com.hh.frame.dbobj.base.AbsComment#dropColComment(String,
	 *      String)
	 */
	@Override
	public void dropColComment(String tableName, String colName) throws SQLException {
		String createSql = getCreateSql(tableName, colName, "");
		SqlExeUtil.executeUpdate(conn, createSql);
	}

	/**
	 * @see com.hh.frame.dbobj.base.AbsComment#getCreateSql(String,
	 *      String, String)
	 */
	@Override
	public String getCreateSql(String tableName, String colName, String comment) throws SQLException {
		// For example, schema APP with case-insensitive table emp and column name gives comment on
		// column "APP"."EMP"."NAME" is '...', with the comment placed between the single quotes
		// after StringUtil.sqlQuotTrans.
		String sql = "comment on column \"%s\".\"%s\".\"%s\" is '%s'";
		tableName = getProperCase(tableName);
		colName = getProperCase(colName);
		logSql(sql, quoteIdent(this.schemaName), quoteIdent(tableName), quoteIdent(colName),
				StringUtil.sqlQuotTrans(comment));
		return String.format(sql, quoteIdent(this.schemaName), quoteIdent(tableName), quoteIdent(colName),
				StringUtil.sqlQuotTrans(comment));
	}

	/**
	 * @see com.hh.frame.dbobj.base.AbsComment#getCreateSql(String,
	 *      String)
	 */
	@Override
	public String getCreateSql(String tableName, String comment) throws SQLException {
		// The name is recased before formatting, so the log and the returned text show the same
		// case; the schema was recased once in the constructor.
		String sql = "comment on table \"%s\".\"%s\" is '%s'";
		tableName = getProperCase(tableName);
		logSql(sql, quoteIdent(this.schemaName), quoteIdent(tableName), StringUtil.sqlQuotTrans(comment));
		return String.format(sql, quoteIdent(this.schemaName), quoteIdent(tableName),
				StringUtil.sqlQuotTrans(comment));
	}

	/**
	 * 双引号标识符内的双引号转义
	 *
	 * @param name
	 * @return String
	 */
	private static String quoteIdent(String name) {
		// Same escaping as in DB2Column: each double quote inside a name is doubled, e.g. a"b
		// becomes a""b.
		return name == null ? null : name.replace("\"", "\"\"");
	}

}
