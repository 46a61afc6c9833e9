package com.hh.frame.dbobj.base;

import com.hh.frame.common.util.db.SqlExeUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
   <pre>
 *
 * AbsDbObj.java
 * 此类功能为数据库对象基类功能
 *
 * </pre>
 *
 * *************************************************
 *
 */
public abstract class AbsDbObj extends AbsBase {

	/* 数据库对象名称 */
	protected String objName;

	/**
	 * 构造，判断大小写模式字符创大小写
	 *
	 * @param conn
	 * @param objName
	 * @param isCaseSensitive
	 * @param defaultUpperCase
	 */
	public AbsDbObj(Connection conn, String objName, boolean isCaseSensitive, boolean defaultUpperCase) {
		// The case flags are set by the parent first, so getProperCase below already sees the
		// chosen mode.
		super(conn, isCaseSensitive, defaultUpperCase);
		// Only the name given to the constructor is recased. setName stores its argument
		// unchanged.
		this.objName = getProperCase(objName);
	}

	/**
	 * 返回数据库对象名
	 * 
	 * @return
	 */
	public String getName() {
		return objName;
	}

	/**
	 * 设置对象名称
	 * 
	 * @param objName
	 */
	public void setName(String objName) {
		this.objName = objName;
	}

	/**
	 * 获取对象属性map
	 * 
	 * @return Map
	 * @throws SQLException
	 */
	public abstract Map<String, String> getProp() throws SQLException;

	/**
	 * 获取创建sql
	 * 
	 * @return SQL
	 * @throws SQLException
	 */
	public abstract String getCreateSql() throws SQLException;

	/**
	 * 删除数据库对象
	 * 
	 * @throws SQLException
	 */
	public abstract void drop() throws SQLException;

	/**
	 * 是否存在
	 * 
	 * @return boolean
	 * @throws SQLException
	 */
	public abstract boolean exist() throws SQLException;

	/**
	 * 创建数据库对象
	 * 
	 * @throws SQLException
	 */
	public void create() throws SQLException {
		// No existence check is made first. The statement is run as built, and a failure
		// propagates as SQLException.
		String sql = getCreateSql();
		logSql(sql);
		SqlExeUtil.executeUpdate(conn, sql);
	}
}
