/*
 * Unique-key constraint that inherits its behaviour from HHdbPk but keeps its own schema name. It
 * builds its create statement and constraint-type lookup through ConsUtil with ConsTypeEnum.U
 * instead of the parent's kind.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.hhdb.utils.ConsUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Unique key object
 * 
 */
public class HHdbUk extends HHdbPk {
	/**
	 * Kept separately from the parent's state; the overridden accessors below read and write this
	 * field.
	 */
	private String schemaName;

	public HHdbUk(Connection conn, String schemaName, String tableName, String keyName,boolean isCaseSensitive,String prefix) {
		super(conn, schemaName,tableName, keyName,isCaseSensitive,prefix);
		this.schemaName=getProperCase(schemaName);
		this.prefix = prefix;
	}
	@Override
	public String getSchemaName() {
		return schemaName;
	}
	@Override
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	/**
	 * Create statement
	 */
	@Override
	public String getCreateSql() throws SQLException {
		return ConsUtil.getConsCreateSql(this,schemaName,ConsTypeEnum.U,isCaseSensitive,prefix);
	}

	@Override
	public Map<String, String> ConType() throws SQLException {
		return ConsUtil.getConType(this, tableName, ConsTypeEnum.U, prefix);
	}

}
