package com.hh.frame.dbobj.base;

import java.sql.Connection;
import java.sql.SQLException;

/**
   <pre>
 *
 * AbsCk.java
 * 此类功能为检查检查约束基类
 * </pre>
 *
 * *************************************************
 *
 */
public abstract class AbsCk extends AbsCons {
	/**
	 * @param conn
	 * @param tableName
	 * @param keyName
	 */
	public AbsCk(Connection conn, String tableName, String keyName, boolean isCaseSensitive,
			boolean defaultUpperCase) {
		// The table and key names go to the parent unchanged, and the parent applies the case
		// mode.
		super(conn, tableName, keyName, isCaseSensitive, defaultUpperCase);
	}

	/**
	 * 获取检查约束
	 *
	 * @return
	 * @throws SQLException
	 */
	public abstract String getCheckRule() throws SQLException;
}
