/*
 * Produces migration DDL for a sequence: a CREATE SEQUENCE statement built from the parent's
 * SeqBean, followed by a COMMENT ON SEQUENCE statement only when the comment is non-empty.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.dbobj.bean.SeqBean;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;

public class HHdbMgSeq extends HHdbSeq {

	public HHdbMgSeq(Connection conn, String schemaName, String seqName, boolean isCaseSensitive,String prefix) {
		super(conn, schemaName, seqName, isCaseSensitive, prefix);
	}

	@Override
	public String getCreateSql() throws SQLException {
		
		SeqBean seqBean = this.getSeqBean();
		StringBuffer sb = new StringBuffer();

		// The name is double-quoted, which keeps its case, and carries no schema, so the target
		// session's default schema decides where the sequence is created.
		sb.append(String.format("CREATE SEQUENCE %s\n", "\"" + this.objName + "\""));
		sb.append(String.format(" INCREMENT %s\n", seqBean.getIncrement()));
		sb.append(String.format(" MINVALUE %s\n", seqBean.getMin()));
		sb.append(String.format(" MAXVALUE %s\n", seqBean.getMax()));
		sb.append(String.format(" START %s\n", seqBean.getStart()));
		sb.append(seqBean.isCycle() ? " CYCLE\n" : "");
		sb.append(String.format(" CACHE %s;\n\n", seqBean.getCache()));


		String comment = this.getComment();
		if( comment != null && !"".equals( comment ) ) {
			sb.append(String.format(" COMMENT ON SEQUENCE %s  \nIS '%s';\n", "\"" + this.objName + "\"", StringUtil.sqlQuotTrans(comment)));
		}
		
		return sb.toString();
	}
}
