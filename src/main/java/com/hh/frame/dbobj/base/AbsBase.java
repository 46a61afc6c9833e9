package com.hh.frame.dbobj.base;

import com.hh.frame.common.log.LogUtil;

import java.sql.Connection;

import org.apache.logging.log4j.Logger;

/**
   <pre>
 *
 * AbsBase.java
 * 此类为所有数据库对象基类
 * 大小写模式将影响返回的名称样式
 * </pre>
 *
 * *************************************************
 *
 */
public abstract class AbsBase {
	/* 数据库连接 */
	protected Connection conn;
	/* 打印sql,和值 */
	private Logger logger;
	/* 数据库对象是否大小写敏感 */
	protected boolean isCaseSensitive;
	/* 是否默认使用大写,false为使用小写 */
	protected boolean defaultUpperCase;

	/**
	 * 构造
	 *
	 * @param conn
	 */
	public AbsBase(Connection conn) {
		// A connection-only construction leaves both case flags false, so getProperCase lowercases
		// every name it is given.
		this.conn = conn;
	}

	/**
	 * 构造,指定大小写模式
	 *
	 * @param conn
	 * @param isCaseSensitive
	 *            是否大写敏感
	 * @param defaultUpperCase
	 *            是否默认大写
	 */
	public AbsBase(Connection conn, boolean isCaseSensitive, boolean defaultUpperCase) {
		// The flags must be set before any subclass constructor calls getProperCase; the chained
		// call leaves them false until then.
		this(conn);
		this.isCaseSensitive = isCaseSensitive;
		this.defaultUpperCase = defaultUpperCase;
	}

	/**
	 * @param logger
	 *            the logger to set
	 */
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * 返回数据连接
	 *
	 * @return Connection
	 */
	public Connection getConn() {
		return conn;
	}

	/**
	 * 设置数据库连接
	 *
	 * @param conn
	 */
	public void setConn(Connection conn) {
		this.conn = conn;
	}

	/**
	 * 打印sql
	 *
	 * @param sql
	 * @param args
	 */
	public void logSql(String sql, Object... args) {
		// Nothing is logged until setLogger is called.
		if (logger != null && sql != null) {
			LogUtil.debug(logger, sql, args);
		}
	}

	/**
	 * 变换大小写,
	 *
	 * @param name
	 * @return
	 */
	protected String getProperCase(String name) {
		// A null name, and any name in sensitive mode, is returned unchanged.
		if (!isCaseSensitive && name != null) {
			if (defaultUpperCase) {
				name = name.toUpperCase();
			} else {
				name = name.toLowerCase();
			}
		}
		return name;
	}
}
