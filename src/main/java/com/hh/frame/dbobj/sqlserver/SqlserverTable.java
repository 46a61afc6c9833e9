/*
 * Inspects, reads and alters one SQL Server table named by schema and table name. Each method
 * builds a catalog or data query and logs it with logSql. It then runs the query on the shared
 * connection through SqlQueryUtil or SqlExeUtil, passing the same arguments in placeholder order.
 * Names placed inside quoted literals go through sqlQuotTrans, and names placed inside
 * double-quoted identifiers go through sqlserverSymbolTransBeforeWhere. The constraint getters
 * share one private query, and getIndexNameSet removes its result from the index list.
 */
package com.hh.frame.dbobj.sqlserver;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsTable;
import com.hh.frame.dbobj.bean.ColDefineBean;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SqlserverTable extends AbsTable {
	private  String schemaName;

	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * Unlike the constructor, the setter stores the value without passing it through
	 * getProperCase.
	 */
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}


	public SqlserverTable(Connection conn,String schemaName, String tableName,boolean isCaseSensitive) {
		super(conn,tableName,isCaseSensitive,true);
		this.schemaName=getProperCase(schemaName);
	}
	@Override
	public long getBytes() throws SQLException {
		// The table is named with its schema, as [schema].[table], so that a same-named table of
		// the default schema is not measured instead.
		String sql="exec sp_spaceused '[%s].[%s]'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName.replace("]", "]]")), StringUtil.sqlQuotTrans(objName.replace("]", "]]")));
		// Doubling ']' keeps a name such as a]b inside its brackets, as [a]]b]. The reserved value
		// of the returned row, for example "72 KB", becomes 72 * 1024 = 73728 bytes.
		Map<String, Object> map=SqlQueryUtil.selectOne(conn, sql, new Object[]{StringUtil.sqlQuotTrans(schemaName.replace("]", "]]")), StringUtil.sqlQuotTrans(objName.replace("]", "]]"))});
		// reserved comes back as text in KB, such as "72 KB".
		return Long.parseLong(map.get("reserved").toString().replace("KB", "").trim()) * 1024;
	}
	@Override
	public long countLineNum() throws SQLException {
		String sql=" select count(1) as count  from  \"%s\".\"%s\"";
		logSql(sql,StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName));
		Map<String, String> map=SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName)});
		// The count comes back as text in the string map and is parsed to a long. It covers all
		// rows, since the query has no filter.
		return Long.parseLong(map.get("count"));
	}
	@Override
	public String getComment() throws SQLException {
		StringBuffer sb = new StringBuffer();
		// Only the MS_Description property with minor_id 0 is read, which is the one attached to
		// the table itself rather than to a column. It is converted to varchar(500) so that it
		// comes back as text.
		sb.append("SELECT convert(varchar(500),se.[value]) as remarks from sysobjects so ");
		sb.append("left join sys.extended_properties se on so.id=se.major_id ");
		sb.append("left join sys.schemas s  ON  s.schema_id=so.uid ");
		sb.append("where type= 'U' and se.minor_id='0' AND se.name='MS_Description'  AND s.name='%s'  and so.name='%s' ");
		logSql(sb.toString(),StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
		Map<String, String> map=SqlQueryUtil.selectOneStrMap(conn, sb.toString(), new Object[]{StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName)});
		return map.get("remarks");
	}

	@Override
	public void drop() throws SQLException {
		String formatSql = " drop table \"%s\".\"%s\" ";
		logSql(formatSql, StringUtil.sqlserverSymbolTransBeforeWhere(schemaName), StringUtil.sqlserverSymbolTransBeforeWhere(objName));
		SqlExeUtil.executeUpdate(conn, formatSql, new Object[] { StringUtil.sqlserverSymbolTransBeforeWhere(schemaName), StringUtil.sqlserverSymbolTransBeforeWhere(objName) });
	}
	@Override
	public void truncate() throws SQLException {
		String formatSql = "truncate table \"%s\".\"%s\"";
		logSql(formatSql, StringUtil.sqlserverSymbolTransBeforeWhere(schemaName), StringUtil.sqlserverSymbolTransBeforeWhere(objName));
		SqlExeUtil.executeUpdate(conn, formatSql, new Object[] { StringUtil.sqlserverSymbolTransBeforeWhere(schemaName), StringUtil.sqlserverSymbolTransBeforeWhere(objName)});
	}
	@Override
	public void dropCascade() throws SQLException {
		// There is no cascading step of its own; a plain DROP TABLE is issued.
		drop();
	}

	@Override
	public boolean exist() throws SQLException {
		// This uses the same join as getProp, and any matching user table makes the result true.
		String sql = "select obj.name from  sysobjects obj left join sys.objects o on obj.name=o.name and obj.id=o.object_id left join sys.schemas s on o.schema_id=s.schema_id WHERE obj.xtype = 'U' AND s.name='%s' AND obj.name='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		int count = SqlQueryUtil.getCountSql(conn, sql,new Object[] {StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName)});
		return count != 0;
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		// select * returns every column of all three joined catalog views for the matched table.
		String sql = "select * from  dbo.sysobjects obj left join sys.objects o on obj.name=o.name and obj.id=o.object_id left join sys.schemas s on o.schema_id=s.schema_id WHERE obj.xtype = 'U' AND s.name='%s' AND obj.name='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql,  new Object[] {StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName)});
	}


	@Override
	public List<List<String>> selectRowStr() throws SQLException {
		String sql = "select * from \"%s\".\"%s\" ";
		logSql(sql, StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName));
		return SqlQueryUtil.selectStrList(conn, sql,  new Object[] {StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName)});
	}
	@Override
	public List<List<Object>> selectRow() throws SQLException {
		// Reads every row with no limit. selectRowStr returns the same rows as strings.
		String sql = "select * from \"%s\".\"%s\" ";
		logSql(sql, StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName));
		return SqlQueryUtil.selectList(conn, sql,new Object[] {StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName)});
	}

	@Override
	public List<List<String>> selectRowStr(long offset, long limit) throws SQLException {
		// row_number is ordered by getdate(), a value equal for every row, so rows are numbered in
		// whatever order the server reads them. The window keeps r in (offset, offset + limit];
		// for example, offset 20 and limit 10 give rows 21 to 30. The outer select * also returns
		// the added column r.
		String sql = "select * from (select *,row_number() over (order by getdate()) as r from \"%s\".\"%s\"  ) t where t.r<=%d and t.r>%d";
		logSql(sql, StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName),offset+limit,offset);
		return SqlQueryUtil.selectStrList(conn, sql, new Object[] { StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName),offset+limit,offset});
	}

	@Override
	public List<List<Object>> selectRow(long offset, long limit) throws SQLException {
		// Uses the same paging as selectRowStr(offset, limit), but returns values as objects
		// instead of strings.
		String sql = "select * from (select *,row_number() over (order by getdate()) as r from \"%s\".\"%s\"  ) t where t.r<=%d and t.r>%d";
		logSql(sql, StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName),offset+limit,offset);
		return SqlQueryUtil.selectList(conn, sql, new Object[] { StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName),offset+limit,offset});
	}

	@Override
	public Set<String> getIndexNameSet() throws SQLException {
		// For a heap table, sys.indexes has a row with a null name, and the loop below skips it.
		String sql = "select b.name  from sys.tables a inner join sys.indexes b on a.object_id=b.object_id inner join sys.schemas s on s.schema_id=a.schema_id where s.name='%s' and a.name='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		List<String> list = SqlQueryUtil.selectOneColumn(conn, sql, new Object[] {StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName)});
		Set<String> set = new HashSet<>();
		for (String name : list) {
			if (name != null) {
				set.add(name);
			}
		}
		Set<String> conSet = getConsNameSet();// 替换索引中的约束
		// Indexes created for primary key and unique constraints share the constraint's name.
		// Removing every constraint name leaves only indexes created on their own.
		for (String str : conSet) {
			set.remove(str);
		}
		return set;
	}

	@Override
	public List<String> getColumnNameList() throws SQLException {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT c.name FROM sys.columns c LEFT JOIN sys.objects o ON c.object_id =o.object_id " );
		sb.append("LEFT JOIN sys.types t ON c.system_type_id=t.system_type_id AND c.user_type_id=t.user_type_id " );
		sb.append("LEFT JOIN sys.schemas s ON s.schema_id = o.schema_id  WHERE s.name='%s' AND o.name='%s' ORDER BY c.column_id");
		logSql(sb.toString(),StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
		// Names are returned in column_id order, which is the table's column order.
		List<Map<String, String>> mapList=SqlQueryUtil.selectStrMapList(conn, sb.toString(),new Object[] {StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName)});
		List<String> nameList=new ArrayList<>();
		for (Map<String, String> map : mapList) {
			nameList.add(map.get("name"));
		}
		return nameList;
	}
	
	
	@Override
	public Set<String> getConsNameSet() throws SQLException {
		return getConsNameSet(null);
	}
	@Override
	public String getPkName() throws SQLException {
		Set<String>set = getConsNameSet("PK");
		if (set.size() == 0) {
			return null;
		}
		// A table has at most one primary key, so the set holds zero or one name.
		return set.iterator().next();
	}
	
	@Override
	public Set<String> getFkNameSet() throws SQLException {
		return getConsNameSet("F");
	}
	@Override
	public Set<String> getUkNameSet() throws SQLException {
		return getConsNameSet("UQ");
	}
	@Override
	public Set<String> getCkNameSet() throws SQLException {
		return getConsNameSet("C");
	}
	public Set<String> getDkNameSet() throws SQLException {
		return getConsNameSet("D");
	}
	
	/**
	 * Constraints are the sysobjects rows whose parent_obj is the table's id, and type is an xtype
	 * code such as PK, F, UQ, C or D. A blank type applies no xtype filter, so every child object
	 * of the table is returned.
	 */
	private Set<String> getConsNameSet(String type) throws SQLException {
		String sql = "select b.name from sysobjects a,sysobjects b,sys.schemas s where a.ID=b.parent_obj and s.schema_id=a.uid and s.name='%s' and a.name='%s'";
		if (StringUtils.isNotBlank(type)) {
			sql += " AND b.xtype='%s'";
		}
		// The type argument is passed even when it is null. The third placeholder exists only
		// when type is not blank.
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName),type);
		List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql, new Object[] {StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName),type});
		Set<String> set = new HashSet<>();
		for (Map<String, String> map : mapList) {
			set.add(map.get("name"));
		}
		return set;
	}

	@Override
	public List<ColDefineBean> getColumnBeanList() throws SQLException {
		return getColumnBeanList(null);
	}

	@Override
	public Map<String,String> getMgProp() throws SQLException {
		// Returns null; tables supply no extra property map here.
		return null;
	}

	/**
	 * Reads column definitions for the whole table, or only for colName when it is not blank.
	 */
	public List<ColDefineBean> getColumnBeanList(String colName) throws SQLException {
		List<ColDefineBean> colDefBeans = new ArrayList<ColDefineBean>();
		StringBuffer sb=new StringBuffer();
		sb.append("SELECT c.name,t.name,c.isnullable,c.prec,c.SCALE,ISNULL(convert(varchar(1000),ep.value), '')  as REMARKS,c.collation  FROM syscolumns c " );
		sb.append("INNER JOIN sys.tables b ON b.object_id=c.id ");
		sb.append("LEFT JOIN sys.types t ON c.xtype = t.system_type_id AND t.user_type_id=c.xusertype ");
		sb.append("LEFT JOIN sys.schemas s ON s.schema_id=b.schema_id ");
		sb.append("LEFT JOIN sys.extended_properties ep ON b.object_id = ep.major_id  AND c.colid=ep.minor_id ");
		sb.append("WHERE  s.name='%s' AND b.name='%s' ");
		if(StringUtils.isNotBlank(colName)){
			sb.append(" and c.name='%s' ");
		}
		sb.append(" order by b.name,c.colid  ");
		// When colName is blank, the third argument is still passed, but the query has only two
		// placeholders.
		logSql(sb.toString(),StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName),StringUtil.sqlQuotTrans(colName));
		List<List<String>> dataList=SqlQueryUtil.selectStrList(conn, sb.toString(),new Object[] {StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName),StringUtil.sqlQuotTrans(colName)});
		// Entries are read from index 1 on, in colid order. Each entry holds, by position: name,
		// type name, isnullable, prec, scale, remarks and collation.
		for (int i = 1;i<dataList.size(); i++) {
			List<String> data= dataList.get(i);
			String columnName = data.get(0);
			String dataType = data.get(1);
			String dataNull = data.get(2);
			String dataPrecision = data.get(3);
			String dataScale = data.get(4);
			String dataComment = data.get(5);
			String collation = data.get(6);
			String define = "";
			// The char and binary families and float take a length. For example, nvarchar with
			// prec 50 gives (50), varbinary with prec -1 gives (max), and decimal with prec 18 and
			// scale 2 gives (18,2). Other types such as int get an empty define.
			if (dataType.contains("char") || dataType.contains("binary") || StringUtils.equalsAnyIgnoreCase(dataType, "float")) {
				// prec is -1 for varchar(max), nvarchar(max) and varbinary(max).
				define = String.format("(%s)", "-1".equals(dataPrecision) ? "max" : dataPrecision);
			} else if(StringUtils.equalsAnyIgnoreCase(dataType, "decimal","numeric")) {
				define = String.format("(%s,%s)", dataPrecision, dataScale);
			}
			ColDefineBean colDefineBean = new ColDefineBean();
			colDefineBean.setComment(dataComment);
			colDefineBean.setName(columnName);
			colDefineBean.setType(dataType);
			colDefineBean.setDefine(define);
			// An isnullable value of 0 maps to NO, and any other value maps to YES.
			colDefineBean.addProp("isNull",dataNull.equalsIgnoreCase("0") ? "NO" : "YES");
			if(collation!=null){
				colDefineBean.addProp("collation",collation);
			}
			colDefBeans.add(colDefineBean);
		}
		return colDefBeans;
	}
	// Builds a select column list in which sql_variant columns are converted to varchar
	private String transSqlVariant() throws SQLException{
		String sql="select ";
		StringBuffer sb=new StringBuffer();
		sb.append("SELECT c.name AS colName,t.name AS typeName FROM sys.columns c LEFT JOIN sys.objects o ON c.object_id =o.object_id " );
		sb.append("LEFT JOIN sys.types t ON c.system_type_id=t.system_type_id AND c.user_type_id=t.user_type_id " );
		sb.append("LEFT JOIN sys.schemas s ON s.schema_id = o.schema_id  WHERE s.name='%s' AND o.name='%s' ORDER BY c.column_id ");
		logSql(sb.toString(),StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
		List<Map<String, String>> list=SqlQueryUtil.selectStrMapList(conn, sb.toString(),new Object[] {StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName)});
		// Plain columns are added by name, and sql_variant columns are converted to varchar(1000)
		// under their own name as alias. For example, columns id int and v sql_variant give
		// "select id,convert(varchar(1000),v)  AS v," with a comma after the last column.
		for (Map<String, String> map:list) {
			if(!map.get("typeName").equalsIgnoreCase("sql_variant")){
				sql+=map.get("colName")+",";
			}else{
				sql+="convert(varchar(1000),"+map.get("colName")+")  AS "+map.get("colName")+",";
			}
		}
		return sql;
	}


}
