/*
 * Exclusion constraint on a table that hands every operation to ConsUtil, passing itself and its
 * normalised schema name. Only getCreateSql passes ConsTypeEnum.X. drop passes neither the case
 * flag nor the prefix.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.dbobj.base.AbsCons;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.hhdb.utils.ConsUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Exclusion constraint. Its create statement carries the definition the server gives.
 */
public class HHdbXk extends AbsCons  {
	private String schemaName;
	public String prefix = "hh";

	public HHdbXk(Connection conn, String schemaName, String tableName, String keyName,boolean isCaseSensitive,String prefix ) {
		super(conn,  tableName,keyName, isCaseSensitive,false);
		this.schemaName=getProperCase(schemaName);
		this.prefix=prefix;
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
		return ConsUtil.getConsCreateSql(this, schemaName, ConsTypeEnum.X,isCaseSensitive,prefix);
	}


	@Override
	public void drop() throws SQLException {
		// Only this object and the schema name are passed; the case flag and prefix are not.
		ConsUtil.dropCons(this,schemaName);

	}

	@Override
	public boolean exist() throws SQLException {
		return ConsUtil.consExist(this, schemaName,isCaseSensitive,prefix);
	}
	
}
