package com.hh.frame.dbobj.db2;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsSeq;
import com.hh.frame.dbobj.bean.SeqBean;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Sequence object. Every catalog query filters on SEQTYPE 'S', so identity-column sequences are
 * never picked up.
 */
public class DB2Seq extends AbsSeq {
	protected String schemaName;

	public DB2Seq(Connection conn, String schemaName, String seqName, boolean isCaseSensitive) {
		super(conn, seqName, isCaseSensitive,true);
		this.schemaName = getProperCase(schemaName);
	}
	
	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	public SeqBean getSeqBean() throws SQLException {
		SeqBean bean = new SeqBean();
		Map<String, String> prop = getProp();
		bean.setName(prop.get("SEQNAME"));
		// These values are parsed with no null check, so a missing column or non-numeric text
		// throws. INCREMENT and CACHE must also fit in an int.
		bean.setMin(Long.parseLong(prop.get("MINVALUE")));
		bean.setMax(Long.parseLong(prop.get("MAXVALUE")));
		bean.setStart(Long.parseLong(prop.get("START")));
		bean.setIncrement(Integer.parseInt(prop.get("INCREMENT")));
		bean.setCache(Integer.parseInt(prop.get("CACHE")));
		// Only "Y" turns cycling on, and anything else leaves it false.
		String isCycled = prop.get("CYCLE");
		bean.setCycle(false);
		if (isCycled.equals("Y")) {
			bean.setCycle(true);
		}
		return bean;
	}
	
	@Override
	public Map<String, String> getProp() throws SQLException {
		String sql = "SELECT SEQNAME, OWNER, START, INCREMENT, MAXVALUE, MINVALUE, NEXTCACHEFIRSTVALUE, CYCLE, CACHE, REMARKS FROM SYSCAT.SEQUENCES WHERE SEQTYPE='S' AND SEQSCHEMA='%s' AND SEQNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
	}

	/**
	 * The next value to be assigned, read from the catalog row in the sequence's schema, so no
	 * call (nor getCreateSql) advances the sequence. With caching it is the first value of the
	 * next cache block, which no value issued so far reaches.
	 */
	public String getCurVal() throws SQLException {
		// 使用目录中的下一个值填充cv
		return getProp().get("NEXTCACHEFIRSTVALUE");
	}

	public String getComment() throws SQLException {
		Map<String, String> map=getProp();
		return map.get("REMARKS");
	}

	public String getOwner() throws SQLException {
		Map<String, String> map=getProp();
		return map.get("OWNER");
	}

	@Override
	public void drop() throws SQLException {
		try {
			// The drop is qualified with the sequence's schema. Any failure is rethrown as
			// SQLException with the original cause kept.
			String sql = "DROP SEQUENCE \"%s\".\"%s\"";
			logSql(sql, schemaName, objName);
			SqlExeUtil.executeUpdate(conn, sql, schemaName, objName);
		} catch (Exception e) {
			throw new SQLException("除去此对象上的从属项，然后重新发出该请求", e);
		}
	}

	@Override
	public boolean exist() throws SQLException {
		String sql = "SELECT 1 FROM SYSCAT.SEQUENCES WHERE SEQTYPE='S' AND SEQSCHEMA='%s' AND SEQNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.existData(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
	}

	@Override
	public String getCreateSql() throws SQLException {
		SeqBean seqBean = getSeqBean();
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("CREATE SEQUENCE \"%s\"\n", objName));
		sb.append(String.format(" INCREMENT BY %s\n", seqBean.getIncrement()));
		sb.append(String.format(" MINVALUE %s\n", seqBean.getMin()));
		sb.append(String.format(" MAXVALUE %s\n", seqBean.getMax()));
		// START WITH uses the next value to be assigned. For example, with no cache, increment 1
		// and a last issued value of 41, this writes START WITH 42.
		sb.append(String.format(" START WITH %s\n", getCurVal()));
		// the catalog's cache 0 means NO CACHE
		sb.append(seqBean.getCache() == 0 ? " NO CACHE\n" : String.format(" CACHE %s\n", seqBean.getCache()));
		if (seqBean.isCycle()) {
			sb.append(" CYCLE\n");
		}
		return sb.toString();
	}

	@Override
	public String toCreateSql() throws SQLException {
		String sql = getCreateSql();
		return sql.replace(schemaName + ".", "");
	}
}
