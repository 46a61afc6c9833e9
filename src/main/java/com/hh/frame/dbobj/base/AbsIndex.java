package com.hh.frame.dbobj.base;

import java.sql.Connection;
import java.sql.SQLException;

/**
   <pre>
 *
 * AbsIndex.java
 * 此类功能为索引相关功能
 * </pre>
 *
 * *************************************************
 *
 */
public abstract class AbsIndex extends AbsCons {
	/**
	 * @param conn
	 * @param tableName
	 * @param keyName
	 */
	public AbsIndex(Connection conn, String tableName, String keyName, boolean isCaseSensitive, boolean defaultUpperCase) {
		// The table and key names are passed through unchanged. getBytes returns long, so sizes
		// above the int range fit.
		super(conn, tableName, keyName, isCaseSensitive, defaultUpperCase);
	}

	/**
	 * 获取所占空间
	 *
	 * @return
	 * @throws SQLException
	 */
	public abstract long getBytes() throws SQLException;

	/**
	 * 获取索引类型
	 *
	 * @return
	 * @throws SQLException
	 */
	public abstract String getType() throws SQLException;

	/**
	 * 是否唯一索引
	 * @return
	 * @throws SQLException
	 */
	public abstract boolean isUnique() throws SQLException;
}
