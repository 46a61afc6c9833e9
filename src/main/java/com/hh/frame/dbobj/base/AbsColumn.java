package com.hh.frame.dbobj.base;

import com.hh.frame.dbobj.bean.ColDefineBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
   <pre>
 * 此类功能为表列的增删查改功能
 * </pre>
 *
 * *************************************************
 *
 */
public abstract class AbsColumn extends AbsDbObj {
	/* 默认长度 */
	public static final int UNKNOW_LEN = -1000;
	/* 表名 */
	protected String tableName;

	/**
	 * 构造
	 *
	 * @param conn
	 * @param tableName
	 *            表名
	 * @param colName
	 *            列名
	 * @param isCaseSensitive
	 *            是否大小写敏感
	 * @param defaultUpperCase
	 *            是否默认使用大写（大小写不敏感生效）
	 */
	public AbsColumn(Connection conn, String tableName, String colName, boolean isCaseSensitive,
			boolean defaultUpperCase) {
		// The column name is recased in the parent constructor. Calling getProperCase for the
		// table name has to come after it, because the case flags are set there.
		super(conn, colName, isCaseSensitive, defaultUpperCase);
		this.tableName = getProperCase(tableName);
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName
	 *            the tableName to set
	 */
	public void setTableName(String tableName) {
		// The name is stored exactly as given and is not recased. Callers must pass it already in
		// the form the catalog uses.
		this.tableName = tableName;
	}

	/**
	 * 获取列所有属性
	 *
	 * @return List[{key:value}]
	 * @throws SQLException
	 */
	public abstract List<Map<String, String>> getAllProp() throws SQLException;

	/**
	 * 获取列注释
	 *
	 * @return String
	 * @throws SQLException
	 */
	public abstract String getComment(String colName) throws SQLException;

	/**
	 * 是否允许为空
	 *
	 * @return boolean
	 * @throws SQLException
	 */
	public abstract boolean isNull() throws SQLException;

	/**
	 * 返回列属性bean
	 *
	 * @return ColDefineBean
	 * @throws SQLException
	 */
	public abstract ColDefineBean getBean() throws SQLException;

	/**
	 * 获取改列所有约束名称
	 *
	 * @return Set
	 * @throws SQLException
	 */
	public abstract Set<String> getConsNameSet() throws SQLException;
}
