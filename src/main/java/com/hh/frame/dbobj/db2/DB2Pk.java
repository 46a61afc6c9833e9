/*
 * Describes one DB2 primary key constraint. Columns, properties, create SQL, drop and existence
 * are all handed to ConsUtil along with the schema name, and the create SQL is built from the
 * column list with ConsTypeEnum.P. beRef and getBeRefMap search SYSCAT.REFERENCES for foreign keys
 * whose parent key is this constraint on this table.
 */
package com.hh.frame.dbobj.db2;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsPk;
import com.hh.frame.dbobj.db2.util.ConsUtil;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

//主键约束
public class DB2Pk extends AbsPk {
	/**
	 * Set through getProperCase in the constructor; the setter stores its argument as given.
	 */
	private String schemaName;
	
	public DB2Pk(Connection conn, String schemaName, String tableName, String keyName, boolean isCaseSensitive) {
		super(conn, tableName, keyName, isCaseSensitive,true);
		this.schemaName = getProperCase(schemaName);
	}
	
	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	public List<String> getColumnNameList() throws SQLException {
		return ConsUtil.getColumnNameList(this, schemaName);
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		return ConsUtil.getProp(this, schemaName);
	}

	@Override
	public String getCreateSql() throws SQLException {
		// The column list is fetched here and passed in, so ConsUtil builds the statement from
		// these names.
		return ConsUtil.getConsCreateSql(this, schemaName, getColumnNameList(), ConsTypeEnum.P);
	}
	

	@Override
	public void drop() throws SQLException {
		ConsUtil.dropCons(this, schemaName);
	}

	@Override
	public boolean exist() throws SQLException {
		return ConsUtil.consExist(this, schemaName);
	}

	@Override
	public boolean beRef() throws SQLException {
		// A foreign key refers to this key when its referenced schema, table and key name all
		// equal this constraint's. One such row is enough for true.
		String sql="SELECT 1 FROM SYSCAT.REFERENCES WHERE REFTABSCHEMA='%s' AND REFTABNAME='%s' AND REFKEYNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.existData(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));
	}

	@Override
	public List<Map<String, String>> getBeRefMap() throws SQLException {
		// Each map holds the referencing table's TABNAME and the foreign key's CONSTNAME, one per
		// referencing constraint.
		String sql="SELECT TABNAME, CONSTNAME FROM SYSCAT.REFERENCES WHERE REFTABSCHEMA='%s' AND REFTABNAME='%s' AND REFKEYNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectStrMapList(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));	
	}
	
	public Map<String, String> getMgProp() throws SQLException {
		return ConsUtil.getMgProp(this, schemaName);
	}
}
