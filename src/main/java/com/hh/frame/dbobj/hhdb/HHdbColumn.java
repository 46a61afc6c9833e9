/*
 * Reads and rebuilds one table column by querying information_schema.columns and the prefixed
 * catalog tables <prefix>_class, <prefix>_attribute and <prefix>_constraint. Names compared as
 * string literals first pass through StringUtil.sqlQuotTrans, while DDL wraps identifiers with
 * quoteIdent. getBean merges getProp with getComment, and getCreateSql turns that bean into an
 * ALTER TABLE ... ADD COLUMN statement. getConsNameSet needs the column's ordinal position plus
 * schema and table OIDs from GetOidUtil.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.ListUtil;
import com.hh.frame.dbobj.base.AbsColumn;
import com.hh.frame.dbobj.bean.ColDefineBean;
import com.hh.frame.dbobj.hhdb.utils.GetOidUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 字段类
 * 
 */
public class HHdbColumn extends AbsColumn {
	private String schemaName;
	public String prefix = "hh";

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

    public HHdbColumn(Connection conn, String schemaName, String tableName, String columnName,
			boolean isCaseSensitive,String prefix) {
		super( conn, tableName, columnName, isCaseSensitive,false);
		// The schema is normalised once here. setSchemaName later stores its value as given.
		this.schemaName = getProperCase(schemaName);
		this.prefix=prefix;
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		// The escaped schema, table and column names fill the three '%s' slots in that order, and
		// the same values go to logSql.
		String sql = "select * from information_schema.columns where table_schema='%s' and table_name = '%s' and column_name='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
				StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql,
				new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
						StringUtil.sqlQuotTrans(objName) });
	}
	
	public String getColType() throws SQLException {
		String sql = "select udt_name from information_schema.columns where table_schema='%s' and table_name = '%s' and column_name='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
				StringUtil.sqlQuotTrans(objName));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql,
				new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
						StringUtil.sqlQuotTrans(objName) });
		 return map.get("udt_name");
	}



	@Override
	public List<Map<String, String>> getAllProp() throws SQLException {
		// character_maximum_length is aliased to 长度 here, so rows from getAllProp carry that key.
		// getBean reads the unaliased name from getProp instead.
		String sql = "select column_name,udt_name,data_type,character_maximum_length  长度,"
				+ "numeric_precision,numeric_scale,is_nullable,ordinal_position ,column_default  from information_schema.columns"
				+ " where table_schema='%s' and table_name = '%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName));
		List<Map<String, String>> selectStrMapList = SqlQueryUtil.selectStrMapList(conn, sql,
				new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName) });
		for (Map<String, String> map : selectStrMapList) {
			// Each row triggers getComment, which resolves the schema OID and runs its own query.
			// A table with N columns therefore costs about 2N extra round trips.
			map.put("comment", getComment(map.get("column_name")));
		}
		return selectStrMapList;
	}
	
	@Override
	public String  getComment(String colName) throws SQLException {

		// <prefix>_class stores the namespace as relnamespace, an OID, so the schema must be
		// resolved to its OID first.
		String schemaOid = GetOidUtil.getSchemaOid(conn, schemaName,isCaseSensitive,prefix);

		// Filters on the colName argument rather than objName. Unlike HHdbComment's listing query,
		// it does not exclude attributes marked dropped.
		String sql = "SELECT col_description(a.attrelid,a.attnum) as comment FROM "+prefix+"_class as c,"+prefix+"_attribute as a where a.attrelid = c.oid"
				+ " and a.attnum>0 and c.relname = '%s' and c.relnamespace='%s' and a.attname='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(tableName), schemaOid ,StringUtil.sqlQuotTrans(colName));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql,
				new Object[] { StringUtil.sqlQuotTrans(tableName), schemaOid,StringUtil.sqlQuotTrans(colName) });

		// No matching row yields an empty string rather than null.
		if (map != null && map.size() > 0) {
			return map.get("comment");
		} else {
			return "";
		}
	}
	

	@Override
	public boolean isNull() throws SQLException {
		String sql = "select is_nullable from information_schema.columns where table_schema='%s' and table_name='%s' and column_name='%s' ";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));

		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql,
				new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
						StringUtil.sqlQuotTrans(objName) });

		String flag = map.get("is_nullable");

		// Any value other than exactly "YES", including null, reports the column as not nullable.
		if ("YES".equals(flag))
			return true;
		else
			return false;

		
	}

	@Override
	public ColDefineBean getBean() throws SQLException {
		Map<String, String> map = getProp();
		ColDefineBean colDefineBean = new ColDefineBean();
		colDefineBean.setName(map.get("column_name"));
		colDefineBean.setType(map.get("data_type"));
		// A length of 20 becomes the define "(20)". A blank length, as for non-character types,
		// gives "", so getCreateSql emits the bare type.
		String define = map.get("character_maximum_length");
		if (StringUtils.isBlank(define) )
			colDefineBean.setDefine("");
		else
			colDefineBean.setDefine(String.format("(%s)", define));
		colDefineBean.setDefValue(map.get("column_default"));
		// Looks up the comment under this column's own name, objName.
		colDefineBean.setComment(getComment(objName));
		// is_nullable ("YES" or "NO") is stored as the prop isNull, which getCreateSql checks to
		// append NOT NULL.
		colDefineBean.addProp("isNull", map.get("is_nullable"));

		return colDefineBean;
	}

	@Override
	public void drop() throws SQLException {
		String sql = "ALTER TABLE %s.%s DROP COLUMN %s";
		// Identifiers here go through quoteIdent instead of sqlQuotTrans, because they sit outside
		// string literals.
		logSql(sql, schemaName, tableName, objName);

		SqlExeUtil.executeUpdate(conn, sql,
				new Object[] { quoteIdent(schemaName),
						                   quoteIdent(tableName),
						                   quoteIdent(objName), });

	}

	/**
	 * Wraps the name in double quotes and doubles any inner ones, so my"tab becomes "my""tab". A
	 * null name becomes "null" through String.valueOf.
	 */
	private static String quoteIdent(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	@Override
	public boolean exist() throws SQLException {
		String sql = "select column_name from information_schema.columns where table_schema='%s' and table_name='%s' and column_name='%s' ";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));

		return SqlQueryUtil.existData(conn, sql,
				new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
						StringUtil.sqlQuotTrans(objName) });
	}

	public String getColPosition() throws SQLException {
		String sql = "select ordinal_position from information_schema.columns where table_schema='%s' and table_name='%s' and column_name='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));

		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql,
				new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
						StringUtil.sqlQuotTrans(objName) });

		return map.get("ordinal_position");
	}

	@Override
	public Set<String> getConsNameSet() throws SQLException {
		// Three lookups run before the query: the column's ordinal position, the schema OID and
		// the table OID.
		String colPosition =getColPosition();
		String schemaOid = GetOidUtil.getSchemaOid(conn, schemaName,isCaseSensitive,prefix);
		String tableOid =GetOidUtil.getTableOid(conn, schemaName, tableName,isCaseSensitive,prefix);
		// constraints whose key array contains this column's position
		String sql = "select conname from "+prefix+"_constraint WHERE connamespace='%s' and conrelid='%s' and conkey @>'{%s}'";
		logSql(sql, schemaOid,tableOid,colPosition);
		List<String> consList=SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{ schemaOid,tableOid,colPosition});
		// Converting to a set collapses any repeated constraint names.
		return ListUtil.toSet(consList);
	}

	@Override
	public String getCreateSql() throws SQLException {
		StringBuffer sb =new StringBuffer();
		ColDefineBean bean =getBean();
		String colType =bean.getType();
		String define = bean.getDefine();
		// Take a character varying column of length 20, with default 'x' and is_nullable NO. This
		// builds: alter table "s"."t" add column "c" character varying(20) DEFAULT 'x' NOT NULL.
		// The default text is appended verbatim.
		sb.append(String.format("alter table %s.%s add column %s %s", quoteIdent(schemaName),
				quoteIdent(tableName),quoteIdent(objName),colType+define));
		if (StringUtils.isNotBlank(bean.getDefValue())) sb.append(" DEFAULT " + bean.getDefValue());
		if ("NO".equals(bean.getProp().get("isNull"))) sb.append(" NOT NULL");
		return sb.toString();
	}
	
	
}
