/*
 * Reads and manages one DB2 check constraint, named by schema, table and constraint, through the
 * SYSCAT.CHECKS and SYSCAT.TABCONST catalog views. getProp and getMgProp query the two views
 * joined, and getCheckRule reads the TEXT column from getProp and strips the schema prefix. Create
 * SQL, drop and existence are handed to ConsUtil together with this object and its schema. The
 * schema is recased once, in the constructor.
 */
package com.hh.frame.dbobj.db2;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsCk;
import com.hh.frame.dbobj.db2.util.ConsUtil;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.util.DbObjUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
   <pre>
 * 此类功能为检查检查约束
 * </pre>
 *
 * *************************************************
 *
 */
public class DB2Ck extends AbsCk {

	/* 用户名 */
	private String schemaName;

	/**
	 * 构造，默认使用大写
	 *
	 * @param conn
	 * @param schemaName
	 *            String
	 * @param tableName
	 *            String
	 * @param keyName
	 *            String
	 * @param isCaseSensitive
	 *            boolean
	 */
	public DB2Ck(Connection conn, String schemaName, String tableName, String keyName, boolean isCaseSensitive) {
		super(conn, tableName, keyName, isCaseSensitive, Boolean.TRUE);
		// With isCaseSensitive false the schema is upper-cased, e.g. "app" is stored as APP.
		this.schemaName = getProperCase(schemaName);
	}

	/**
	 * @return the schemaName
	 */
	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * @param schemaName
	 *            the schemaName to set
	 */
	public void setSchemaName(String schemaName) {
		// Stores the value as given, without getProperCase, so a case-insensitive caller must pass
		// the catalog's case itself.
		this.schemaName = schemaName;
	}

	/**
	 * 获取检查规则
	 *
	 * @return String
	 * @throws SQLException
	 */
	@Override
	public String getCheckRule() throws SQLException {
		Map<String, String> map = getProp();
		return dealTabSchema(map.get("TEXT"));
	}

	/**
	 * 处理约束定义，删去用户名+"."字样
	 *
	 * @param text
	 * @return
	 */
	private String dealTabSchema(String text) {
		// String.replace removes every occurrence of the schema plus a dot, e.g. with schema APP
		// the text APP.PRICE > 0 becomes PRICE > 0.
		return text.replace(schemaName + ".", "");
	}

	/**
	 * 约束是否enforced
	 *
	 * @return Y or N
	 * @throws SQLException
	 */
	public String getEnforced() throws SQLException {
		// ENFORCED is read from the map that ConsUtil.getProp returns for this constraint and
		// schema, not from getProp's join.
		Map<String, String> map = ConsUtil.getProp(this, schemaName);
		return map.get("ENFORCED");
	}

	/**
	 * 获取列名
	 *
	 * @return List
	 * @throws SQLException
	 */
	@Override
	public List<String> getColumnNameList() throws SQLException {
		// 检查约束用到的列记在SYSCAT.COLCHECKS中
		String sql = "SELECT COLNAME FROM SYSCAT.COLCHECKS WHERE TABSCHEMA=? AND TABNAME=? AND CONSTNAME=?";
		return DbObjUtil.selectColumn(this, sql, schemaName, tableName, objName);
	}

	/**
	 * 获取约束属性
	 *
	 * @return Map
	 * @throws SQLException
	 */
	@Override
	public Map<String, String> getProp() throws SQLException {
		// Joins the check definition to its table-constraint row on schema, table and constraint
		// name, and TYPE='K' keeps only check constraints. The three %s slots get the names after
		// StringUtil.sqlQuotTrans, in the log line and in the query alike.
		String sql = "SELECT * FROM SYSCAT.CHECKS  C INNER JOIN SYSCAT.TABCONST T ON C.TABNAME=T.TABNAME AND C.TABSCHEMA=T.TABSCHEMA AND C.CONSTNAME=T.CONSTNAME WHERE T.TYPE='K' AND C.TABSCHEMA='%s' AND C.TABNAME='%s' AND C.CONSTNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
				StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName),
				StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));
	}

	/**
	 * 获取创建约束sql
	 *
	 * @return String
	 * @throws SQLException
	 */
	@Override
	public String getCreateSql() throws SQLException {
		// The column list comes from getColumnNameList, so one SYSCAT.COLCHECKS query runs before
		// ConsUtil assembles the statement.
		return ConsUtil.getConsCreateSql(this, schemaName, getColumnNameList(), ConsTypeEnum.K);
	}

	/**
	 * 删除检查约束
	 *
	 * @throws SQLException
	 */
	@Override
	public void drop() throws SQLException {
		ConsUtil.dropCons(this, schemaName);
	}

	/**
	 * 检查约束是否存在
	 *
	 * @return boolean
	 * @throws SQLException
	 */
	@Override
	public boolean exist() throws SQLException {
		return ConsUtil.consExist(this, schemaName);
	}

	/**
	 * 获取负责检查约束属性
	 *
	 * @return Map
	 * @throws SQLException
	 */
	public Map<String, String> getMgProp() throws SQLException {
		// Uses the same join and filter as getProp, but selects only owner, enforcement flag,
		// remarks and condition text.
		String sql = "SELECT T.OWNER, T.ENFORCED, T.REMARKS, C.TEXT FROM SYSCAT.CHECKS  C INNER JOIN SYSCAT.TABCONST T ON C.TABNAME=T.TABNAME AND C.TABSCHEMA=T.TABSCHEMA AND C.CONSTNAME=T.CONSTNAME WHERE T.TYPE='K' AND C.TABSCHEMA='%s' AND C.TABNAME='%s' AND C.CONSTNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
				StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName),
				StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));
	}
}
