/*
 * Reads catalog metadata for one SQL Server table constraint and can rebuild or drop it. Each
 * method takes the constraint name, table name and connection from the AbsCons it is given, and
 * the schema as a separate argument. It logs its query through that object's logSql before running
 * it. Default constraints (D) are looked up in sys.default_constraints; other kinds use
 * INFORMATION_SCHEMA views, sys.foreign_keys or sys.key_constraints. getConsCreateSql ties the
 * rest together: it picks the clause by constraint type and fills it from getCheckRule, getMgProp,
 * getColumnNameList, getFkeyReftable and getFkeyRefCol.
 */
package com.hh.frame.dbobj.sqlserver.util;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsCons;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class ConsUtil {
	/**
	 * Returns the constraint's column names. A default constraint is resolved to its column by
	 * joining its parent table and parent_column_id to sys.columns. Other kinds read
	 * key_column_usage ordered by ordinal_position, so a key on (a, b) comes back as [a, b] in key
	 * order. The slot order for every three-argument query here is schema, table, then constraint
	 * name.
	 */
	public static List<String> getColumnNameList(AbsCons absCons, String schemaName,ConsTypeEnum cons_type) throws SQLException {
		StringBuffer sb = new StringBuffer();
		if(cons_type.equals(ConsTypeEnum.D)) {
			sb.append("SELECT c.name FROM sys.default_constraints d ");
			sb.append(" LEFT JOIN sys.schemas s ON d.schema_id=s.schema_id ");
			sb.append(" LEFT JOIN sys.tables t ON (d.schema_id = t.schema_id AND  t.object_id=d.parent_object_id) ");
			sb.append(" LEFT JOIN  sys.columns c ON (c.object_id=t.object_id  AND d.parent_column_id=c.column_id) ");
			sb.append("  WHERE s.name='%s' AND t.name='%s' AND d.name='%s'");
		}else {
			sb.append(" SELECT k.column_name FROM information_schema.key_column_usage k ");
			sb.append(" WHERE k.table_schema='%s' AND k.table_name='%s' AND k.constraint_name='%s' ORDER BY k.ordinal_position ");
		}
		absCons.logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absCons.getTableName()), StringUtil.sqlQuotTrans(absCons.getName()));
		return SqlQueryUtil.selectOneColumn(absCons.getConn(), sb.toString(), new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absCons.getTableName()),
				StringUtil.sqlQuotTrans(absCons.getName()) });
	}

	/**
	 * True when at least one row matches, unlike SqlserverView.exist, which wants exactly one.
	 * Types other than D are checked against INFORMATION_SCHEMA.TABLE_CONSTRAINTS.
	 */
	public static boolean consExist(AbsCons absCons, String schemaName,ConsTypeEnum cons_type) throws SQLException {
		StringBuffer sb = new StringBuffer();
		if(cons_type.equals(ConsTypeEnum.D)) {
			sb.append("SELECT d.name FROM sys.default_constraints d ");
			sb.append(" LEFT JOIN sys.schemas s ON d.schema_id=s.schema_id ");
			sb.append(" LEFT JOIN sys.tables t ON (d.schema_id = t.schema_id AND  t.object_id=d.parent_object_id) ");
			sb.append(" LEFT JOIN  sys.columns c ON (c.object_id=t.object_id  AND d.parent_column_id=c.column_id) ");
			sb.append("  WHERE s.name='%s' AND t.name='%s' AND d.name='%s'");
		}else {
			sb.append("SELECT * from INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE constraint_schema='%s' AND table_name='%s' AND constraint_name='%s' ");
		}
		absCons.logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absCons.getTableName()), StringUtil.sqlQuotTrans(absCons.getName()));
		int count = SqlQueryUtil.getCountSql(absCons.getConn(), sb.toString(), new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absCons.getTableName()),
				StringUtil.sqlQuotTrans(absCons.getName()) });
		return count > 0;
	}

	/**
	 * There are three query shapes. D joins the default's table and column, R reads
	 * sys.foreign_keys, and every other type falls to sys.key_constraints. Each one filters on
	 * schema, parent table and constraint name.
	 */
	public static Map<String, String> getProp(AbsCons absCons, String schemaName,ConsTypeEnum cons_type) throws SQLException {
		StringBuffer sb = new StringBuffer();
		if(cons_type.equals(ConsTypeEnum.D)) {
			sb.append("SELECT * FROM sys.default_constraints d ");
			sb.append("LEFT JOIN sys.schemas s ON d.schema_id=s.schema_id ");
			sb.append("LEFT JOIN sys.tables t ON (d.schema_id = t.schema_id AND  t.object_id=d.parent_object_id) ");
			sb.append("LEFT JOIN  sys.columns c ON (c.object_id=t.object_id  AND d.parent_column_id=c.column_id) ");
			sb.append("WHERE s.name='%s' AND t.name='%s' AND d.name='%s'");
		}else if(cons_type.equals(ConsTypeEnum.R)) {
			// Joined through sys.objects on parent_object_id, so the table-name filter applies to
			// the referencing table.
			sb.append("select * from sys.foreign_keys f ");
			sb.append("LEFT JOIN sys.objects o ON f.parent_object_id=o.object_id  ");
			sb.append("LEFT JOIN sys.schemas s ON s.schema_id=o.schema_id ");
			sb.append("WHERE s.name='%s' AND o.name='%s' and f.name='%s' ");
		}else {
			sb.append("select * from sys.key_constraints k ");
			sb.append("LEFT JOIN sys.objects o ON k.parent_object_id=o.object_id ");
			sb.append("LEFT JOIN sys.schemas s ON k.schema_id = s.schema_id ");
			sb.append("WHERE s.name='%s' AND  o.name='%s' AND k.name='%s' ");
		}
		absCons.logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absCons.getTableName()), StringUtil.sqlQuotTrans(absCons.getName()));
		return SqlQueryUtil.selectOneStrMap(absCons.getConn(), sb.toString(), new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absCons.getTableName()),
				StringUtil.sqlQuotTrans(absCons.getName()) });

	}

	/**
	 * Same lookups as getProp, but only selected columns are returned. For D, getConsCreateSql
	 * reads definition and name (the column) from this map, so those selected names must stay as
	 * they are.
	 */
	public static Map<String, String> getMgProp(AbsCons absCons, String schemaName,ConsTypeEnum cons_type) throws SQLException {
		StringBuffer sb = new StringBuffer();
		if(cons_type.equals(ConsTypeEnum.D)) {
			sb.append("SELECT d.definition,d.is_system_named,c.name FROM sys.default_constraints d ");
			sb.append("LEFT JOIN sys.schemas s ON d.schema_id=s.schema_id ");
			sb.append("LEFT JOIN sys.tables t ON (d.schema_id = t.schema_id AND  t.object_id=d.parent_object_id) ");
			sb.append("LEFT JOIN  sys.columns c ON (c.object_id=t.object_id  AND d.parent_column_id=c.column_id) ");
			sb.append("WHERE s.name='%s' AND t.name='%s' AND d.name='%s'");
		}else if(cons_type.equals(ConsTypeEnum.R)) {
			sb.append("select f.key_index_id,f.is_disabled,f.delete_referential_action_desc,f.update_referential_action_desc  from sys.foreign_keys f ");
			sb.append("LEFT JOIN sys.objects o ON f.parent_object_id=o.object_id  ");
			sb.append("LEFT JOIN sys.schemas s ON s.schema_id=o.schema_id ");
			sb.append("WHERE s.name='%s' AND o.name='%s' and f.name='%s' ");
		}else {
			// k.TYPE tells a primary key apart from a unique key in sys.key_constraints.
			sb.append("select  k.name,k.TYPE,k.unique_index_id,o.name from sys.key_constraints k ");
			sb.append("LEFT JOIN sys.objects o ON k.parent_object_id=o.object_id ");
			sb.append("LEFT JOIN sys.schemas s ON k.schema_id = s.schema_id ");
			sb.append("WHERE s.name='%s' AND  o.name='%s' AND k.name='%s' ");
		}
		absCons.logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absCons.getTableName()), StringUtil.sqlQuotTrans(absCons.getName()));
		return SqlQueryUtil.selectOneStrMap(absCons.getConn(), sb.toString(), new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absCons.getTableName()),
				StringUtil.sqlQuotTrans(absCons.getName()) });
	}

	public static void dropCons(AbsCons absCons, String schemaName) throws SQLException {
		// All three names are double-quoted identifiers, each passed through
		// StringUtil.sqlserverSymbolTransBeforeWhere.
		String sql = "alter table \"%s\".\"%s\" drop constraint \"%s\"";
		absCons.logSql(sql, StringUtil.sqlserverSymbolTransBeforeWhere(schemaName), StringUtil.sqlserverSymbolTransBeforeWhere(absCons.getTableName()),
				StringUtil.sqlserverSymbolTransBeforeWhere(absCons.getName()));
		SqlExeUtil.executeUpdate(absCons.getConn(), sql, new Object[] { StringUtil.sqlserverSymbolTransBeforeWhere(schemaName), StringUtil.sqlserverSymbolTransBeforeWhere(absCons.getTableName()),
				StringUtil.sqlserverSymbolTransBeforeWhere(absCons.getName()) });
	}

	/**
	 * Builds ALTER TABLE ... ADD CONSTRAINT text but does not run it. Schema, table and constraint
	 * name are formatted into the prefix as given.
	 */
	public static String getConsCreateSql(AbsCons absCons, String schemaName,ConsTypeEnum cons_type) throws SQLException {
		String sql = "alter table \"%s\".\"%s\" add constraint \"%s\"";
		String createSql;
		if(cons_type.equals(ConsTypeEnum.C)) {
			String checkRule = getCheckRule(absCons, schemaName);
			// The check clause is inserted exactly as getCheckRule returns it; no parentheses are
			// added here.
			sql += " check %s";
			createSql = String.format(sql, schemaName, absCons.getTableName(), absCons.getName(),checkRule);
		}else if(cons_type.equals(ConsTypeEnum.D)) {
			// Reuses getMgProp for D, which supplies both the default expression and the column it
			// applies to.
			Map<String, String> map = getMgProp(absCons, schemaName, ConsTypeEnum.D);
			// Example: a definition of (0) on column qty gives ... add constraint "df1" default
			// (0) for "qty".
			sql += " default %s for \"%s\"";
			createSql = String.format(sql, schemaName, absCons.getTableName(), absCons.getName(),map.get("definition"),StringUtil.sqlserverSymbolTransBeforeWhere(map.get("name")));
		}else {
			List<String> columnNameList = getColumnNameList(absCons, schemaName, cons_type);
			StringBuffer columnName = new StringBuffer();
			// Quotes each column and adds a comma after every one but the last, so [id, code]
			// becomes "id","code". An empty list gives an empty string.
			for (int i = 0; i < columnNameList.size(); i++) {
				columnName.append("\"" + StringUtil.sqlserverSymbolTransBeforeWhere(columnNameList.get(i)) + "\"");
				if (i < columnNameList.size() - 1) {
					columnName.append(",");
				}
			}
			
			// A foreign key also needs the referenced table and its columns.
			if(cons_type.equals(ConsTypeEnum.R)) {
				Map<String, String> fkeyReftableMap = getFkeyReftable(absCons, schemaName);
				// Ordered by ordinal_position, like getColumnNameList, so the nth referencing
				// column pairs with the nth referenced column.
				List<String> fkeyRefCol = getFkeyRefCol(absCons, schemaName);
				StringBuffer refColumnName = new StringBuffer();
				for (int i = 0; i < fkeyRefCol.size(); i++) {
					refColumnName.append("\"" + StringUtil.sqlserverSymbolTransBeforeWhere(fkeyRefCol.get(i)) + "\"");
					if (i < fkeyRefCol.size() - 1) {
						refColumnName.append(",");
					}
				}
				sql += " foreign key(%s) references \"%s\".\"%s\"(%s)";
				// Seven arguments fill the seven %s slots: schema, table, name, local columns,
				// referenced schema, referenced table, referenced columns.
				createSql = String.format(sql, schemaName, absCons.getTableName(), absCons.getName(),columnName.toString(),fkeyReftableMap.get("table_schema"),fkeyReftableMap.get("table_name"),refColumnName.toString());
			}else {
				// P and U differ only in the keyword before the column list; for columns [id], P
				// yields ... primary key ("id").
				if(cons_type.equals(ConsTypeEnum.P)) {
					sql += " primary key (%s)";
				}else if(cons_type.equals(ConsTypeEnum.U)) {
					sql += " unique (%s)";
				}
				createSql = String.format(sql, schemaName, absCons.getTableName(), absCons.getName(),columnName.toString());
			}
		}
		
		return createSql;
	}
	
	/**
	 * Finds the referenced table by following the foreign key's unique_constraint_schema and
	 * unique_constraint_name to the key it points at in table_constraints. Only schema and
	 * constraint name are filtered, not the table.
	 */
	public static Map<String, String> getFkeyReftable(AbsCons absCons, String schemaName) throws SQLException {
		StringBuffer sb = new StringBuffer();
		sb.append("select t.table_name,t.table_schema from information_schema.referential_constraints  r ");
		sb.append("LEFT JOIN information_schema.table_constraints t ");
		sb.append("ON (r.unique_constraint_schema=t.constraint_schema AND  r.unique_constraint_name=t.constraint_name) ");
		sb.append("WHERE r.CONSTRAINT_schema='%s'  AND  r.constraint_name='%s'");
		absCons.logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absCons.getName()));
		return SqlQueryUtil.selectOneStrMap(absCons.getConn(), sb.toString(), new Object[] { StringUtil.sqlQuotTrans(schemaName),  StringUtil.sqlQuotTrans(absCons.getName()) });
	}

	/**
	 * Returns the columns of the referenced key, in key-position order.
	 */
	public static List<String> getFkeyRefCol(AbsCons absCons, String schemaName) throws SQLException {
		StringBuffer sb = new StringBuffer();
		sb.append("select t.column_name from information_schema.referential_constraints  r ");
		sb.append("LEFT JOIN information_schema.key_column_usage t ");
		sb.append("ON (r.unique_constraint_schema=t.constraint_schema AND  r.unique_constraint_name=t.constraint_name) ");
		sb.append("WHERE r.CONSTRAINT_schema='%s'  AND  r.constraint_name='%s' ORDER BY t.ordinal_position ");
		absCons.logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absCons.getName()));
		return SqlQueryUtil.selectOneColumn(absCons.getConn(), sb.toString(), new Object[] { StringUtil.sqlQuotTrans(schemaName),  StringUtil.sqlQuotTrans(absCons.getName()) });
	}

	public static String getCheckRule(AbsCons absCons, String schemaName) throws SQLException {
		String sql = "select check_clause AS check_rule from information_schema.check_constraints WHERE constraint_schema='%s' AND constraint_name='%s'";
		absCons.logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absCons.getName()));
		// Aliased to check_rule so the map key matches the get at the end of this line.
		return SqlQueryUtil.selectOneStrMap(absCons.getConn(), sql, new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absCons.getName())}).get("check_rule");
	}
}
