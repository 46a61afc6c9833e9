/*
 * Represents a table's primary key in MySQL. Reading, creating, dropping and existence checks are
 * passed to MysqlConsUtil with ConsTypeEnum.P. The class itself queries
 * information_schema.KEY_COLUMN_USAGE for foreign keys that reference the table. dropCascade uses
 * that lookup to remove those foreign keys before it drops the key.
 */
package com.hh.frame.dbobj.mysql;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsPk;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.mysql.utils.MysqlConsUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MysqlPk extends AbsPk {

	private String schemaName;

	public MysqlPk(Connection conn, String schemaName, String tableName, String keyName, boolean isCaseSensitive) {
		super(conn, tableName, keyName, isCaseSensitive, false);
		this.schemaName = getProperCase(schemaName);
	}

	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * Stores the value as given, without the getProperCase step that the constructor applies.
	 */
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	public List<String> getColumnNameList() throws SQLException {
		return MysqlConsUtil.getColumnNameList(this, schemaName);
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		return MysqlConsUtil.getProp(this, schemaName);
	}

	@Override
	public String getCreateSql() throws SQLException {
		return MysqlConsUtil.getConsCreateSql(this, schemaName, ConsTypeEnum.P);
	}

	@Override
	public void drop() throws SQLException {
		MysqlConsUtil.dropCons(this, schemaName, ConsTypeEnum.P);
	}

	@Override
	public boolean exist() throws SQLException {
		return MysqlConsUtil.consExist(this, schemaName, ConsTypeEnum.P);
	}

	/**
	 * True when any foreign-key column in any schema references this table.
	 */
	@Override
	public boolean beRef() throws SQLException {
		return getBeRefMap().size() > 0;
	}

	/**
	 * Matches on the referenced schema and table only, and returns one row per referencing column
	 * with its constraint, table and column names.
	 */
	@Override
	public List<Map<String, String>> getBeRefMap() throws SQLException {
		String sql = "select CONSTRAINT_NAME,TABLE_NAME,COLUMN_NAME from information_schema.KEY_COLUMN_USAGE  where REFERENCED_TABLE_SCHEMA='%s' and  REFERENCED_TABLE_NAME='%s' ";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransAfterWhere(tableName);
		logSql(sql,schName,tabName);
		return SqlQueryUtil.selectStrMapList(conn,sql,schName,tabName);
	}

	/**
	 * Joins the key lengths from MysqlConsUtil with commas in list order; 10 and 20 give "10,20",
	 * and an empty list gives an empty string.
	 */
	public Map<String, String> getMgProp() throws SQLException {
		Map<String,String> map = new HashMap<>();

		List<String> keyLength = MysqlConsUtil.getKeyLength(this,schemaName);
		StringBuffer sb = new StringBuffer();
		for(int i =0;i<keyLength.size();i++){
			if(i!=keyLength.size()-1){
				sb.append(keyLength.get(i)).append(",");
			}else{
				sb.append(keyLength.get(i));
			}

		}
		map.put("keyLength",sb.toString());
		return map;
	}

	/**
	 * Drops every foreign key that references this table, then the primary key itself; the foreign
	 * keys go first because MySQL refuses to drop an index that a foreign key still needs.
	 */
	public void dropCascade() throws SQLException {
		String sql = "select DISTINCT  CONSTRAINT_NAME,TABLE_SCHEMA,TABLE_NAME from information_schema.KEY_COLUMN_USAGE  where REFERENCED_TABLE_SCHEMA='%s' and  REFERENCED_TABLE_NAME='%s' ";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		String tabName = StringUtil.mysqlSymbolTransAfterWhere(tableName);
		logSql(sql,schName,tabName);
		// DISTINCT yields one row per foreign-key constraint even when the constraint spans
		// several columns, so each DROP FOREIGN KEY is issued once.
		List<Map<String,String>> mapList = SqlQueryUtil.selectStrMapList(conn,sql,schName,tabName);
		List<String> conFkList = new ArrayList<>();
		for(Map<String,String> map : mapList){
			String s = String.format("ALTER TABLE `%s`.`%s` DROP FOREIGN KEY `%s`",StringUtil.mysqlSymbolTransBeforeWhere(map.get("TABLE_SCHEMA")),StringUtil.mysqlSymbolTransBeforeWhere(map.get("TABLE_NAME")),StringUtil.mysqlSymbolTransBeforeWhere(map.get("CONSTRAINT_NAME")));
			conFkList.add(s);
		}
		SqlExeUtil.batchExecute(conn,conFkList);
		drop();
	}
}
