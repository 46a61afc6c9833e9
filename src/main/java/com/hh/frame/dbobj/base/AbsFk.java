package com.hh.frame.dbobj.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

/**
   <pre>
 *
 * AbsFk.java
 * 此类功能为外键操作基类
 * </pre>
 *
 * *************************************************
 *
 */
public abstract class AbsFk extends AbsCons {
	/**
	 * @param conn
	 * @param tableName
	 * @param keyName
	 */
	public AbsFk(Connection conn, String tableName, String keyName, boolean isCaseSensitive, boolean defaultUpperCase) {
		// The table and key names are passed through unchanged; the parent applies the case mode.
		super(conn, tableName, keyName, isCaseSensitive, defaultUpperCase);
	}

	/**
	 * 获取引用的表名
	 *
	 * @return
	 * @throws SQLException
	 */
	public abstract String getRefTabName() throws SQLException;

	/**
	 * 外键引用列名列表
	 * 
	 * @return
	 */
	public abstract Set<String> getRefColNameSet() throws SQLException;
}
