/*
 * Reads and changes one table in one schema through catalog views whose names are built from
 * prefix, such as prefix + "_tables", "_class", "_constraint", "_indexes" and "_trigger", plus
 * information_schema.columns. Each method builds a format string, logs it with logSql, and hands
 * the same arguments to SqlQueryUtil or SqlExeUtil. Values placed inside single-quoted literals go
 * through StringUtil.sqlQuotTrans, while schema and table names used as identifiers go through
 * quoteIdent. Lookups that match on relnamespace first resolve the schema oid with GetOidUtil.
 * getCreateSql chains getColumnBeanList, which reads HHdbColumn, and getOwner to build a full
 * script.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.ListUtil;
import com.hh.frame.dbobj.base.AbsTable;
import com.hh.frame.dbobj.bean.ColDefineBean;
import com.hh.frame.dbobj.hhdb.utils.GetOidUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class HHdbTable extends AbsTable{
	// 模式名称
	private String schemaName;
	
	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}


	/**
	 * Catalog name prefix; the constructor overwrites this default, and with "hh" the tables view
	 * is read as hh_tables and the class catalog as hh_class.
	 */
	public String prefix = "hh";

	/**
	 * Wraps a name in double quotes and doubles any quote inside it, so a"b becomes "a""b"; a null
	 * name becomes the quoted word null because of String.valueOf.
	 */
	private static String quoteIdent(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	public HHdbTable(Connection conn, String schemaName,
			String tableName, boolean isCaseSensitive,String prefix) {
		super(conn, tableName, isCaseSensitive,false);
		this.schemaName = getProperCase(schemaName);
		this.prefix=prefix;
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		// Joins the prefix_tables row for this schema and table to prefix_class and
		// prefix_namespace so the table's oid and its class comment come back in the same single
		// row; the map keys are the Chinese aliases, not the catalog column names.
		String sql = "select A.*,B." + "oid" + " "
				+ "表ID" + ",cast(obj_description(B.oid,'"+prefix+"_class') as varchar) as "
				+ "注释"
				+ " from "
				+ "(select schemaname "
				+ "模式名称"
				+ ",tablename "
				+ "表名称"
				+ ",tableowner "
				+ "所有者"
				+ ",tablespace "
				+ "表空间 "
				+ ",hasindexes "
				+ "存在索引"
				+ ",hasrules "
				+ "存在规则"
				+ ",hastriggers "
				+ "存在触发器 "
				+ " from "
				+ prefix+ "_tables "
				+ " where schemaname='%s' and tablename='%s'"
				+ ") A," + prefix+ "_class B," + prefix+ "_namespace N where A."
				+ "表名称" + "=B." + "relname and B.relnamespace=N.oid and N.nspname=A.模式名称";
		// The schema name fills the first '%s' literal and the table name the second, in the same
		// order as in the argument array.
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql,
				new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName) });
	}
	
	public String getOwner() throws SQLException {
		String sql = "select tableowner from "+ prefix+ "_tables where schemaname='%s' and tablename='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql,
				new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName) });
		// A missing row gives an empty string rather than null, so callers such as getCreateSql
		// can append the result directly.
		if(map!=null&&map.size()>0){
			return map.get("tableowner");
		}
		return "";
	}	


	@Override
	public long countLineNum() throws SQLException {
		String sql = " select *" +
				"  from " +
				" %s.%s";
		logSql(sql, schemaName, objName);
		// Unlike the catalog lookups, the names go in here as quoted identifiers, so the case and
		// any special characters of the stored names are kept.
		return SqlQueryUtil.getLongCountSql(conn, sql,
				new Object[] { quoteIdent(schemaName), quoteIdent(objName) });
	}



	@Override
	public String getComment() throws SQLException {
		// 获取模式名称对应的oid
		String schemaOid = GetOidUtil.getSchemaOid(conn, schemaName, isCaseSensitive,prefix);
		
		// If the schema oid can't be resolved the comment query is skipped; both that case and a
		// missing class row return an empty string.
		if (schemaOid !=null) {
			// 通过表名称和模式名称oid获取comment
			String sql = "select obj_description(oid,'"+prefix+"_class') as comment from "+ prefix+ "_class c  where relname='%s'and relnamespace='%s'";
			logSql(sql, StringUtil.sqlQuotTrans(objName),schemaOid);
			
			Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql,
					new Object[] { StringUtil.sqlQuotTrans(objName),schemaOid });
			
			if (map != null && map.size() > 0) {
				return map.get("comment");
			}
		}
		return "";
	}

	@Override
	public void drop() throws SQLException {
		String formatSql = " drop table %s.%s ";
		logSql(formatSql, schemaName, objName);
		SqlExeUtil.executeUpdate(conn, formatSql, new Object[] { quoteIdent(schemaName), quoteIdent(objName) });
	}

	@Override
	public void truncate() throws SQLException {
		String formatSql = "truncate table %s.%s";
		logSql(formatSql, schemaName, objName);
		SqlExeUtil.executeUpdate(conn, formatSql, new Object[] { quoteIdent(schemaName), quoteIdent(objName) });
	}

	@Override
	public boolean exist() throws SQLException {
		String sql = "select tablename from "+ prefix+ "_tables where schemaname='%s' and tablename='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		// Existence is decided only by a row in prefix_tables with exactly this schema and table
		// name.
		return SqlQueryUtil.existData(conn, sql,
				new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName) });
	}

	@Override
	public void dropCascade() throws SQLException {
		// Cascade also drops objects that depend on the table, which the plain drop above would
		// refuse to do.
		String formatSql = " drop table %s.%s cascade ";
		logSql(formatSql, schemaName, objName);
		SqlExeUtil.executeUpdate(conn, formatSql, new Object[] { quoteIdent(schemaName), quoteIdent(objName) });
	}

	@Override
	public List<List<String>> selectRowStr() throws SQLException {
		String formatSql = "select * from %s.%s";
		logSql(formatSql, schemaName, objName);
		// The whole table is read with no limit; the overloads below page through it with limit
		// and offset.
		return SqlQueryUtil.selectStrList(conn, formatSql, new Object[] { quoteIdent(schemaName), quoteIdent(objName) });
	}

	@Override
	public List<List<Object>> selectRow() throws SQLException {
		String formatSql = "select * from %s.%s";
		logSql(formatSql, schemaName, objName);
		return SqlQueryUtil.selectList(conn, formatSql, new Object[] { quoteIdent(schemaName), quoteIdent(objName) });
	}

	@Override
	public List<List<String>> selectRowStr(long offset, long limit)
			throws SQLException {
		// The placeholders take limit before offset, matching the argument order; with offset 40
		// and limit 20 the statement ends "limit 20 offset 40".
		String formatSql = "select * from %s.%s limit %d offset %d";
		logSql(formatSql, schemaName, objName);
		return SqlQueryUtil.selectStrList(conn, formatSql, new Object[] { quoteIdent(schemaName), quoteIdent(objName),
				limit, offset });
	}

	@Override
	public List<List<Object>> selectRow(long offset, long limit)
			throws SQLException {
		String formatSql = "select * from %s.%s limit %d offset %d";
		logSql(formatSql, schemaName, objName);
		return SqlQueryUtil.selectList(conn, formatSql, new Object[] { quoteIdent(schemaName), quoteIdent(objName), limit,
				offset });
	}

	@Override
	public long getBytes() throws SQLException {
		// The two names are quoted as identifiers and then placed inside one string literal, so
		// schema s and table t give the size call the argument '"s"."t"'.
		String sql = "select "+ prefix+ "_relation_size('%s.%s') as size";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		Map<String, Object> map = SqlQueryUtil.selectOne(conn, sql,
				new Object[] { quoteIdent(StringUtil.sqlQuotTrans(schemaName)),  quoteIdent(StringUtil.sqlQuotTrans(objName)) });
		return (Long) map.get("size");
	}

	public String getOid() throws SQLException {
		String schemaOid = GetOidUtil.getSchemaOid(conn, schemaName, isCaseSensitive,prefix);
		
		// Returns null when no class row matches; getTriggerNameSet passes that value straight on
		// as the tgrelid to look up.
		String sql="select oid from "+ prefix+ "_class where relname='%s' and  relnamespace='%s' ";
		logSql(sql, objName,schemaOid);
		
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql,
				new Object[] { StringUtil.sqlQuotTrans(objName), schemaOid });
		if(map!=null&&map.size()>0){
			return map.get("oid");
		}
		return null;
	}

	@Override
	public List<String> getColumnNameList() throws SQLException {
		// No ORDER BY is given, so the names come back in the order the query returns them.
		String sql = "select column_name from information_schema.columns  where TABLE_SCHEMA='%s' and table_name='%s' ";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		
		List<Map<String,String>> mapList=SqlQueryUtil.selectStrMapList(
				conn, sql, new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName)});
		
		List<String> nameList=new ArrayList<String>();
		for (Map<String, String> map : mapList) {
			nameList.add(map.get("column_name"));
		}
		return nameList;
	}

	@Override
	public String getPkName() throws SQLException {
		// Only the first name from the "p" set is used, since a table has at most one primary key;
		// an empty set gives null.
		Set<String> set=getConsNameSet("p");
		if(set.size()==0){
			return null;
		}else{
			return set.iterator().next();
		}
	}

	@Override
	public Set<String> getFkNameSet() throws SQLException {
		return getConsNameSet("f");
	}

	@Override
	public Set<String> getUkNameSet() throws SQLException {
		return getConsNameSet("u");
	}

	@Override
	public Set<String> getCkNameSet() throws SQLException {
		return getConsNameSet("c");
	}

	public Set<String> getXkNameSet() throws SQLException {
		return getConsNameSet("x");
	}

	@Override
	public Set<String> getConsNameSet() throws SQLException {
		// A null type leaves out the contype filter, so every constraint on the table is listed.
		return getConsNameSet(null);
	}

	private Set<String> getConsNameSet(String type) throws SQLException {
		String schemaOid = GetOidUtil.getSchemaOid(conn, schemaName, isCaseSensitive,prefix);

		String sql="select cons.conname"+
				" as ck_name" +
				" from  "+ prefix+ "_constraint  cons " +
				" inner join "+ prefix+ "_class  c" +
				" on cons.conrelid = c.oid " +
				" where c.relnamespace='%s'" +
				" and c.relname = '%s'";
		
		// The contype clause is added only for a non-empty type; the type is still passed as a
		// third argument, but the SQL then has only two placeholders.
		if(type!=null&&!"".equals(type)){
			sql+=" and  cons.contype='%s' ";
		}
		logSql(sql, schemaOid, StringUtil.sqlQuotTrans(objName),type);
		
		List<String> consNames=SqlQueryUtil.selectOneColumn(
				conn, sql, new Object[]{schemaOid,StringUtil.sqlQuotTrans(objName),type});
		
		// Turning the list into a set drops any duplicate names.
		return ListUtil.toSet(consNames);
	}

	@Override
	public Set<String> getIndexNameSet() throws SQLException {
		String sql="select indexname from "+ prefix+ "_indexes where schemaname='%s' and tablename='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		List<String> indexnames=SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName)});
		Set<String> set=ListUtil.toSet(indexnames);
		
		// 排除约束对应的索引
		Set<String> conSet = getConsNameSet();
		// Any index whose name equals one of the table's constraint names is removed, so indexes
		// named after a constraint are not listed as plain indexes.
		for (String str : conSet) {
			set.remove(str);
		}
		
		return set;
	}

	/**
	 * Triggers are looked up by the table's oid, so this needs getOid to resolve the table within
	 * its schema. Internal triggers (those behind foreign keys) are left out.
	 */
	public Set<String> getTriggerNameSet() throws SQLException {
		String oid = getOid();
		String sql = "select tgname from "+ prefix+ "_trigger where tgrelid='%s' and tgisinternal='f'";
		logSql(sql, oid);
		List<String> triggerList = SqlQueryUtil.selectOneColumn(conn, sql,
				new Object[] { oid });

		return ListUtil.toSet(triggerList);
	}
	

	@Override
	public Map<String, String> getMgProp() throws SQLException {
		return null;
	}

	/**
	 * Fills one bean per column. An is_nullable value of "NO" becomes the "end" prop "NOT NULL". A
	 * length of 20 becomes the define "(20)", a numeric precision 10 and scale 2 give "(10,2)", and
	 * a blank length gives "".
	 */
	@Override
	public List<ColDefineBean> getColumnBeanList() throws SQLException {
		// The column helper is built with a null column name and the same prefix; the rows from
		// its getAllProp supply every field mapped below.
		HHdbColumn column =new  HHdbColumn(conn, schemaName, objName,null, isCaseSensitive,prefix);
		column.prefix=prefix;
		List<ColDefineBean> list=new ArrayList<ColDefineBean>();
		List<Map<String,String>> allProp =column.getAllProp();
		for (Map<String, String> map : allProp) {
			ColDefineBean colDefineBean = new ColDefineBean();
			colDefineBean.setName(map.get("column_name"));
			colDefineBean.setType(map.get("udt_name"));
			colDefineBean.setDefValue(map.get("column_default"));
			colDefineBean.setComment(map.get("comment"));
			if("NO".equals( map.get("is_nullable"))){
				colDefineBean.addProp("end", "NOT NULL");
			}
			String define=map.get("长度");
			// A numeric type whose precision is blank keeps the plain length value instead of a
			// precision and scale pair.
			if("numeric".equals(map.get("udt_name"))&&StringUtils.isNotBlank(map.get("numeric_precision"))){
				define = map.get("numeric_precision")+","+map.get("numeric_scale");
			}
			if(StringUtils.isBlank(define)){
				colDefineBean.setDefine("");
			}else{
				define = String.format("(%s)", define);
				colDefineBean.setDefine(define);
				
			}
			list.add(colDefineBean);
		}
		return list;
	}

	/**
	 * Each column line is " name type notnull default," and empty parts leave extra spaces. A
	 * column comment follows the table as a COMMENT ON COLUMN statement. Schema and table are
	 * double-quoted, but column names and types are written as read.
	 */
	@Override
	public String getCreateSql() throws SQLException {
		StringBuffer sb=new StringBuffer();
		StringBuffer comments=new StringBuffer();
		// The drop line is written as a SQL comment and uses the bare table name without the
		// schema.
		sb.append("-- DROP TABLE "+objName+";\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("CREATE TABLE "+"\""+schemaName+"\"."+ "\"" + objName +"\"" + "(\n");
		//循环 建表字段
		List<ColDefineBean> columnBeanList = getColumnBeanList();
		for (ColDefineBean colDefineBean : columnBeanList) {
			String def="";
			String notnull="";
			String desc="";
			if(colDefineBean.getDefValue()!=null&&!"".equals(colDefineBean.getDefValue())){
				def=" DEFAULT "+colDefineBean.getDefValue();
			}
			
			if("NOT NULL".equals(colDefineBean.getProp().get("end"))){
				notnull="NOT NULL";
			}
			// The comment text sits inside a single-quoted literal, hence sqlQuotTrans; these
			// statements are collected separately and appended after the ALTER TABLE.
			if(colDefineBean.getComment()!=null&&!"".equals(colDefineBean.getComment())){
				desc=colDefineBean.getComment();
				comments.append(String.format("COMMENT ON COLUMN \"%s\".\"%s\".%s IS '%s';\n", schemaName, objName,
						colDefineBean.getName(), StringUtil.sqlQuotTrans(desc)));
			}
			String type = colDefineBean.getType();
			if(colDefineBean.getDefine()!=null&&!"".equals(colDefineBean.getDefine())){
				type =type+ colDefineBean.getDefine() ;
			}
			sb.append(String.format(" %s %s %s %s,\n", colDefineBean.getName(),type,notnull,def));
		}
		
		// Removes only the comma after the last column line; with lines " id int4 NOT NULL ,\n"
		// and " name varchar(20)  ,\n" just the second comma goes, and with no columns nothing is
		// removed.
		if(sb.indexOf(",")>0){
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		
		sb.append(");\n");
		// The owner comes from a separate getOwner query run after the column list has been built.
		sb.append(String.format("ALTER TABLE \"%s\".\"%s\"  OWNER TO %s;\n\n", schemaName,objName,getOwner()));
		sb.append(comments);
		return sb.toString();
	}
	
}
