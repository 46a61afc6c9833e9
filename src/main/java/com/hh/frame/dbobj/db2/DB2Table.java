/*
 * Wraps one DB2 table, named by schema and table name, reading its metadata from the SYSCAT and
 * SYSIBM catalog views and the ADMIN_GET_TAB_INFO routine, and issuing DROP and ALTER statements
 * against it. Every method follows the same steps: fill a %s/%d template, log it with logSql, then
 * pass the same arguments to SqlQueryUtil or SqlExeUtil. Values compared as string literals go
 * through StringUtil.sqlQuotTrans, while names placed inside double-quoted identifiers go through
 * quoteName. The schema set in the constructor and the inherited objName are shared by all
 * queries. getIndexNameSet calls getConsNameSet, and the primary, foreign, unique and check key
 * getters delegate to ConsUtil.
 */
package com.hh.frame.dbobj.db2;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsTable;
import com.hh.frame.dbobj.bean.ColDefineBean;
import com.hh.frame.dbobj.db2.util.ConsUtil;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class DB2Table extends AbsTable{

	private String schemaName;
		
	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * Stores the value exactly as given, without the getProperCase step the constructor applies.
	 */
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	/**
	 * Doubles each embedded double quote, so a"b becomes a""b and stays one delimited identifier
	 * inside "%s"; null passes through as null.
	 */
	private static String quoteName(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}

	public DB2Table(Connection conn, String schemaName, String tableName, boolean isCaseSensitive) {
		super(conn, tableName, isCaseSensitive, true);
		// The schema name goes through the inherited getProperCase before it is stored, so every
		// later query uses the adjusted form.
		schemaName = getProperCase(schemaName);
		this.schemaName = schemaName;
	}

	/**
	 * Sums the logical data, index, long, LOB and XML object sizes reported by ADMIN_GET_TAB_INFO
	 * for this table. They are in kilobytes, so the sum is multiplied by 1024.
	 */
	public long getBytes() throws SQLException {

		String sql = "select (DATA_OBJECT_L_SIZE+INDEX_OBJECT_L_SIZE+LONG_OBJECT_L_SIZE+LOB_OBJECT_L_SIZE+XML_OBJECT_L_SIZE) AS size from table(sysproc.admin_get_tab_info('%s','%s'))";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		Map<String, Object> map = SqlQueryUtil.selectOne(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return (Long)map.get("SIZE") * 1024;
	}

	/**
	 * Hands the full select to getLongCountSql, which derives the row count from that statement.
	 */
	public long countLineNum() throws SQLException {
		
		String sql = " select *  from  \"%s\".\"%s\"";
		logSql(sql, quoteName(schemaName), quoteName(objName));
		return SqlQueryUtil.getLongCountSql(conn, sql, quoteName(schemaName), quoteName(objName));
	}

	public String getComment() throws SQLException {
		String sql = "SELECT REMARKS  FROM SYSCAT.TABLES  WHERE TABSCHEMA='%s' AND TABNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		Map<String, String> commentMap = SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		// The query selects only REMARKS, so the first value of the row map is the table comment.
		return commentMap.values().iterator().next();
	}

	public void drop() throws SQLException {
		
		String formatSql = " drop table \"%s\".\"%s\" ";
		logSql(formatSql, quoteName(schemaName), quoteName(objName));
		SqlExeUtil.executeUpdate(conn, formatSql, quoteName(schemaName), quoteName(objName));
	}
	
	@Override
	public void truncate() throws SQLException {
		
		// DB2 empties the table by re-activating it without logging
		String formatSql = "ALTER TABLE \"%s\".\"%s\" activate not logged initially with empty table";
		
		logSql(formatSql, quoteName(schemaName), quoteName(objName));
		SqlExeUtil.executeUpdate(conn, formatSql, quoteName(schemaName), quoteName(objName));
	}

	/**
	 * Performs the plain drop; no CASCADE clause is added.
	 */
	public void dropCascade() throws SQLException {
		this.drop();
	}

	/**
	 * Looks the table up in SYSIBM.SYSTABLES, where CREATOR holds the schema; any matching row
	 * counts as present.
	 */
	public boolean exist() throws SQLException {
		String sql = "SELECT NAME FROM SYSIBM.SYSTABLES  WHERE CREATOR='%s' AND NAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		int count = SqlQueryUtil.getCountSql(conn, sql, StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
		return count != 0;
	}

	/**
	 * Returns the whole SYSCAT.TABLES row for this table, with values as strings keyed by column
	 * name.
	 */
	public Map<String, String> getProp() throws SQLException {
		String sql = "SELECT * FROM SYSCAT.TABLES  WHERE TABSCHEMA='%s' AND TABNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
	}

	public List<List<String>> selectRowStr() throws SQLException {
		String sql = "select * from \"%s\".\"%s\"";
		logSql(sql, quoteName(schemaName), quoteName(objName));
		return SqlQueryUtil.selectStrList(conn, sql, quoteName(schemaName), quoteName(objName));
	}

	public List<List<Object>> selectRow() throws SQLException {
		String sql = "select * from \"%s\".\"%s\"";
		logSql(sql, quoteName(schemaName), quoteName(objName));
		return SqlQueryUtil.selectList(conn, sql, quoteName(schemaName), quoteName(objName));
	}

	/**
	 * Both paging overloads number rows with ROW_NUMBER() and keep those above offset up to
	 * offset+limit. For example, offset 20 and limit 10 give r<=30 and r>20, which is rows 21 to
	 * 30. OVER() has no ORDER BY, so numbering follows DB2's scan order, and each returned row
	 * carries the extra column r.
	 */
	public List<List<String>> selectRowStr(long offset, long limit) throws SQLException {

		String sql = "select * from (select  t.*,ROW_NUMBER() OVER() as r from \"%s\".\"%s\" as t ) where r<=%d and r>%d";
		// The upper bound (offset + limit) is passed before offset to match the order of the two
		// %d placeholders.
		logSql(sql, quoteName(schemaName), quoteName(objName), offset + limit, offset);
		return SqlQueryUtil.selectStrList(conn, sql, quoteName(schemaName), quoteName(objName), offset + limit, offset);
	}

	public List<List<Object>> selectRow(long offset, long limit) throws SQLException {

		String sql = "select * from (select  t.*,ROW_NUMBER() OVER() as r from \"%s\".\"%s\" as t ) where r<=%d and r>%d";
		logSql(sql, quoteName(schemaName), quoteName(objName), offset + limit, offset);
		return SqlQueryUtil.selectList(conn, sql, quoteName(schemaName), quoteName(objName), offset + limit, offset);
	}

	/**
	 * Collects this table's index names from syscat.indexes, then removes any name that also
	 * appears among the table's constraint names.
	 */
	public Set<String> getIndexNameSet() throws SQLException {
		
		String sql = "select INDNAME from syscat.indexes where indschema='%s' and TABNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));		
		List<String> indexnames = SqlQueryUtil.selectOneColumn(conn, sql, StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
		Set<String> set = new HashSet<>();
		for (String name : indexnames) {
			set.add(name);
		}
		
		// indexes that back a constraint are left out
		Set<String> conSet = getConsNameSet();
		for (String str : conSet) {
			set.remove(str);
		}
		
		return set;
	}

	public List<String> getColumnNameList() throws SQLException {
		String sql = "SELECT COLNAME FROM SYSCAT.COLUMNS WHERE TABSCHEMA='%s' AND TABNAME='%s'";
		
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		
		return SqlQueryUtil.selectOneColumn(conn, sql, StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
	}

	/**
	 * Names are gathered into a set, so a name repeated in the result appears once.
	 */
	public Set<String> getConsNameSet() throws SQLException {
		String sql = "SELECT CONSTNAME FROM SYSCAT.TABCONST WHERE TABSCHEMA='%s' AND TABNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		List<String> consList = SqlQueryUtil.selectOneColumn(conn, sql, StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
		Set<String> consSet = new HashSet<>();
		for (String consName : consList) {
			consSet.add(consName);
		}
		return consSet;
	}

	/**
	 * Returns null when no primary key constraint is found, otherwise the first name in the set.
	 */
	public String getPkName() throws SQLException {
		Set<String> set = ConsUtil.getCons(this, schemaName, objName, ConsTypeEnum.P);
		if(set.size() == 0){
			return null;
		}
		return set.iterator().next();
	}

	public Set<String> getFkNameSet() throws SQLException {
		return ConsUtil.getCons(this, schemaName, objName, ConsTypeEnum.F);
	}

	public Set<String> getUkNameSet() throws SQLException {

		return ConsUtil.getCons(this, schemaName, objName, ConsTypeEnum.U);
	}

	public Set<String> getCkNameSet() throws SQLException {
		
		// Check constraints are requested with ConsTypeEnum.K.
		return ConsUtil.getCons(this, schemaName, objName, ConsTypeEnum.K);
	}

	/**
	 * Builds one ColDefineBean per column, in COLNO order, from SYSCAT.COLUMNS. The define string
	 * is derived from CODEPAGE and TYPENAME: INTEGER with code page 0 gives "", DECIMAL with
	 * LENGTH 10 and SCALE 2 gives "(10,2)", VARCHAR with code page 1208 and LENGTH 50 gives
	 * "(50)", and a LONG type gives "". Catalog flags become named props on the bean.
	 */
	public List<ColDefineBean> getColumnBeanList() throws SQLException {

		List<ColDefineBean> colDefBeans = new ArrayList<>();
		StringBuffer sb = new StringBuffer();
		sb.append("select COLNAME,TYPENAME,LENGTH,NULLS,DEFAULT,SCALE,REMARKS,CODEPAGE,IDENTITY,ROWCHANGETIMESTAMP,TEXT,GENERATED ");
		sb.append("from SYSCAT.COLUMNS ");
		sb.append("where TABSCHEMA='%s' AND TABNAME='%s'");
		sb.append("order by COLNO");
		
		logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		
		List<Map<String, String>> dataMap = SqlQueryUtil.selectStrMapList(conn, sb.toString(), StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
	    
		for (Map<String, String> map : dataMap) {
		
			String columnName = map.get("COLNAME");
			String dataType = map.get("TYPENAME");
			String dataLen = map.get("LENGTH");
			String dataNull = map.get("NULLS");
			String dataDefv = map.get("DEFAULT");
			String dataScale = map.get("SCALE");
			String dataComment = map.get("REMARKS");
			String codePage = map.get("CODEPAGE");
			String identity = map.get("IDENTITY"); 
			String rctimestamp = map.get("ROWCHANGETIMESTAMP"); 
			String text = map.get("TEXT");
			String generated = map.get("GENERATED");
			String define = "";
	
			// character, binary and LOB types (FOR BIT DATA and binary have code page 0) except LONG
			// carry a length; DECIMAL carries precision and scale
			if(codePage.equals("0") && !dataType.matches(".*(CHAR|BINARY|LOB).*") || dataType.contains("LONG")){
				if (dataType.equals("DECIMAL")) {
					define = String.format("(%s,%s)", dataLen, dataScale);
				}
			}else{
				define = String.format("(%s)", dataLen);
			}
	
			ColDefineBean colDefineBean = new ColDefineBean();
			// NULLS 'N' is recorded as NOT NULL under the prop key "end".
			if("N".equals(dataNull)){
				colDefineBean.addProp("end", "NOT NULL");
			}
				
			if("Y".equals(identity)){
				colDefineBean.addProp("IDENTITY", "IDENTITY");
			}
			
			if("Y".equals(rctimestamp)){
				colDefineBean.addProp("ROWCHANGETIMESTAMP", "ROW CHANGE TIMESTAMP");
			}
			
			// GENERATED 'A' maps to GENERATED ALWAYS and 'D' to GENERATED BY DEFAULT; any other
			// value adds no prop.
			if("A".equals(generated)){
				colDefineBean.addProp("GENERATED", "GENERATED ALWAYS");
			}else if("D".equals(generated)){
				colDefineBean.addProp("GENERATED", "GENERATED BY DEFAULT");
			}
			
			// TEXT is copied verbatim only when it is not blank.
			if(StringUtils.isNotBlank(text)){
				colDefineBean.addProp("TEXT", text);
			}
			
			colDefineBean.setComment(dataComment);
			colDefineBean.setDefValue(dataDefv);
			colDefineBean.setName(columnName);
			colDefineBean.setType(dataType);
			colDefineBean.setDefine(define);
			colDefBeans.add(colDefineBean);
		}

		return colDefBeans;
	}

	/**
	 * Returns only the owner, owner type and table type columns of the table's SYSCAT.TABLES row.
	 */
	public Map<String, String> getMgProp() throws SQLException {
		
		String sql = "SELECT OWNER,OWNERTYPE,TYPE FROM SYSCAT.TABLES  WHERE TABSCHEMA='%s' AND TABNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
	}	
}
