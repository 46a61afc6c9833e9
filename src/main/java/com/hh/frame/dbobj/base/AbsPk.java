package com.hh.frame.dbobj.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
   <pre>
 *
 * AbsPk.java 主键相关基类
 * </pre>
 *
 * *************************************************
 *
 */
public abstract class AbsPk extends AbsCons {
	/**
	 * @param conn
	 * @param tableName
	 * @param keyName
	 */
	public AbsPk(Connection conn, String tableName, String keyName, boolean isCaseSensitive, boolean defaultUpperCase) {
		// The table and key names are passed through unchanged. The parent applies the case mode.
		super(conn, tableName, keyName, isCaseSensitive, defaultUpperCase);
	}

	/**
	 * 判断是否 被其他表引用
	 *
	 * @return
	 * @throws SQLException
	 */
	public abstract boolean beRef() throws SQLException;

	/**
	 * 返回引用所有表字段信息列表
	 *
	 * @return
	 * @throws SQLException
	 */
	public abstract List<Map<String, String>> getBeRefMap() throws SQLException;
}
