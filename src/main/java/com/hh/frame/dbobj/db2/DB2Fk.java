/*
 * Describes one DB2 foreign key constraint by reading the SYSCAT catalog. getProp joins
 * SYSCAT.REFERENCES with SYSCAT.TABCONST for the constraint in this schema, and the other getters
 * pick single values out of that map. getCreateSql combines the map, this key's columns, the
 * parent key's columns and the enforcement clause into an ALTER TABLE ... ADD CONSTRAINT
 * statement. Nothing is cached, so each getter runs its catalog query again. drop and exist are
 * handed to ConsUtil together with the schema name.
 */
package com.hh.frame.dbobj.db2;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsFk;
import com.hh.frame.dbobj.db2.util.ConsUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//外键约束
public class DB2Fk extends AbsFk {
	/**
	 * Set through getProperCase in the constructor, but setSchemaName stores its argument
	 * unchanged.
	 */
	private String schemaName;


	public DB2Fk(Connection conn, String schemaName, String tableName, String keyName, boolean isCaseSensitive) {
		super(conn, tableName, keyName, isCaseSensitive,true);
		this.schemaName = getProperCase(schemaName);
	}
	
	public String getSchemaName() {
		return schemaName;
	}


	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	

	/**
	 * REFKEYNAME is the name of the parent key constraint this foreign key points at.
	 */
	public String getRefConName() throws SQLException {
		Map<String, String> prop = getProp();
		return prop.get("REFKEYNAME");
	}

	@Override
	public String getRefTabName() throws SQLException {
		Map<String, String> prop = getProp();
		return prop.get("REFTABNAME");
	}

	@Override
	public Set<String> getRefColNameSet() throws SQLException {
		// Columns are read from the parent key's constraint, on the referenced table in its own
		// schema, in COLSEQ order, so position i lines up with column i of this key.
		Map<String, String> prop = getProp();
		String refSchema = prop.get("REFTABSCHEMA"), refTable = prop.get("REFTABNAME"), refKeyName = prop.get("REFKEYNAME");
		String sql = "SELECT COLNAME FROM SYSCAT.KEYCOLUSE WHERE TABSCHEMA='%s' AND TABNAME='%s' AND CONSTNAME='%s' ORDER BY COLSEQ";
		logSql(sql, StringUtil.sqlQuotTrans(refSchema), StringUtil.sqlQuotTrans(refTable), StringUtil.sqlQuotTrans(refKeyName));
		List<String> colNames = SqlQueryUtil.selectOneColumn(conn, sql, StringUtil.sqlQuotTrans(refSchema),
				StringUtil.sqlQuotTrans(refTable), StringUtil.sqlQuotTrans(refKeyName));
		// LinkedHashSet keeps the COLSEQ order of the query and drops repeated names.
		Set<String> set = new LinkedHashSet<String>();
		for(String col : colNames) {
			set.add(col);
		}
		return set;
	}


	@Override
	public List<String> getColumnNameList() throws SQLException {
		return ConsUtil.getColumnNameList(this, schemaName);
	}
	

	@Override
	public Map<String, String> getProp() throws SQLException {
		// Filters on schema and constraint name only, not table name. The left join keeps a
		// REFERENCES row even when TABCONST has no match, in which case the TABCONST columns are
		// null.
		String sql="select * from syscat.REFERENCES r left join SYSCAT.TABCONST c on r.tabschema=c.tabschema and r.tabname=c.tabname and r.constname=c.constname where r.TABSCHEMA='%s' AND r.CONSTNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
	}


	@Override
	public String getCreateSql() throws SQLException {
		List<String> list=new ArrayList<String>();
		Map<String, String> map=getProp();
		//有可能是多个参照列
		list.addAll(getRefColNameSet());
		// This key's own columns, in the order ConsUtil returns them, are paired by position with
		// refFields.
		String fields=ConsUtil.quotColNames(getColumnNameList());
		String refFields=ConsUtil.quotColNames(list);
		String enforced=ConsUtil.getEnforced(this, schemaName);
		String del=map.get("DELETERULE"), upt=map.get("UPDATERULE"), eqo=map.get("ENABLEQUERYOPT");
		// Only the codes A, R, C and N are turned into clauses. Any other code stays as the raw
		// catalog value and goes into the statement unchanged.
		switch(del) {
		case "A":
			del="ON DELETE NO ACTION";
			break;
		case "R":
			del="ON DELETE RESTRICT";
			break;
		case "C":
			del="ON DELETE CASCADE";
			break;
		case "N":
			del="ON DELETE SET NULL";
			break;
		default:
				break;
		}
		// Update rules map only A and R; any other code passes through as is.
		switch(upt) {
		case "A":
			upt="ON UPDATE NO ACTION";
			break;
		case "R":
			upt="ON UPDATE RESTRICT";
			break;
		default:
				break;
		}
		// Y and N become the query optimization clause; other values pass through unchanged.
		switch(eqo) {
		case "Y":
			eqo="ENABLE QUERY OPTIMIZATION";
			break;
		case "N":
			eqo="DISABLE QUERY OPTIMIZATION";
			break;
		default:
				break;
		}
		// Placeholder order is fields, then the referenced table, refFields, delete rule, update
		// rule, enforced and query optimization. The referenced table is qualified with its own
		// schema.
		String sql = "ALTER TABLE \"%s\".\"%s\" ADD CONSTRAINT \"%s\" FOREIGN KEY(%s) REFERENCES \"%s\".\"%s\"(%s) %s %s %s %s";
		// getRefTabName queries the catalog again, separately from the map read above.
		return String.format(sql, schemaName, tableName,  objName, fields, map.get("REFTABSCHEMA"), getRefTabName(), refFields, del, upt, enforced, eqo);
	}


	@Override
	public void drop() throws SQLException {
		ConsUtil.dropCons(this, schemaName);
	}
	

	@Override
	public boolean exist() throws SQLException {
		return ConsUtil.consExist(this, schemaName);
	}
	
	/**
	 * Same join and filter as getProp but returns only the owner, enforcement, rule and
	 * optimization columns.
	 */
	public Map<String, String> getMgProp() throws SQLException {
		String sql="select r.OWNER, c.ENFORCED, r.DELETERULE, r.UPDATERULE, c.ENABLEQUERYOPT from syscat.REFERENCES r left join SYSCAT.TABCONST c on r.tabschema=c.tabschema and r.tabname=c.tabname and r.constname=c.constname where r.TABSCHEMA='%s' AND r.CONSTNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
	}
}
