/*
 * Reads an index's metadata from catalog views whose names start with prefix, finds the index by
 * schema, table and index name, and can drop it or return its stored definition. getType,
 * getColumnNameList, exist, isUnique and isFunIndex each call getOid first and then query by that
 * oid. Names placed inside single-quoted literals go through StringUtil.sqlQuotTrans, while drop
 * and getBytes wrap them in double quotes as identifiers. getMgProp packs the definition and the
 * expression-index flag for migration.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsIndex;
import com.hh.frame.dbobj.enumerate.PropertyEnum;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HHdbIndex extends AbsIndex {
	
	private String schemaName;

	public String prefix = "hh";
	
	public HHdbIndex(Connection conn, String schemaName, String tableName, String indexName, boolean isCaseSensitive,String prefix) {
		super(conn, tableName, indexName, isCaseSensitive, false);
		this.schemaName = this.getProperCase(schemaName);
		this.prefix = prefix;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	public long getBytes() throws SQLException {
		
		// The argument becomes a quoted identifier pair, e.g. schema s and index idx give
		// '"s"."idx"', while the log line shows the names without double quotes; the size text is
		// then parsed as a long.
		String sql = "select " + prefix + "_relation_size('%s.%s') as size";
		this.logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, "\"" + StringUtil.sqlQuotTrans(schemaName) + "\"",  "\"" + StringUtil.sqlQuotTrans(objName) + "\"");
		
		return Long.parseLong(map.get("size"));
		
	}

	@Override
	public String getType() throws SQLException {
		
		String oid = this.getOid();
		// The filter on c.oid keeps only this index's relation row, so the join yields the name of
		// its access method.
		String sql = "select amname from " + prefix + "_am a left join " + prefix + "_class  c on a.oid =c.RELAM  where c.oid='%s' "; 
		this.logSql(sql, oid);
		
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, oid);
		return map.get("amname");
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		
		String sql = new StringBuilder()
			.append("select E.indexrelname,B.AMNAME,D.DESCRIPTION  from ").append(prefix).append("_STAT_ALL_INDEXES E")
			.append(" left join ").append(prefix).append("_CLASS  F on F.OID = E.INDEXRELID  ")
			.append(" left join ").append(prefix).append("_AM B on B.OID = F.RELAM ")
			.append(" left join ").append(prefix).append("_DESCRIPTION d on  E.INDEXRELID = D.OBJOID  ")
			.append("where  E.SCHEMANAME = '%s' AND E.RELNAME = '%s' and E.indexrelname='%s'").toString();
		this.logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),  StringUtil.sqlQuotTrans(objName));
		
	}

	public String getIndexDef() throws SQLException {
		
		String sql = "select indexdef from " + prefix + "_indexes where schemaname='%s' and tablename='%s' and indexname ='%s'";
		this.logSql( sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName) );
		Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName) );
		return map.get("indexdef");
	} 
	

	/**
	 * Supplies the oid that several other methods query by; it is null when the returned map has
	 * no indexrelid.
	 */
	public String getOid() throws SQLException {
		String sql = "select indexrelid from " + prefix + "_STAT_ALL_INDEXES where schemaname='%s'and relname='%s' and indexrelname ='%s'";
		this.logSql( sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName) );
		Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName) );
		return map.get("indexrelid");
	} 
	                  

	
	@Override
	public List<String> getColumnNameList() throws SQLException {
		String oid = this.getOid();
		// The length of indoption gives the number of index columns and drives one query per
		// column below; a blank length leaves the list empty.
		String sql = "select array_length(indoption,1) as len from " + prefix + "_index where indexrelid='%s'";
		this.logSql(sql, oid);
		List<String> list = new ArrayList<String>();
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, oid);
		String lenStr = map.get("len");
		if(StringUtils.isNoneBlank(lenStr)) {
			int len = Integer.valueOf(lenStr);
			for(int i=1; i<len+1; i++) {
				// Under Formatter rules the plain %d specifiers take the arguments in order
				// regardless of %3$d, so the arguments (i, i, i-1, i, oid) land as get_indexdef
				// position i, indoption[i-1], attnum i, indclass[i-1], conexclop[i] and the oid;
				// for i = 1 that is 1, 0, 1, 0, 1.
				String colSql = new StringBuilder()
						.append("SELECT ").append(prefix).append("_get_indexdef(i.indexrelid, %d, true) AS coldef, i.indoption[%3$d] & 1 AS isdesc ")
						.append("FROM ").append(prefix).append("_index i JOIN ").append(prefix).append("_attribute a ON (a.attrelid = i.indexrelid AND attnum = %d) ")
						.append( "LEFT OUTER JOIN ").append(prefix).append("_opclass o ON (o.oid = i.indclass[%d]) " )
						.append("LEFT OUTER JOIN ").append(prefix).append("_constraint c ON (c.conindid = i.indexrelid) ")
						.append("LEFT OUTER JOIN ").append(prefix).append("_operator op ON (op.oid = c.conexclop[%d]) ")
						.append("LEFT OUTER JOIN ").append(prefix).append("_collation coll ON a.attcollation=coll.oid ")
						.append("LEFT OUTER JOIN ").append(prefix).append("_namespace nspc ON coll.collnamespace=nspc.oid ")
						.append("WHERE i.indexrelid = %s::oid")
						.toString();
				this.logSql(colSql, i, i , i-1, i,oid);
				Map<String, String> colMap = SqlQueryUtil.selectOneStrMap(conn, colSql, i, i , i-1, i,oid);
				String coldef = colMap.get("coldef");
				// indoption bit 1 marks a DESC column
				if("1".equals(colMap.get("isdesc"))) {
					coldef = coldef + " DESC ";
				}
				list.add(coldef);
				
			}
			
		}
		return list;
	}

	@Override
	public String getCreateSql() throws SQLException {
		
		StringBuffer sb = new StringBuffer();
		
		// The commented DROP line names the index without schema or quotes; the statement itself
		// is the catalog's stored definition with a semicolon appended.
		sb.append("-- DROP INDEX  " + objName + ";\n\n");
		sb.append(   getIndexDef()    + ";" );
		
		return sb.toString();
	}

	
	@Override
	public void drop() throws SQLException {
		
		// e.g. schema s and index idx run drop index "s"."idx", while the log line shows the names
		// unquoted.
		String sql = " drop index %s.%s";
		this.logSql( sql, schemaName,objName );
		SqlExeUtil.executeUpdate(conn, sql,"\""+schemaName+"\"","\""+objName+"\"");
		
	}
	

	@Override
	public boolean exist() throws SQLException {
		String oid = getOid();
		if(oid != null ) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isUnique() throws SQLException {
		
		String oid = this.getOid();
		
		String sql = "select indisunique from " + prefix + "_index   where indexrelid='%s'"; 
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, oid);
		
		String indisunique = map.get("indisunique");
		// Both "t" and "true" count as unique; any other text, such as "f", returns false.
		if(indisunique.equals("t") || indisunique.equals("true")) {
			return true;
		}
		return false;
	}
	
	public boolean isFunIndex()throws SQLException{
		String oid = this.getOid();
		String sql = "select indkey from " + prefix + "_index   where indexrelid='%s'"; 
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, oid);
		String indkey = map.get("indkey");
		// indkey is split on spaces, and the index counts as an expression index when any entry is
		// "0"; e.g. "1 0" gives true and "1 2" gives false.
		String[] indkeys = indkey.split(" ");
		return StringUtil.contains(indkeys, "0");
	}
	/**
	 * 获取迁移所需的信息
	 */
	public Map<String, String> getMgProp() throws SQLException {
		// The definition is always stored; the isFuncIndex key is added, as "TRUE", only for
		// expression indexes and is absent otherwise, so readers must treat a missing key as
		// false.
		Map<String, String> map = new HashMap<String, String>();
        map.put(PropertyEnum.Hhdb.Index.hhdbCreateSql.name(), getIndexDef());
        
        if( isFunIndex() ) {
        	map.put(PropertyEnum.Hhdb.Index.isFuncIndex.name(), "TRUE");
        }
        
		return map;
	}
}
