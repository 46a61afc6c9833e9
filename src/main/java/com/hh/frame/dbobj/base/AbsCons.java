package com.hh.frame.dbobj.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
   <pre>
 *
 * AbsCons.java
 * 此类功能为约束及索引基类
 * </pre>
 *
 * *************************************************
 *
 */
public abstract class AbsCons extends AbsDbObj {
	/* 表名 */
	protected String tableName;

	/**
	 * @param conn
	 * @param tableName
	 * @param keyName
	 */
	public AbsCons(Connection conn, String tableName, String keyName, boolean isCaseSensitive, boolean defaultUpperCase) {
		super(conn, keyName, isCaseSensitive, defaultUpperCase);
		this.tableName = getProperCase(tableName);
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 获取约束所有列名
	 *
	 * @return
	 * @throws SQLException
	 */
	public abstract List<String> getColumnNameList() throws SQLException;
}
