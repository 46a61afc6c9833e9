/*
 * Models a check constraint on a schema-qualified table. Each lookup, DDL build, drop and
 * existence test is handed to ConsUtil, passing this object and the schema name. All calls except
 * drop also pass the case-sensitivity flag and the catalog prefix.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.dbobj.base.AbsCk;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.hhdb.utils.ConsUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * check约束
 * 
 */
public class HHdbCk extends AbsCk{
	private String schemaName;
	/**
	 * Catalog prefix handed to ConsUtil. The constructor always replaces the "hh" default with its
	 * argument, even when that argument is null.
	 */
	public String prefix = "hh";

	public HHdbCk(Connection conn, String schemaName, String tableName, String keyName,
			boolean isCaseSensitive,String prefix) {
		super(conn, tableName, keyName, isCaseSensitive,false);
		// Only the constructor normalises the schema through getProperCase. setSchemaName stores
		// its argument unchanged.
		this.schemaName = getProperCase(schemaName);
		this.prefix=prefix;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
    public String getCheckRule() throws SQLException {
		return ConsUtil.getCheckRule(this, schemaName,isCaseSensitive,prefix);
	}
	
	@Override
	public List<String> getColumnNameList() throws SQLException {
		return ConsUtil.getColumnNameList(this, schemaName,isCaseSensitive,prefix);
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		return ConsUtil.getProp(this, schemaName,isCaseSensitive,prefix);
	}

	@Override
	public String getCreateSql() throws SQLException {
		// ConsTypeEnum.C selects the check-constraint form of the generated DDL. HHdbFk passes R
		// instead.
		return ConsUtil.getConsCreateSql(this, schemaName, ConsTypeEnum.C,isCaseSensitive,prefix);
	}

	@Override
	public void drop() throws SQLException {
		ConsUtil.dropCons(this, schemaName);
	}

	@Override
	public boolean exist() throws SQLException {
		return ConsUtil.consExist(this, schemaName,isCaseSensitive,prefix);
	}
}
