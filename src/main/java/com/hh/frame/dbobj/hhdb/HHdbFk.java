/*
 * Models a foreign-key constraint on a table in one schema. The referenced table and columns,
 * local columns, properties, DDL, existence and drop are all delegated to ConsUtil, passing this
 * object and the schema name. Referenced column names are copied into a LinkedHashSet, which keeps
 * ConsUtil's order but removes repeats.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.dbobj.base.AbsFk;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.hhdb.utils.ConsUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HHdbFk extends AbsFk {
	private String schemaName;
	public String prefix = "hh";

	public HHdbFk(Connection conn, String schemaName, String tableName, String keyName, boolean isCaseSensitive,
			String prefix) {
		super(conn, tableName, keyName, isCaseSensitive, false);
		// Only the constructor applies getProperCase. setSchemaName stores its argument as given.
		this.schemaName = getProperCase(schemaName);
		this.prefix = prefix;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	public String getRefTabName() throws SQLException {
		return ConsUtil.getFkeyReftable(this, schemaName, isCaseSensitive, prefix);
	}

	@Override
	public Set<String> getRefColNameSet() throws SQLException {
		List<String> colNames = ConsUtil.getConsFkeyRefCol(this, schemaName, isCaseSensitive, prefix);
		// LinkedHashSet keeps first-seen order, so [a, b, a] becomes {a, b}.
		Set<String> set = new LinkedHashSet<String>();
		for (String col : colNames) {
			set.add(col);
		}
		return set;
	}


	@Override
	public List<String> getColumnNameList() throws SQLException {

		return ConsUtil.getColumnNameList(this, schemaName, isCaseSensitive, prefix);
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		return ConsUtil.getProp(this, schemaName, isCaseSensitive, prefix);
	}

	@Override
	public String getCreateSql() throws SQLException {
		// ConsTypeEnum.R selects the foreign-key form of the generated DDL.
		return ConsUtil.getConsCreateSql(this, schemaName, ConsTypeEnum.R, isCaseSensitive, prefix);
	}

	@Override
	public void drop() throws SQLException {
		ConsUtil.dropCons(this, schemaName);
	}

	@Override
	public boolean exist() throws SQLException {
		return ConsUtil.consExist(this, schemaName, isCaseSensitive, prefix);
	}

	/**
	 * An extra property lookup beyond the overridden methods, also served by ConsUtil.
	 */
	public Map<String, String>getMgProp() throws SQLException {
		return ConsUtil.getMgProp(this, schemaName, isCaseSensitive, prefix);
	}
}
