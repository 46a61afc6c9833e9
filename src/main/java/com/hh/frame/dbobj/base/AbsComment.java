package com.hh.frame.dbobj.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
   <pre>
 *
 * AbsComment.java
 * 此类为数据库表及列注释基类（非数据库对象）
 * </pre>
 *
 * *************************************************
 *
 */
public abstract class AbsComment extends AbsBase {

	/**
	 * 构造
	 *
	 * @param conn
	 * @param isCaseSensitive
	 * @param defaultUpperCase
	 */
	public AbsComment(Connection conn, boolean isCaseSensitive, boolean defaultUpperCase) {
		// No default is applied here; the subclass chooses upper or lower case for
		// case-insensitive mode.
		super(conn, isCaseSensitive, defaultUpperCase);
	}

	/**
	 * 查询单个表注释
	 *
	 * @param tableName
	 * @return String
	 * @throws SQLException
	 */
	public abstract String getTabComment(String tableName) throws SQLException;

	/**
	 * 获取列注释
	 *
	 * @param tableName
	 * @param colName
	 * @return String
	 * @throws SQLException
	 */
	public abstract String getColComment(String tableName, String colName) throws SQLException;

	/**
	 * 获取指定表所有列注释
	 *
	 * @param tableName
	 * @return List[{{列名, 注释}}]
	 * @throws SQLException
	 */
	public abstract List<List<String>> getColComment(String tableName) throws SQLException;

	/**
	 * 添加表注释
	 *
	 * @param tableName
	 * @param comment
	 * @throws SQLException
	 */
	public abstract void addTabComment(String tableName, String comment) throws SQLException;

	/**
	 * 添加列注释
	 *
	 * @param tableName
	 * @param colName
	 * @param comment
	 * @throws SQLException
	 */
	public abstract void addColComment(String tableName, String colName, String comment) throws SQLException;

	/**
	 * 删除表注释
	 *
	 * @param tableName
	 * @throws SQLException
	 */
	public abstract void dropTabComment(String tableName) throws SQLException;

	/**
	 * 删除列注释
	 *
	 * @param tableName
	 * @param colName
	 * @throws SQLException
	 */
	public abstract void dropColComment(String tableName, String colName) throws SQLException;

	/**
	 * 获取列注释添加sql
	 *
	 * @param tableName
	 * @param colName
	 * @param comment
	 * @return String
	 * @throws SQLException
	 */
	public abstract String getCreateSql(String tableName, String colName, String comment) throws SQLException;

	/**
	 * 获取表注释添加sql
	 *
	 * @param tableName
	 * @param comment
	 * @return String
	 * @throws SQLException
	 */
	public abstract String getCreateSql(String tableName, String comment) throws SQLException;

	/**
	 * This gives the same result as AbsBase.getProperCase. A sensitive name is returned as is.
	 * Otherwise the whole name becomes upper or lower case; a null name is returned as is.
	 */
	@Override
	protected String getProperCase(String name) {
		if (isCaseSensitive || name == null) {
			return name;
		}
		if (defaultUpperCase) {
			return name.toUpperCase();
		} else {
			return name.toLowerCase();
		}
	}

}
