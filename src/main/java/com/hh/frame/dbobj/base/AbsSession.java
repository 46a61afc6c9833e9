package com.hh.frame.dbobj.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

/**
 * <pre>
 *
 * AbsSession.java 非数据库对象，与当前用户或者管理员用户相关
 *
 * </pre>
 *
 * *************************************************
 *
 */
public abstract class AbsSession extends AbsBase {
	/**
	 * @param conn
	 */
	public AbsSession(Connection conn) {
		// Both case flags stay false, so any name run through getProperCase is lowercased.
		super(conn);
	}

	/**
	 * 返回所有授权视图
	 *
	 * @return
	 * @throws SQLException
	 */
	public abstract Set<String> getViewNames() throws SQLException;

}
