/*
 * Reads and changes one MySQL table, named by objName from the base class, inside the schema kept
 * here, using the base class's connection. Names are prepared in two ways.
 * mysqlSymbolTransBeforeWhere is used where a name goes inside backticks as an identifier in
 * statements that act on the table itself: count, select, drop and truncate.
 * mysqlSymbolTransAfterWhere is used where a name goes inside quoted literals in
 * information_schema lookups. Each method logs its statement with logSql, using the same arguments
 * it then runs with. getCreateSql builds on getColumnBeanList, and getIndexNameSet calls
 * getConsNameSet, so each of those pairs sees the same catalogue data.
 */
package com.hh.frame.dbobj.mysql;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsTable;
import com.hh.frame.dbobj.bean.ColDefineBean;
import com.hh.frame.dbobj.util.StringUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * mysql表操作类
 * @see AbsTable
 *
 */
public class MysqlTable extends AbsTable{
	
	/**
	 * 库名
	 */
	private String schemaName;
	
	  /**
	   * 创建表对象
	   * @param conn  数据库链接
	   * @param schemaName 数据库名称
	   * @param tableName 表名称
	   */
	public MysqlTable(Connection conn,String schemaName ,String tableName) {
		// The three-argument form treats names as not case sensitive.
		this(conn,schemaName,tableName,false);
	}
	
	/**
	 * 创建表对象
	 * @param conn  数据库链接
	 * @param schemaName 数据库名称
	 * @param tableName 表名称
	 * @param isCaseSensitive 是否区分大小写
	 */
	public MysqlTable(Connection conn,String schemaName,String tableName,boolean isCaseSensitive) {
		super(conn,tableName,isCaseSensitive, false);
		// The name is stored after getProperCase, and both escaping helpers read this field later.
		this.schemaName = getProperCase(schemaName);	
	}
	
	@Override
	public long countLineNum() throws SQLException {        
        // count(*) gives an exact count, and an empty table gives 0. The alias must stay
        // table_rows because the value is read below by that key.
        String sql = "select count(*) as table_rows from `%s`.`%s`";
        String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
		logSql(sql, schName,tabName);
		Map<String, Object> map = SqlQueryUtil.selectOne(conn, sql, schName,tabName);
		return (Long) map.get("table_rows");
	}


	@Override
	public String getComment() throws SQLException {
		// The schema and table names both go into quoted literals here, so the AfterWhere escaping
		// is used rather than the backtick form.
		String sql = "select TABLE_COMMENT from information_schema.`TABLES` where TABLE_SCHEMA='%s'  and TABLE_NAME='%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String tabName =  StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,tabName);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql,schName,tabName);
		return map.get("TABLE_COMMENT");
	}

	@Override
	public void drop() throws SQLException {
		// There is no IF EXISTS here, so MySQL rejects dropping a missing table and the
		// SQLException reaches the caller; dropCascade uses IF EXISTS instead.
		String sql = "drop table `%s`.`%s` ";
		String schName =  StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
		String tabName =  StringUtil.mysqlSymbolTransBeforeWhere(objName);
		logSql(sql, schName,tabName);
		SqlExeUtil.executeUpdate(conn, sql, schName,tabName);
	}

	@Override
	public void truncate() throws SQLException {
		// Truncate removes all rows but keeps the table definition, unlike drop.
		String sql = "truncate table `%s`.`%s` ";
		String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
		logSql(sql, schName,tabName);
		SqlExeUtil.executeUpdate(conn, sql, schName,tabName);
	}

	@Override
	public boolean exist() throws SQLException {
		String sql = "select * from information_schema.`TABLES` where TABLE_SCHEMA='%s' and TABLE_NAME = '%s'";
		// 考虑到转义符
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		// 考虑到转义符
		String tabName =  StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,tabName);
		int count = SqlQueryUtil.getCountSql(conn, sql,schName,tabName);
		// Any matching row counts. information_schema.TABLES also lists views and no table_type
		// filter is applied, so a view with this name also returns true.
		return count > 0;
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		// The LEFT JOIN to COLLATIONS adds the character set of the table's collation. A table
		// with no matching collation row still comes back, with that column null.
		String sql = " select t.*,c.CHARACTER_SET_NAME from information_schema.`TABLES`  t LEFT JOIN  information_schema.COLLATIONS c on t.TABLE_COLLATION = c.COLLATION_NAME  where TABLE_SCHEMA='%s' and TABLE_NAME='%s'";
		// 考虑到转义符
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		// 考虑到转义符
		String tabName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,tabName);
		return SqlQueryUtil.selectOneStrMap(conn, sql,schName,tabName);
	}
	
	@Override
	public void dropCascade() throws SQLException {
        List<String> list = new ArrayList<String>();
        
        String schName =  StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
        String tabName =  StringUtil.mysqlSymbolTransBeforeWhere(objName);
        // Foreign key checks are switched off so that a table referenced by other tables can still
        // be dropped, then switched back on. All three statements run as one batch on the same
        // connection, because a plain SET applies to the current session only.
        String sql1 = "SET FOREIGN_KEY_CHECKS = 0";
        // This statement is formatted directly, so it is complete before logging. IF EXISTS lets a
        // missing table pass without an error.
        String sql2 = String.format("drop table IF EXISTS  `%s`.`%s` ", schName,tabName);
        String sql3 = "SET FOREIGN_KEY_CHECKS = 1";
        // These statements have no placeholders, so the empty argument is ignored when logSql
        // formats them.
        logSql(sql1, "");
        list.add(sql1);
        logSql(sql2, "");
        list.add(sql2);
        logSql(sql3, "");
        list.add(sql3);
        SqlExeUtil.batchExecute(conn, list);
	}

	@Override
	public List<List<String>> selectRowStr() throws SQLException {
		// Reads every row with no limit. selectRowStr returns the values as strings, while
		// selectRow returns them as objects.
		String sql = "select * from `%s`.`%s`";
		String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
		logSql(sql, schName,tabName);
		return SqlQueryUtil.selectStrList(conn, sql, schName,tabName);
	}

	@Override
	public List<List<Object>> selectRow() throws SQLException {
		String sql = "select * from `%s`.`%s`";
		String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
		logSql(sql, schName,tabName);
		return SqlQueryUtil.selectList(conn, sql, schName,tabName);
	}

	@Override
	public List<List<String>> selectRowStr(long offset, long limit) throws SQLException {
		// mysql的limit语法为 limit 偏移量, 行数
		String sql = "select * from `%s`.`%s` limit %d , %d";
		String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
		// The offset and limit fill the two %d slots. For example, an offset of 20 and a limit of
		// 10 give "limit 20 , 10", which is rows 21 to 30.
		logSql(sql, schName,tabName,offset,limit);
		return SqlQueryUtil.selectStrList(conn, sql, schName,tabName,offset,limit);
	}

	@Override
	public List<List<Object>> selectRow(long offset, long limit) throws SQLException {
		// mysql的limit语法为 limit 偏移量, 行数
		String sql = "select * from `%s`.`%s` limit %d , %d";
		String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
		// This is the same paging as the string form, but the row values are returned as objects.
		logSql(sql, schName,tabName,offset,limit);
		return SqlQueryUtil.selectList(conn, sql, schName,tabName,offset,limit);
	}

	@Override
	public long getBytes() throws SQLException {
		String sql = "select sum(DATA_LENGTH)+sum(INDEX_LENGTH) as bytes from information_schema.`TABLES` where table_schema='%s' AND table_name='%s' ";
		// 考虑到转义符
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		// 考虑到转义符
		String tabName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,tabName);
		Map<String, Object> map = SqlQueryUtil.selectOne(conn, sql, schName,tabName);
		// SUM yields a DECIMAL, so the value arrives as a BigDecimal. Example: a DATA_LENGTH of
		// 16384 plus an INDEX_LENGTH of 16384 gives 32768. A view or a missing table gives null, so 0.
		return map.get("bytes") == null ? 0 : ((BigDecimal)map.get("bytes")).longValue();
	}

	@Override
	public Set<String> getIndexNameSet() throws SQLException {
		// A HashSet is used, so duplicate names collapse and no order is kept.
		Set<String> set = new HashSet<String>();
		String sql = "select DISTINCT INDEX_NAME from information_schema.STATISTICS where TABLE_SCHEMA='%s' and table_name='%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,tabName);
		List<String> list = SqlQueryUtil.selectOneColumn(conn, sql, schName,tabName);
		for (String name : list) {
			// Null index names are skipped.
			if (name != null) {
				set.add(name);
			}
		}
		// 去掉约束对应的索引
		Set<String> conSet = getConsNameSet();
		// For example, index names {PRIMARY, uk_code, idx_name} with constraint names {PRIMARY,
		// uk_code} leave {idx_name}. Only indexes that share no name with a constraint remain.
		for (String str : conSet) {
			set.remove(str);
		}
		return set;
	}
	
	@Override
	public List<String> getColumnNameList() throws SQLException {
		List<String> list = new ArrayList<String>();
		// ORDER BY ORDINAL_POSITION returns the names in the table's column order.
		String sql = "SELECT COLUMN_NAME from information_schema.`COLUMNS` where  TABLE_SCHEMA='%s' AND TABLE_NAME ='%s' ORDER BY ORDINAL_POSITION";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,tabName);
		List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql, schName,tabName);
		for (Map<String, String> map : mapList) {
			// 字段名COLUMN_NAME可能含有转义字符,请注意处理
			String columnName = map.get("COLUMN_NAME");
			list.add(columnName);
		}
		return  list;
	}
	
	@Override
	public Set<String> getConsNameSet() throws SQLException {
		// Every constraint type on the table is included: primary, unique and foreign keys alike.
		// getIndexNameSet relies on this set to strip out their indexes.
		Set<String> set = new HashSet<String>();
		String sql = "SELECT DISTINCT CONSTRAINT_NAME FROM information_schema.`TABLE_CONSTRAINTS` where CONSTRAINT_SCHEMA='%s' AND TABLE_NAME='%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,tabName);
		List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql, schName,tabName);
		for (Map<String, String> map : mapList) {
			// CONSTRAINT_NAME可能含有转义字符,请注意处理
			String constraintName = map.get("CONSTRAINT_NAME");
			set.add(constraintName);
		}
		return set;
	}

	@Override
	public String getPkName() throws SQLException {
		// MySQL always names a primary key constraint PRIMARY, so when the table has a primary key
		// this returns that name.
		String sql = "SELECT  CONSTRAINT_NAME FROM information_schema.`TABLE_CONSTRAINTS` WHERE CONSTRAINT_SCHEMA='%s' AND TABLE_NAME='%s' and CONSTRAINT_TYPE = 'PRIMARY KEY'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,tabName);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, schName,tabName);
		return map.get("CONSTRAINT_NAME");
	}
	
	

	@Override
	public Set<String> getFkNameSet() throws SQLException {
		Set<String> set = new HashSet<String>();
		String sql = "SELECT  CONSTRAINT_NAME FROM information_schema.`TABLE_CONSTRAINTS`  WHERE   CONSTRAINT_SCHEMA='%s' AND TABLE_NAME='%s' and CONSTRAINT_TYPE = 'FOREIGN KEY'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,tabName);
		List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql, schName,tabName);
		for (Map<String, String> map : mapList) {
			// CONSTRAINT_NAME可能含有转义字符,请注意处理
			set.add(map.get("CONSTRAINT_NAME"));
		}
		return set;
	}
	

	@Override
	public Set<String> getUkNameSet() throws SQLException {
		Set<String> set = new HashSet<String>();
		String sql = "SELECT  CONSTRAINT_NAME FROM information_schema.`TABLE_CONSTRAINTS` WHERE  CONSTRAINT_SCHEMA='%s' AND TABLE_NAME='%s' and CONSTRAINT_TYPE ='UNIQUE'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,tabName);
		List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql, schName,tabName);
		for (Map<String, String> map : mapList) {
			// CONSTRAINT_NAME可能含有转义字符,请注意处理
			set.add(map.get("CONSTRAINT_NAME"));
		}
		return set;
	}

	/**
	 * This returns null rather than an empty set, so callers must check for null before iterating.
	 */
	@Override
	public Set<String> getCkNameSet() throws SQLException {
		// 不支持Check约束
		return null;
	}

	@Override
	public List<ColDefineBean> getColumnBeanList() throws SQLException {
		List<ColDefineBean> list = new ArrayList<ColDefineBean>();
		String sql = "select COLUMN_NAME,DATA_TYPE,COLUMN_TYPE,COLUMN_DEFAULT,EXTRA,COLUMN_COMMENT,IS_NULLABLE,CHARACTER_SET_NAME,COLLATION_NAME,CHARACTER_SET_NAME,COLLATION_NAME from information_schema.`COLUMNS` where TABLE_SCHEMA='%s' AND table_name='%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,tabName);
		List<Map<String, String>> allProp = SqlQueryUtil.selectStrMapList(conn, sql, schName,tabName);
		for (Map<String, String> map : allProp) {
			ColDefineBean colDefineBean = new ColDefineBean();

			String dataType = map.get("DATA_TYPE");
			String columnType = map.get("COLUMN_TYPE");
			String columnDefault = map.get("COLUMN_DEFAULT");
			// The define value is the part of COLUMN_TYPE that follows the base type. For
			// DATA_TYPE int with COLUMN_TYPE "int(11) unsigned" it is "(11) unsigned". For varchar
			// with "varchar(64)" it is "(64)". For date with "date" it is empty. This requires
			// COLUMN_TYPE to start with DATA_TYPE.
			String define = columnType.substring(dataType.length());
			String comment = map.get("COLUMN_COMMENT");
			String characterSetName = map.get("CHARACTER_SET_NAME");
			String collationName = map.get("COLLATION_NAME");	
			// IS_NULLABLE is stored exactly as information_schema gives it.
			colDefineBean.addProp("isNull", map.get("IS_NULLABLE"));
			// The character set and collation are added only when the column has them, so columns
			// without them, such as numeric ones, carry no such props.
			if (characterSetName != null) {
				colDefineBean.addProp("characterSetName", characterSetName);
			}
			if (collationName != null) {
				colDefineBean.addProp("collationName", collationName);
			}
			// 字段名COLUMN_NAME可能含有转义字符,请注意处理
			colDefineBean.setName(map.get("COLUMN_NAME"));
			colDefineBean.setType(dataType);
			// 注意mysql的数据类型定义可能有括号的形式，此处未处理
			colDefineBean.setDefine(define);
			colDefineBean.setDefValue(columnDefault);
			colDefineBean.setComment(comment);
			// EXTRA is kept as a raw prop, for example a value such as auto_increment.
			colDefineBean.addProp("extra", map.get("EXTRA"));
			list.add(colDefineBean);
		}
		return list;
	}

	@Override
	public String getCreateSql() throws SQLException {
		// The output holds only column names, types and defaults. The table name is not
		// schema-qualified.
		StringBuffer sb = new StringBuffer();
		// 转义符拼接
		String tabName = StringUtil.mysqlSymbolTransBeforeWhere(objName);
		// Only the table name goes inside backticks. getColumnBeanList supplies the columns.
		sb.append(String.format("create table `%s` ( \n", tabName));
		List<ColDefineBean> list =  getColumnBeanList();
		for (int i = 0; i < list.size(); i++) {
			ColDefineBean colBean = list.get(i);
			// Each column becomes a tab, the backticked name, then the type joined to its define.
			// For example, int and "(11)" give "\t`id` int(11) ".
			sb.append(String.format("\t`%s` %s ", StringUtil.mysqlSymbolTransBeforeWhere(colBean.getName()), colBean.getType() + colBean.getDefine()));
			// A null, empty or whitespace-only default is left out. Any other default is appended
			// as stored, without extra quoting.
			if (StringUtils.isNotBlank(colBean.getDefValue())) {
				sb.append(String.format(" default %s", colBean.getDefValue()));
			}
			// A comma and newline follow every column except the last, which ends with only a
			// newline before the closing parenthesis. For example, two columns give "...,\n" and
			// then "...\n)".
			if (i != list.size()-1) {
				sb.append(",\n");
			}else {
				sb.append("\n");
			}
		}		
		sb.append(")");
		return sb.toString();
	}

	@Override
	public Map<String, String> getMgProp() throws SQLException {
		// This is a narrower read than getProp: only the engine, auto_increment, collation, create
		// options and character set.
		String sql = "select t.engine,t.auto_increment,t.table_collation,t.create_options,c.character_set_name from information_schema.`TABLES`  t LEFT JOIN  information_schema.COLLATIONS c on t.TABLE_COLLATION = c.COLLATION_NAME  where TABLE_SCHEMA='%s' and TABLE_NAME='%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransAfterWhere(objName);
		logSql(sql, schName,tabName);
		return SqlQueryUtil.selectOneStrMap(conn, sql, schName,tabName);
	}

}
