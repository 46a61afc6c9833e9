/*
 * Reads and writes table and column comments within one schema. Single lookups are delegated to
 * HHdbTable.getComment and HHdbColumn.getComment, while the per-table listing queries
 * <prefix>_class and <prefix>_attribute by schema OID. Every add and drop builds a COMMENT ON
 * statement through one of the two getCreateSql methods and runs it with an empty parameter array.
 * Dropping writes an empty-string comment rather than NULL.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsComment;
import com.hh.frame.dbobj.hhdb.utils.GetOidUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class HHdbComment extends AbsComment {
	private String schemaName;
	public String prefix = "hh";

	public HHdbComment(Connection conn, String schemaName, boolean isCaseSensitive,String prefix) {
		super(conn, isCaseSensitive,false);
		this.schemaName = getProperCase(schemaName);
		this.prefix=prefix;

	}
	@Override
	public String getTabComment(String tableName) throws SQLException {
		HHdbTable table = new HHdbTable(conn, schemaName, tableName, isCaseSensitive,prefix);
		table.prefix= prefix;
		return table.getComment();
	}

	@Override
	public String getColComment(String tableName, String colName) throws SQLException {
		HHdbColumn column = new HHdbColumn(conn, schemaName, tableName, colName, isCaseSensitive,prefix);
		column.prefix= prefix;
		// The column name is passed again because HHdbColumn.getComment filters by its argument,
		// not by the name given to the constructor.
		return column.getComment(colName);
	}
	
	@Override
	public List<List<String>> getColComment(String tableName) throws SQLException {
		String schemaOid =GetOidUtil.getSchemaOid(conn, schemaName,isCaseSensitive,prefix);
		// The table name is normalised here because, unlike the schema, no constructor has done
		// it.
		tableName = getProperCase(tableName);
		String sql = "SELECT a.attname as colName,col_description(a.attrelid,a.attnum) as comment FROM "
				+ prefix+"_class as c,"+prefix+"_attribute as a where a.attrelid = c.oid and a.attnum>0 and not a.attisdropped and "
						+ " c.relnamespace='%s' and c.relname = '%s'";
		logSql(sql, schemaOid,tableName);
		return SqlQueryUtil.selectStrList( conn,sql, new Object[] {schemaOid, StringUtil.sqlQuotTrans(tableName)} );
	}

	@Override
	public void addTabComment(String tableName, String comment) throws SQLException {
		String createSql = getCreateSql(tableName, comment);
		logSql(createSql);
		SqlExeUtil.executeUpdate(conn,createSql, new Object[]{});
	}

	@Override
	public void addColComment(String tableName, String colName, String comment) throws SQLException {
    	String sql=getCreateSql(tableName, colName, comment);
		logSql(sql);
		SqlExeUtil.executeUpdate(conn,sql, new Object[]{});
	}

	@Override
	public void dropTabComment(String tableName) throws SQLException {
		// Dropping is done by setting an empty-string comment.
		String createSql = getCreateSql(tableName, "");
		logSql(createSql);
		SqlExeUtil.executeUpdate(conn,createSql, new Object[]{});
	}

	@Override
	public void dropColComment(String tableName, String colName) throws SQLException {
		String createSql = getCreateSql(tableName, colName, "");
		logSql(createSql);
		SqlExeUtil.executeUpdate(conn,createSql, new Object[]{});
	}
	@Override
	public String getCreateSql(String tableName, String colName, String comment) throws SQLException {
		String sql = "comment on column %s.%s.%s is '%s'";
		tableName = getProperCase(tableName);
		colName = getProperCase(colName);
		// With schema s, table t, column c and comment note, this gives: comment on column
		// "s"."t"."c" is 'note'. Only the comment is escaped with sqlQuotTrans.
		return String.format(sql, quoteIdent(schemaName), quoteIdent(tableName), quoteIdent(colName),
				StringUtil.sqlQuotTrans(comment));
	}

	private static String quoteIdent(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
	@Override
	public String getCreateSql(String tableName, String comment) throws SQLException {
		String sql = "comment on table %s.%s is '%s'";
		tableName = getProperCase(tableName);
		return String.format(sql,  quoteIdent(schemaName),  quoteIdent(tableName), StringUtil.sqlQuotTrans(comment));
	}

}
