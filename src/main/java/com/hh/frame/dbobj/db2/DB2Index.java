/*
 * Describes one DB2 index, read from SYSCAT.INDEXES and SYSCAT.INDEXCOLUSE by schema, table and
 * index name. getProp feeds getType and isUnique. getCreateSql combines isUnique and
 * getColumnNameList into a CREATE INDEX statement. getBytes estimates the size from leaf pages and
 * the tablespace page size.
 */
package com.hh.frame.dbobj.db2;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsIndex;
import com.hh.frame.dbobj.util.DbObjUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

//索引
public class DB2Index extends AbsIndex {
	private String schemaName;

	public DB2Index(Connection conn, String schemaName, String tableName, String indexName, boolean isCaseSensitive) {
		super(conn, tableName, indexName, isCaseSensitive,true);
		this.schemaName = getProperCase(schemaName);
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	

	/**
	 * Unlike the other queries here, this one binds its names as ? parameters. The cast makes the
	 * product a BIGINT. For example, NLEAF 100 with PAGESIZE 4096 gives 409600. With no matching
	 * row the result is 0.
	 */
	@Override
	public long getBytes() throws SQLException {
		// 叶子页数乘以索引所在表空间的页大小
		String sql = "SELECT CAST(I.NLEAF AS BIGINT) * T.PAGESIZE FROM SYSCAT.INDEXES I JOIN SYSCAT.TABLESPACES T"
				+ " ON I.TBSPACEID=T.TBSPACEID WHERE I.INDSCHEMA=? AND I.TABNAME=? AND I.INDNAME=?";
		List<String> list = DbObjUtil.selectColumn(this, sql, schemaName, tableName, objName);
		return list.isEmpty() ? 0 : Long.parseLong(list.get(0));
	}

	@Override
	public String getType() throws SQLException {
		Map<String, String> map=getProp();
		return map.get("INDEXTYPE");
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		String sql="select * from syscat.indexes where indschema='%s' and TABNAME='%s' AND INDNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
				StringUtil.sqlQuotTrans(objName));
	}

	@Override
	public List<String> getColumnNameList() throws SQLException {
		// Filters on schema and index name only; COLSEQ keeps the key column order.
		String sql = "SELECT * FROM SYSCAT.INDEXCOLUSE WHERE INDSCHEMA='%s' AND INDNAME='%s' ORDER BY COLSEQ";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		List<Map<String, String>> list = SqlQueryUtil.selectStrMapList(conn, sql, StringUtil.sqlQuotTrans(schemaName),
				StringUtil.sqlQuotTrans(objName));
		List<String> colList = new ArrayList<String>();
		for (Map<String, String> map : list) {
			// Each name is double-quoted, and COLORDER D adds DESC. For example, ID with D becomes
			// "ID" DESC, while any other order code adds nothing.
			String colName = String.format("\"%s\"", map.get("COLNAME"));
			String colOrder = map.get("COLORDER");
			if (colOrder.equals("D")) {
				colName = colName + " DESC";
			}
			colList.add(colName);
		}
		return colList;
	}


	@Override
	public String getCreateSql() throws SQLException {
		// When the index is not unique, the empty string leaves two spaces after create, which SQL
		// ignores.
		String uniqueStr="";
		if(isUnique())
			uniqueStr="unique";
		
		// For example, this gives create unique index "S"."IX" on "S"."T" ("A","B" DESC).
		return String.format("create %s index \"%s\".\"%s\" on \"%s\".\"%s\" (%s)", uniqueStr, schemaName, objName, schemaName, tableName, StringUtils.join(getColumnNameList(), ","));
	}


	@Override
	public void drop() throws SQLException {
		// The quotes are added only in the executed arguments, so the log shows the bare names.
		String sql=" drop index %s.%s";
		logSql(sql, schemaName, objName);
		SqlExeUtil.executeUpdate(conn, sql, "\""+schemaName+"\"", "\""+objName+"\"");
	}


	@Override
	public boolean exist() throws SQLException {
		String sql = "select * from syscat.indexes where indschema='%s' and TABNAME='%s' AND INDNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
				StringUtil.sqlQuotTrans(objName));
		// The index exists when the catalog holds at least one matching row.
		return SqlQueryUtil.existData(conn, sql, StringUtil.sqlQuotTrans(schemaName),
				StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));
	}


	@Override
	public boolean isUnique() throws SQLException {
		Map<String, String> map=getProp();
		// Only U counts as unique; every other UNIQUERULE code returns false.
		String unique = map.get("UNIQUERULE");
        if(unique.equals("U")) {
        	return true;
        }	
        return false;
	}
	
	public Map<String, String> getMgProp() throws SQLException {
		// Same filter as getProp but returns only owner, unique rule, index type and remarks.
		String sql="select OWNER, UNIQUERULE, INDEXTYPE, REMARKS from syscat.indexes where indschema='%s' and TABNAME='%s' AND INDNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
				StringUtil.sqlQuotTrans(objName));
	}
}
