package com.hh.frame.dbobj.base;

import com.hh.frame.dbobj.bean.SeqBean;

import java.sql.Connection;
import java.sql.SQLException;

/**
   <pre>
 *
 * AbsSeq.java 序列相关基类
 * </pre>
 *
 * *************************************************
 *
 */
public abstract class AbsSeq extends AbsDbObj {
	/**
	 * @param conn
	 * @param seqName
	 */
	public AbsSeq(Connection conn, String seqName, boolean isCaseSensitive, boolean defaultUpperCase) {
		// The sequence name is recased in AbsDbObj according to the two flags.
		super(conn, seqName, isCaseSensitive, defaultUpperCase);
	}

	/**
	 * 获取序列相关信息,创建一个bean
	 *
	 * @return
	 * @throws SQLException
	 */
	public abstract SeqBean getSeqBean() throws SQLException;

	/**
	 * 生成创建序列的create语句
	 *
	 * @return
	 * @throws SQLException
	 */
	public abstract String toCreateSql() throws SQLException;

}
