/*
 * Static helpers for Oracle constraints in the current schema, most taking an AbsCons that
 * supplies the connection, the constraint and table names and the logSql hook. Reads go to
 * USER_CONSTRAINTS and USER_CONS_COLUMNS. Changes are ALTER TABLE statements with both names
 * double-quoted and embedded quotes doubled. getConsCreateSql touches no database and only formats
 * DDL from its arguments.
 */
package com.hh.frame.dbobj.oracle.util;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.MapUtil;
import com.hh.frame.dbobj.base.AbsBase;
import com.hh.frame.dbobj.base.AbsCons;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.enumerate.DefaultPropertyEnum;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * oracle约束对应的类方法
 */
public class ConsUtil {

	/** 获取约束中列集合 */
	public static List<String> getColumnNameList(AbsCons base) throws SQLException {
		// Ordering by POSITION returns the columns in key order, so a composite key keeps the
		// sequence needed to recreate it.
		String sql = "select COLUMN_NAME from user_cons_columns where Constraint_NAME='%s' order by POSITION";
		base.logSql(sql, base.getName());
		return SqlQueryUtil.selectOneColumn(base.getConn(), sql, StringUtil.sqlQuotTrans(base.getName()));
	}
	
	/** 获取约束属性 */
	public static Map<String, String> getProp(AbsCons base) throws SQLException {
		String sql = "select * from user_constraints where Constraint_NAME='%s'";
		base.logSql(sql, base.getName());
		return SqlQueryUtil.selectOneStrMap(base.getConn(), sql, StringUtil.sqlQuotTrans(base.getName()));
	}
	
	/** 获取约束部分属性(包含管理相关) */
	public static Map<String, String> getMgProp(AbsCons base) throws SQLException {
		String sql = "select DEFERRABLE, DEFERRED, VALIDATED, GENERATED, STATUS from user_constraints where Constraint_NAME='%s'";
		base.logSql(sql, base.getName());
		Map<String, String> mgProp = SqlQueryUtil.selectOneStrMap(base.getConn(), sql, StringUtil.sqlQuotTrans(base.getName()));
		// The queried row is handed with the Oracle constraint defaults to
		// MapUtil.removeSameValue, and that same map is returned, so whatever the call changes
		// shows in the result.
		Map<String, String> defaultValueMap = DefaultPropertyEnum.Oracle.Con.getDefaultValueMap();
		MapUtil.removeSameValue(mgProp, defaultValueMap);
		return mgProp;
	}
	
	/** 删除约束 */
	public static void dropCons(AbsCons base) throws SQLException {
		String sql = "alter table \"%s\" drop constraint \"%s\"";
		base.logSql(sql, base.getTableName(), base.getName());
		SqlExeUtil.executeUpdate(base.getConn(), sql, escapeIdentifier(base.getTableName()), escapeIdentifier(base.getName()));
	}
	
	/** 检测约束在数据库中是否真实存在 */
	public static boolean consExist(AbsCons base) throws SQLException {
		String sql = "select * from user_constraints where constraint_name='%s'";
		base.logSql(sql, base.getName());
		return SqlQueryUtil.existData(base.getConn(), sql, StringUtil.sqlQuotTrans(base.getName()));
	}
	
	/** 判断约束是否可用 */
	public static boolean consEnabled(AbsCons base) throws SQLException {
		String sql = "select STATUS from user_constraints where Constraint_NAME='%s'";
		base.logSql(sql, base.getName());
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(base.getConn(), sql, StringUtil.sqlQuotTrans(base.getName()));
		// Only the exact value ENABLED counts as enabled; any other status, such as DISABLED,
		// returns false.
		String status = map.get("STATUS");
		// 判断约束状态是否为可用
		if (status.equals("ENABLED")) {
			return true;
		}
		return false;
	}
	
	/** 获取约束集合 */
	public static Set<String> getCons (AbsBase base, String tableName, ConsTypeEnum cons_type) throws SQLException {
		// A HashSet keeps each constraint name once and in no particular order.
		Set<String> set = new HashSet<String>();
		String sql = "select CONSTRAINT_NAME from user_constraints where TABLE_NAME='%s' and CONSTRAINT_TYPE='%s'";
		// The enum constant's name is used as the CONSTRAINT_TYPE code, so ConsTypeEnum.P queries
		// type 'P'.
		base.logSql(sql, tableName, cons_type.name());
		List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(base.getConn(), sql, 
				StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(cons_type.name()));
		for (Map<String, String> map : mapList) {
			set.add(map.get("CONSTRAINT_NAME"));
		}
		return set;
	}
	
	/**
	 * 获取创建约束语句 如：ALTER TABLE "tableName" ADD CONSTRAINT "consName" PRIMARY KEY("columnName");
	 * @param tableName 表名称
	 * @param consName 约束名称
	 */
	public static String getConsCreateSql (String tableName, String consName, List<String> colNames, ConsTypeEnum cons_type) throws SQLException {
		// 获取字段名称
		String fields = "";
		// Expects at least one column name. With several, the delimiter starts empty so no leading
		// comma appears: [ID, CODE] becomes "ID","CODE".
		if (colNames.size()>1) {
			String delimiter = "";
			for (int i = 0; i < colNames.size(); i++) {
				fields = fields + delimiter + "\"" + escapeIdentifier(colNames.get(i)) + "\"";
				delimiter = ",";
			}
		} else {
			fields = "\"" + escapeIdentifier(colNames.get(0)) + "\"";
		}
		// 判断约束类型
		String keyType = "";
		// Only P and U set a keyword here: P gives primary key and U gives unique.
		if (cons_type.equals(ConsTypeEnum.P)) {
			keyType = "primary key";
		}
		if (cons_type.equals(ConsTypeEnum.U)) {
			keyType = "unique";
		}
		String sql = "alter table \"%s\" add constraint \"%s\" %s(%s)";
		// With a blank name the constraint clause is left out and Oracle generates the name: table
		// T, column ID and type P give alter table "T" add primary key("ID"). With name PK_T the
		// result is alter table "T" add constraint "PK_T" primary key("ID").
		if (StringUtils.isBlank(consName)) {
			sql = "alter table \"%s\" add %s(%s)";
			return String.format(sql,escapeIdentifier(tableName),keyType,fields);
		}
		return String.format(sql,escapeIdentifier(tableName),escapeIdentifier(consName),keyType,fields); 
	}
	
	public static void consEnable (AbsCons cons) throws SQLException {
		String sql = "alter table \"%s\" enable  constraint \"%s\"";
		cons.logSql(sql, cons.getTableName(), cons.getName());
		SqlExeUtil.executeUpdate(cons.getConn(), sql, escapeIdentifier(StringUtil.sqlQuotTrans(cons.getTableName())), 
				escapeIdentifier(StringUtil.sqlQuotTrans(cons.getName())));
	}
	
	public static void consDisable (AbsCons cons) throws SQLException {
		String sql = "alter table \"%s\" disable  constraint \"%s\"";
		cons.logSql(sql, cons.getTableName(), cons.getName());
		SqlExeUtil.executeUpdate(cons.getConn(), sql, escapeIdentifier(StringUtil.sqlQuotTrans(cons.getTableName())), 
				escapeIdentifier(StringUtil.sqlQuotTrans(cons.getName())));
	}

	/** 是否验证 */
	public static boolean consIsValidated (AbsCons cons) throws SQLException {
		String sql = "select VALIDATED from user_constraints where Constraint_NAME='%s'";
		cons.logSql(sql, cons.getName());
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(cons.getConn(), sql, StringUtil.sqlQuotTrans(cons.getName()));
		String status = map.get("VALIDATED");
		// Only the exact value VALIDATED returns true; NOT VALIDATED or any other value gives
		// false.
		return status.equals("VALIDATED");
	}

	/** 更新约束状态信息：是否启用、是否验证 */
	public static void updateConsStatusInfo (AbsCons cons, boolean isEnabled, boolean isValidated) throws SQLException {
		// The two flags pick their keywords independently, e.g. true and false give alter table
		// "T" enable novalidate constraint "C".
		String status = isEnabled?"enable":"disable";
		String validated = isValidated?"validate":"novalidate";
		String sql = "alter table \"%s\" %s %s constraint \"%s\"";
		cons.logSql(sql, cons.getTableName(), status, validated, cons.getName());
		SqlExeUtil.executeUpdate(cons.getConn(), sql, escapeIdentifier(StringUtil.sqlQuotTrans(cons.getTableName())), status, validated, escapeIdentifier(StringUtil.sqlQuotTrans(cons.getName())));
	}

	/**
	 * Doubles embedded double quotes so a name stays a single quoted identifier, e.g. a"b becomes
	 * a""b; null is returned unchanged.
	 */
	private static String escapeIdentifier(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}
	
}
