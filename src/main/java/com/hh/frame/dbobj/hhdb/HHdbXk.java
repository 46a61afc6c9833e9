package com.hh.frame.dbobj.hhdb;

import com.hh.frame.dbobj.base.AbsCons;
import com.hh.frame.dbobj.hhdb.utils.ConsUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Only drop does any work here. Property and create queries return null, and exist always returns
 * false.
 */
public class HHdbXk extends AbsCons  {
	private String schemaName;

	public HHdbXk(Connection conn, String schemaName, String tableName, String keyName,boolean isCaseSensitive,String prefix ) {
		super(conn,  tableName,keyName, isCaseSensitive,false);
		this.schemaName=getProperCase(schemaName);
	}
	@Override
	public List<String> getColumnNameList() throws SQLException {
		return null;
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		return null;
	}

	@Override
	public String getCreateSql() throws SQLException {
		return null;
	}


	@Override
	public void drop() throws SQLException {
		// The drop is delegated to ConsUtil, using the schema name held by this object.
		ConsUtil.dropCons(this,schemaName);

	}

	@Override
	public boolean exist() throws SQLException {
		return false;
	}
	
}
