/*
 * Represents one primary-key constraint of a table in a named schema by querying catalog tables
 * whose names begin with the prefix, so with "hh" it reads hh_class, hh_depend and hh_constraint.
 * Reading columns and properties, building the create script, dropping and the existence check are
 * passed to ConsUtil, together with this object, the schema and the prefix. The dependency checks,
 * the cascade drop and the rename build their SQL here. The values in each Object array fill the
 * %s slots of the SQL in order.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsPk;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.hhdb.utils.ConsUtil;
import com.hh.frame.dbobj.hhdb.utils.GetOidUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class HHdbPk extends AbsPk {

	// Schema
	private String schemaName;
	/**
	 * 主键名
	 */
	private String keyName;
	/**
	 * Every catalog table name in the queries starts with this text; the constructor always
	 * replaces the default with its argument.
	 */
	public String prefix = "hh";

	public HHdbPk(Connection conn, String schemaName, String tableName, String keyName, boolean isCaseSensitive,
			String prefix) {
		super(conn, tableName, keyName, isCaseSensitive, false);
		// Passed through the inherited getProperCase before any query uses it, while setSchemaName
		// stores its argument unchanged.
		this.schemaName = getProperCase(schemaName);
		this.prefix = prefix;

		// Kept exactly as given; updateName uses it as the new constraint name.
		this.keyName = keyName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	public List<String> getColumnNameList() throws SQLException {
		return ConsUtil.getColumnNameList(this, schemaName, isCaseSensitive, prefix);
	}

	@Override
	public Map<String, String> getProp() throws SQLException {

		return ConsUtil.getProp(this, schemaName, isCaseSensitive, prefix);
	}

	public Map<String, String> getMgProp() throws SQLException {
		return ConsUtil.getMgProp(this, schemaName, isCaseSensitive, prefix);
	}

	@Override
	public String getCreateSql() throws SQLException {
		return ConsUtil.getConsCreateSql(this, schemaName, ConsTypeEnum.P, isCaseSensitive, prefix);
	}

	/**
	 * 删除主键
	 * 
	 * @throws SQLException
	 */
	@Override
	public void drop() throws SQLException {
		ConsUtil.dropCons(this, schemaName);
	}

	/**
	 * 是否存在
	 * 
	 * @return
	 * @throws SQLException
	 */
	@Override
	public boolean exist() throws SQLException {

		return ConsUtil.consExist(this, schemaName, isCaseSensitive, prefix);
	}

	/**
	 * 是否引用
	 * 
	 * @return
	 * @throws SQLException
	 */
	@Override
	public boolean beRef() throws SQLException {
		// Looks up the class row named objName in this schema and follows hh_depend rows that
		// reference it to constraints that depend on it; any such row makes the result true.
		String schemaOid = GetOidUtil.getSchemaOid(conn, schemaName, isCaseSensitive, prefix);
		String sql = "select refobjid from " + prefix + "_class c join " + prefix
				+ "_depend  d on  c.oid=d.refobjid join " + prefix
				+ "_constraint cons on d.objid=cons.oid where  relname='%s' and relnamespace='%s'";

		logSql(sql, StringUtil.sqlQuotTrans(objName), schemaOid);

		return SqlQueryUtil.existData(conn, sql, new Object[] { StringUtil.sqlQuotTrans(objName), schemaOid });
	}

	/**
	 * 检查时用到的方法 是否引用
	 * 
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<Map<String, String>> getBeRefMap() throws SQLException {
		// One row per dependent constraint, giving its name and the table it sits on.
		String schemaOid = GetOidUtil.getSchemaOid(conn, schemaName, isCaseSensitive, prefix);
		// The second hh_class join, aliased cc, turns each dependent constraint's conrelid into
		// the name of its table.
		String sql = "select cons.conname as conname,cc.relname as relname from " + prefix + "_class c " + " join "
				+ prefix + "_depend  d on  c.oid=d.refobjid " + " join " + prefix
				+ "_constraint cons on d.objid=cons.oid " + " join " + prefix + "_class cc on cc.oid=cons.conrelid"
				+ " where  c.relname='%s' and c.relnamespace='%s'";

		logSql(sql, StringUtil.sqlQuotTrans(objName), schemaOid);

		return SqlQueryUtil.selectStrMapList(conn, sql, new Object[] { StringUtil.sqlQuotTrans(objName), schemaOid });
	}

	public void dropCascade() throws SQLException {
		// CASCADE lets the drop go through when other objects depend on this constraint, removing
		// them as well.
		String sql = "alter table \"%s\".\"%s\" drop constraint \"%s\" cascade";
		logSql(sql, schemaName, tableName, objName);

		SqlExeUtil.executeUpdate(conn, sql,
				new Object[] { escapeIdent(schemaName), escapeIdent(tableName), escapeIdent(objName) });

	}

	/**
	 * 主键名可以修改
	 */
	public void updateName() throws SQLException {
		// The key is found by table oid and contype 'p' rather than by name, because its current
		// name may differ from keyName; that name is read first and becomes the RENAME source.
		String tableId = GetOidUtil.getTableOid(conn, schemaName, tableName, isCaseSensitive, prefix);
		String sql = "select p.conname from " + prefix + "_constraint p," + prefix
				+ "_class c where p.conrelid = c.oid  and c.oid='%s' and p.contype='p'";
		logSql(sql, tableId);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { tableId });
		String pkeyname = map.get("conname");
		String keysql = "ALTER TABLE  \"%s\".\"%s\" RENAME CONSTRAINT  \"%s\" TO  \"%s\"";
		SqlExeUtil.executeUpdate(conn, keysql, new Object[] { escapeIdent(schemaName), escapeIdent(tableName),
				escapeIdent(pkeyname), escapeIdent(keyName) });
	}

	/**
	 * Doubles each double quote so the name stays one quoted identifier, so a"b becomes a""b; null
	 * passes through unchanged.
	 */
	private static String escapeIdent(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}

	/**
	 * Unlike the other ConsUtil calls, this passes tableName instead of schemaName, with
	 * constraint type P.
	 */
	public Map<String, String> ConType() throws SQLException {
		return ConsUtil.getConType(this, tableName, ConsTypeEnum.P, prefix);
	}

}
