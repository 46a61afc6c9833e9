/*
 * Reads one table constraint from the catalog tables named by prefix (prefix_constraint,
 * prefix_class, prefix_attribute, prefix_type) and from information_schema.columns, and turns it
 * into DDL. Most lookups first resolve the schema and table OIDs through GetOidUtil. They then
 * select the prefix_constraint row that matches namespace, owning table and constraint name.
 * getConsCreateSql ties these together: it collects column names, the referenced table and
 * columns, check text or server definition, and formats an ALTER TABLE ... ADD CONSTRAINT
 * statement. Each query runs on the connection held by the AbsCons.
 */
package com.hh.frame.dbobj.hhdb.utils;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.MapUtil;
import com.hh.frame.dbobj.base.AbsCons;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.enumerate.DefaultPropertyEnum;
import com.hh.frame.dbobj.util.DbObjUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ConsUtil {
	/**
	 * Default catalog prefix; every method here takes its own prefix argument, which shadows this
	 * field.
	 */
	public static String prefix = "hh";

	/**
	 * Returns the constrained columns' names in the order of the constraint's conkey, not in table
	 * order.
	 */
	public static List<String> getColumnNameList(AbsCons base, String schemaName, boolean isCaseSensitive,
			String prefix) throws SQLException {
		// Comes back as a parenthesised list such as (3,1), used both as the IN list and as the
		// ordering key.
		String colPositions = getConsDepColPosition(base, schemaName, isCaseSensitive, prefix);
		// translate turns (3,1) into ,3,1, and strpos ranks each column by where ,n, occurs:
		// column 3 is found at 1 and column 1 at 3, so column 3 comes first. %3$s reuses the third
		// argument.
		String sql = " select column_name from information_schema.columns" + " where table_schema='%s'"
				+ " and table_name='%s'" + " and ordinal_position in %s"
				+ " order by strpos(translate('%3$s', '()', ',,'), ',' || ordinal_position || ',')"; // 按约束中的列顺序
		// Single quotes are escaped because the values are placed inside quoted literals in the
		// SQL text.
		schemaName = StringUtil.sqlQuotTrans(schemaName);
		base.logSql(sql, schemaName, StringUtil.sqlQuotTrans(base.getTableName()), colPositions);
		return SqlQueryUtil.selectOneColumn(base.getConn(), sql,
				new Object[] { schemaName, StringUtil.sqlQuotTrans(base.getTableName()), colPositions });
	}

	/**
	 * Returns all columns of the matching prefix_constraint row as strings keyed by column name.
	 */
	public static Map<String, String> getProp(AbsCons base, String schemaName, boolean isCaseSensitive, String prefix)
			throws SQLException {
		String schemaOid = GetOidUtil.getSchemaOid(base.getConn(), schemaName, isCaseSensitive, prefix);
		String tableOid = GetOidUtil.getTableOid(base.getConn(), schemaName, base.getTableName(), isCaseSensitive,
				prefix);
		// connamespace and conrelid are compared with the OIDs resolved above; together with
		// conname they pick one constraint of one table.
		String sql = "select * from " + prefix + "_constraint where connamespace='%s' and conrelid='%s' and conname='%s'  ";
		base.logSql(sql, schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()));
		return SqlQueryUtil.selectOneStrMap(base.getConn(), sql,
				new Object[] { schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()) });
	}

	/**
	 * The logged SQL shows the raw names, while the executed statement uses the quoted forms.
	 */
	public static void dropCons(AbsCons base, String schemaName) throws SQLException {
		String sql = "ALTER TABLE %s.%s drop CONSTRAINT %s";
		base.logSql(sql, schemaName, base.getTableName(), base.getName());
		SqlExeUtil.executeUpdate(base.getConn(), sql,
				new Object[] { quoteIdent(schemaName), quoteIdent(base.getTableName()), quoteIdent(base.getName()) });
	}

	/**
	 * Wraps a name in double quotes and doubles inner double quotes, so a"b becomes "a""b" and
	 * mixed case or spaces are kept; a null name becomes the quoted text null.
	 */
	private static String quoteIdent(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/**
	 * True when the count for the matching prefix_constraint rows is not zero.
	 */
	public static boolean consExist(AbsCons base, String schemaName, boolean isCaseSensitive, String prefix)
			throws SQLException {
		String schemaOid = GetOidUtil.getSchemaOid(base.getConn(), schemaName, isCaseSensitive, prefix);
		String tableOid = GetOidUtil.getTableOid(base.getConn(), schemaName, base.getTableName(), isCaseSensitive,
				prefix);
		String sql = "select conname from " + prefix
				+ "_constraint " + "where connamespace='%s' and conrelid='%s' and conname='%s' ";
		base.logSql(sql, schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()));
		int count = SqlQueryUtil.getCountSql(base.getConn(), sql,
				new Object[] { schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()) });
		if (count != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Chooses the body by type: a column list for primary key and unique, the stored rule for
	 * check, the server definition for exclusion, and a rebuilt statement with references for
	 * foreign keys.
	 */
	public static String getConsCreateSql(AbsCons base, String schemaName, ConsTypeEnum consType,
			boolean isCaseSensitive, String prefix) throws SQLException {
		// The column list is read for every type, even for those whose fields are replaced below.
		List<String> colNames = getColumnNameList(base, schemaName, isCaseSensitive, prefix);
		String fields = "(";
		// A single name is used as is and several are joined with commas, e.g. [a, b] gives (a,b);
		// names are not quoted.
		if (colNames.size() > 1) {
			fields += StringUtils.join(colNames, ',');
		} else {
			fields += colNames.get(0);
		}
		fields += ")";
		String keyType = "";
		if (consType.equals(ConsTypeEnum.P)) {
			keyType = "primary key";
		} else if (consType.equals(ConsTypeEnum.U)) {
			keyType = "unique";
		} else if (consType.equals(ConsTypeEnum.C)) {

			keyType = "check";
			// For check constraints the parenthesised list is discarded and the consrc text is
			// used in its place.
			fields = getCheckRule(base , schemaName  , isCaseSensitive , prefix);
		} else if (consType.equals(ConsTypeEnum.X)) {
			// keyType stays empty because the server definition carries its own keyword, as in
			// EXCLUDE USING gist (...).
			fields = getConsDef(base, schemaName, isCaseSensitive, prefix);
		}
			
		// For R, keyType is still empty here; the branch below replaces the whole statement.
		String createSql = String.format("ALTER TABLE %s.%s ADD CONSTRAINT %s %s %s", quoteIdent(schemaName),
				quoteIdent(base.getTableName()), quoteIdent(base.getName()), keyType, fields);
		if (consType.equals(ConsTypeEnum.R)) {
			// Referenced columns come from confkey and the referenced table from confrelid; both
			// tables are qualified with the same schemaName.
			List<String> consFkeyRefCols = getConsFkeyRefCol(base, schemaName, isCaseSensitive, prefix);
			String reftable = getFkeyReftable(base, schemaName, isCaseSensitive, prefix);
			keyType = "foreign key";
			String refFields = "(";
			if (consFkeyRefCols.size() > 1) {
				refFields += StringUtils.join(consFkeyRefCols, ',');
			} else {
				refFields += consFkeyRefCols.get(0);
			}
			refFields += ")";
			// Example: ALTER TABLE "s"."t" ADD CONSTRAINT "fk" foreign key (a) references "s"."r"
			// (id).
			createSql = String.format("ALTER TABLE %s.%s ADD CONSTRAINT %s %s %s references %s.%s %s",
					quoteIdent(schemaName), quoteIdent(base.getTableName()), quoteIdent(base.getName()), keyType,
					fields, quoteIdent(schemaName), quoteIdent(reftable), refFields);
		}
		return createSql;
	}
	
	/**
	 * Returns the consrc text of the matching constraint row, used as the body of a CHECK clause.
	 */
	public static String getCheckRule(AbsCons base, String schemaName, boolean isCaseSensitive, String prefix)
			throws SQLException {
		String schemaOid = GetOidUtil.getSchemaOid(base.getConn(), schemaName, isCaseSensitive, prefix);
		String tableOid = GetOidUtil.getTableOid(base.getConn(), schemaName, base.getTableName(), isCaseSensitive,
				prefix);
		String sql = "select consrc from " + prefix
				+ "_constraint " + "where connamespace='%s' and conrelid='%s' and conname='%s' ";
		base.logSql(sql, schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(base.getConn(), sql,
				new Object[] { schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()) });
		return  map.get("consrc");
		
	}


	/**
	 * The server's definition of the constraint, such as EXCLUDE USING gist (c WITH &&).
	 */
	public static String getConsDef(AbsCons base, String schemaName, boolean isCaseSensitive, String prefix)
			throws SQLException {
		String tableOid = GetOidUtil.getTableOid(base.getConn(), schemaName, base.getTableName(), isCaseSensitive,
				prefix);
		// Unlike the other queries, this one uses ? placeholders, with the table OID cast to oid.
		String sql = "select " + prefix + "_get_constraintdef(oid) as def from " + prefix
				+ "_constraint where conrelid=cast(? as oid) and conname=?";
		List<String> def = DbObjUtil.selectColumn(base, sql, tableOid, base.getName());
		// No matching row yields null.
		return def.isEmpty() ? null : def.get(0);
	}

	/**
	 * Rewrites the conkey array text, e.g. {3,1}, into (3,1) so it can serve as an SQL IN list; a
	 * missing value stays null.
	 */
	private static String getConsDepColPosition(AbsCons base, String schemaName, boolean isCaseSensitive, String prefix)
			throws SQLException {
		String schemaOid = GetOidUtil.getSchemaOid(base.getConn(), schemaName, isCaseSensitive, prefix);
		String tableOid = GetOidUtil.getTableOid(base.getConn(), schemaName, base.getTableName(), isCaseSensitive,
				prefix);
		String sql = "select  conkey from " + prefix + "_constraint where connamespace='%s' and conrelid='%s' and conname='%s'  ";
		base.logSql(sql, schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(base.getConn(), sql,
				new Object[] { schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()) });
		String conkey = map.get("conkey");
		if(conkey!=null){
		conkey = conkey.replace("{", "(");
		conkey = conkey.replace("}", ")");
		}
		return conkey;
	}
	
	/**
	 * Same conversion as getConsDepColPosition, but for confkey, the referenced-column positions
	 * of a foreign key.
	 */
	private static String getConsDepColPositionForfkey(AbsCons base, String schemaName, boolean isCaseSensitive, String prefix)
			throws SQLException {
		String schemaOid = GetOidUtil.getSchemaOid(base.getConn(), schemaName, isCaseSensitive, prefix);
		String tableOid = GetOidUtil.getTableOid(base.getConn(), schemaName, base.getTableName(), isCaseSensitive,
				prefix);
		String sql = "select  confkey from " + prefix + "_constraint where connamespace='%s' and conrelid='%s' and conname='%s'  ";
		base.logSql(sql, schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(base.getConn(), sql,
				new Object[] { schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()) });
		String confkey = map.get("confkey");
		confkey = confkey.replace("{", "(");
		confkey = confkey.replace("}", ")");
		return confkey;
	}

	/**
	 * Mirrors getColumnNameList, but looks the names up in the referenced table and orders them as
	 * in confkey.
	 */
	public static List<String> getConsFkeyRefCol(AbsCons base, String schemaName, boolean isCaseSensitive,
			String prefix) throws SQLException {
		String refColPositions = getConsDepColPositionForfkey(base, schemaName, isCaseSensitive, prefix);
		String refTablename = getFkeyReftable(base, schemaName, isCaseSensitive, prefix);
		String sql = " select column_name from information_schema.columns" + " where table_schema='%s'"
				+ " and table_name='%s'" + " and ordinal_position in %s"
				+ " order by strpos(translate('%3$s', '()', ',,'), ',' || ordinal_position || ',')"; // 按约束中的列顺序
		schemaName = StringUtil.sqlQuotTrans(schemaName);
		refTablename = StringUtil.sqlQuotTrans(refTablename);
		base.logSql(sql, schemaName, refTablename, refColPositions);
		return SqlQueryUtil.selectOneColumn(base.getConn(), sql,
				new Object[] { schemaName, refTablename, refColPositions });
	}
	
	/**
	 * Joins prefix_class on confrelid to get the name of the table the foreign key points to.
	 */
	public static String getFkeyReftable(AbsCons base, String schemaName, boolean isCaseSensitive, String prefix)
			throws SQLException {
		String schemaOid = GetOidUtil.getSchemaOid(base.getConn(), schemaName, isCaseSensitive, prefix);
		String tableOid = GetOidUtil.getTableOid(base.getConn(), schemaName, base.getTableName(), isCaseSensitive,
				prefix);
		String sql = "select  relname from " + prefix + "_constraint c left join "+prefix+"_class h on c.confrelid=h.oid "
				+ " where connamespace='%s' and conrelid='%s' and conname='%s'  ";
		base.logSql(sql, schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(base.getConn(), sql,
				new Object[] { schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()) });
		return map.get("relname");
	}

	/**
	 * Reads the deferrable, deferred and validated flags, then applies MapUtil.removeSameValue
	 * against the DefaultPropertyEnum.Hhdb.Con defaults before returning that same map.
	 */
	public static Map<String, String> getMgProp(AbsCons base, String schemaName, boolean isCaseSensitive, String prefix)
			throws SQLException {
		String schemaOid = GetOidUtil.getSchemaOid(base.getConn(), schemaName, isCaseSensitive, prefix);
		String tableOid = GetOidUtil.getTableOid(base.getConn(), schemaName, base.getTableName(), isCaseSensitive,
				prefix);
		String sql = "select condeferrable,condeferred,convalidated from " + prefix
				+ "_constraint where connamespace='%s' and conrelid='%s' and conname='%s'  ";
		base.logSql(sql, schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(base.getConn(), sql,
				new Object[] { schemaOid, tableOid, StringUtil.sqlQuotTrans(base.getName()) });
		Map<String, String> defaultValueMap = DefaultPropertyEnum.Hhdb.Con.getDefaultValueMap();
		MapUtil.removeSameValue(map, defaultValueMap);
		return map;
	}

	public static Map<String, String> getConType(AbsCons base, String tableName, ConsTypeEnum consType, String prefix)
			throws SQLException {
		// Only P, U and F are mapped to contype letters; any other type leaves type null.
		String type=null;
		if(consType.equals(ConsTypeEnum.P)) {
			type="p";
		}else if(consType.equals(ConsTypeEnum.U)) {
			type="u";
		}else if(consType.equals(ConsTypeEnum.F)) {
			type="f";
		}
		// The attribute join uses conkey[1], so only the first constraint column is reported; the
		// table is matched by relname alone, and selectOneStrMap returns a single row.
		String sql = new StringBuilder().append("select a.attname as colname,b.typname as typename,d.conname as pk_name, d.contype from ")
				.append(prefix).append("_constraint  d inner join ")
				.append(prefix).append("_class c ").append("on d.conrelid = c.oid ").append("inner join ")
				.append(prefix).append("_attribute a on a.attrelid = c.oid ")
				.append("and  a.attnum = d.conkey[1] ")
				.append("inner join ")
				.append(prefix).append("_type b on b.oid = a.atttypid ")
				.append("where c.relname = '%s' ")
				.append("and d.contype='%s'").toString();
		base.logSql(sql, tableName, type);
		return SqlQueryUtil.selectOneStrMap(base.getConn(),
				sql, new Object[] { tableName,type });
	}


}
