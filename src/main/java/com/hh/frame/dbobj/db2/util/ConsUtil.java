/*
 * Reads and changes DB2 table constraints through the SYSCAT.KEYCOLUSE and SYSCAT.TABCONST catalog
 * views. Each method takes a constraint object that supplies the connection, table name,
 * constraint name and SQL logging, and it logs its template and arguments before running it.
 * getConsCreateSql rebuilds an ALTER TABLE ... ADD CONSTRAINT statement. It takes the column list
 * for primary and unique keys, and for check constraints it calls getEnforced and getProp, which
 * each query TABCONST again.
 */
package com.hh.frame.dbobj.db2.util;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsBase;
import com.hh.frame.dbobj.base.AbsCons;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConsUtil {

	/**
	 * 获取约束列名称列表，按列序排列
	 */
	public static List<String> getColumnNameList(AbsCons base,String schemaName) throws SQLException {
		// ORDER BY COLSEQ returns the columns in their position within the key, not in table
		// order; the three arguments fill the slots as schema, table, constraint.
		String sql = "SELECT COLNAME FROM SYSCAT.KEYCOLUSE WHERE TABSCHEMA='%s' AND TABNAME='%s' AND CONSTNAME='%s' ORDER BY COLSEQ";
		base.logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(base.getTableName()), StringUtil.sqlQuotTrans(base.getName()));
		return SqlQueryUtil.selectOneColumn(base.getConn(), sql, new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(base.getTableName()), StringUtil.sqlQuotTrans(base.getName()) });
	}
	
	/**
	 * Returns the constraint's one TABCONST row as a column-name-to-string map; getEnforced and
	 * getConsCreateSql read ENFORCED and REMARKS from it.
	 */
	public static Map<String, String> getProp(AbsCons base,String schemaName)
            throws SQLException {
        String sql = "SELECT * FROM SYSCAT.TABCONST WHERE TABSCHEMA='%s' AND TABNAME='%s' AND CONSTNAME='%s'";
        base.logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(base.getTableName()), StringUtil.sqlQuotTrans(base.getName()));
        return SqlQueryUtil.selectOneStrMap(base.getConn(), sql, new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(base.getTableName()), StringUtil.sqlQuotTrans(base.getName()) });
    }
	
	public static void dropCons(AbsCons base,String schemaName) throws SQLException {
        // Double quotes keep the stored case of schema, table and constraint names.
        String sql = "alter table \"%s\".\"%s\" drop constraint \"%s\"";
        base.logSql(sql, schemaName, base.getTableName(), base.getName());
        SqlExeUtil.executeUpdate(base.getConn(), sql, new Object[] { schemaName, base.getTableName(), base.getName() });
    }
	
	public static boolean consExist(AbsCons base,String schemaName) throws SQLException {
        String sql = "SELECT * FROM SYSCAT.TABCONST WHERE TABSCHEMA='%s' "
                + "	AND TABNAME='%s' AND CONSTNAME='%s'";
        base.logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(base.getTableName()), StringUtil.sqlQuotTrans(base.getName()));
        // Same filter as getProp, but only tests whether a row is present.
        return SqlQueryUtil.existData(base.getConn(), sql, new Object[] { StringUtil.sqlQuotTrans(schemaName),
        		StringUtil.sqlQuotTrans(base.getTableName()), StringUtil.sqlQuotTrans(base.getName()) });
    }
	
	/**
	 * The enum constant's name is the TYPE code, so ConsTypeEnum.P matches TYPE='P'; the HashSet
	 * drops catalog order and collapses duplicate names.
	 */
	public static Set<String> getCons(AbsBase base,String schemaName, String tableName, ConsTypeEnum cons_type)
            throws SQLException {
        Set<String> set = new HashSet<String>();
        String sql = "SELECT CONSTNAME FROM SYSCAT.TABCONST WHERE TABSCHEMA='%s' AND TABNAME='%s' AND TYPE='%s'";
        base.logSql(sql, schemaName, tableName, cons_type.name());
        List<String> list = SqlQueryUtil.selectOneColumn(base.getConn(), sql, new Object[] { StringUtil.sqlQuotTrans(schemaName),
        		StringUtil.sqlQuotTrans(tableName), cons_type.name() });
        for (String name : list) {
            set.add(name);
        }
        return set;
    }
	
	/**
	 * An ENFORCED value of 'N' gives NOT ENFORCED; any other value gives ENFORCED.
	 */
	public static String getEnforced(AbsCons base,String schemaName)
            throws SQLException {
        Map<String, String> map = ConsUtil.getProp(base, schemaName);
        String enforced = map.get("ENFORCED");
        if (enforced.equals("N")) {
            return "NOT ENFORCED";
        }
        return "ENFORCED";
    }
	
	/**
	 * 双引号标识符内的双引号转义: a"b becomes a""b
	 */
	private static String quoteIdent(String name) {
		// A null name passes through unchanged.
		return name == null ? null : name.replace("\"", "\"\"");
	}

	/**
	 * 列名加双引号，保留列名的大小写
	 */
	public static String quotColNames(List<String> colNames){
		// Expects at least one name: an empty list reaches get(0) in the else branch, which throws
		// IndexOutOfBoundsException. Example: [ID, NAME] gives "ID","NAME"; [ID] gives "ID".
		String fields = "";
        if(colNames.size()>1){
            String delimiter = "";
            for (int i = 0; i < colNames.size(); i++) {
                fields = fields + delimiter + "\"" + colNames.get(i) + "\"";
                delimiter = ","; 
            }
        }else{
            fields = "\"" + colNames.get(0) +"\"";
        }
        return fields;
    }
	
	/**
	 * 生成主键、唯一、检查约束的创建语句；检查约束附带注释语句
	 */
	public static String getConsCreateSql(AbsCons base,String schemaName, List<String> colNames,ConsTypeEnum cons_type)
            throws SQLException {
        // Slots are schema, table, constraint name, key keyword, column list or check text, then
        // enforcement. Example: type P with columns [ID, NAME] gives ALTER TABLE "S"."T" ADD
        // CONSTRAINT "C" PRIMARY KEY("ID","NAME") plus a trailing space, since enforced stays
        // empty.
        String sql = "ALTER TABLE \"%s\".\"%s\" ADD CONSTRAINT \"%s\" %s(%s) %s";
        String key_type = "";
        String enforced = "";
        String fields = "";
        if (cons_type.equals(ConsTypeEnum.P)) {
            fields = quotColNames(colNames);
            key_type = "PRIMARY KEY";
        } else if (cons_type.equals(ConsTypeEnum.U)) {
            fields = quotColNames(colNames);
            key_type = "UNIQUE";
        } else if (cons_type.equals(ConsTypeEnum.K)) {
            key_type = "CHECK";
            enforced = ConsUtil.getEnforced(base, schemaName);
            // getEnforced has already queried TABCONST, so this branch reads the same row twice.
            Map<String, String> map = ConsUtil.getProp(base, schemaName);
            fields = base.getProp().get("TEXT");
            String remarks = map.get("REMARKS");
            if (remarks != null) {
                remarks = StringUtil.sqlQuotTrans(remarks);
            }
            // With a remark the result holds two statements in one string, joined by a semicolon.
            String comment = remarks == null ? "" : ";COMMENT ON CONSTRAINT %s.%s.%s IS '%s'";
            // With remarks null the plain template has six slots, and String.format ignores the
            // four extra arguments.
            return String.format(sql + comment, schemaName, base.getTableName(), base.getName(), key_type, fields, enforced, schemaName, base.getTableName(), base.getName(),remarks);
        }
        // Any type other than P, U or K also reaches this line, with key_type and fields still
        // empty.
        return String.format(sql, schemaName, base.getTableName(), base.getName(), key_type, fields, enforced);
    }
	
	/**
     * 约束生效
     * 
     * @throws SQLException
     */
    public static void consEnable(AbsCons cons,String schemaName) throws SQLException {
        // This and consDisable switch enforcement through ALTER FOREIGN KEY and escape each
        // identifier with quoteIdent before logging and running it.
        String sql = "ALTER TABLE \"%s\".\"%s\" ALTER FOREIGN KEY \"%s\" ENFORCED";
        cons.logSql(sql, quoteIdent(schemaName), quoteIdent(cons.getTableName()), quoteIdent(cons.getName()));
        SqlExeUtil.executeUpdate(cons.getConn(), sql, new Object[] { quoteIdent(schemaName), quoteIdent(cons.getTableName()), quoteIdent(cons.getName()) });
    }
    
    /**
     * 约束失效
     * 
     * @throws SQLException
     */
    public static void consDisable(AbsCons cons,String schemaName) throws SQLException {
        String sql = "ALTER TABLE \"%s\".\"%s\" ALTER FOREIGN KEY \"%s\" NOT ENFORCED";
        cons.logSql(sql, quoteIdent(schemaName), quoteIdent(cons.getTableName()), quoteIdent(cons.getName()));
        SqlExeUtil.executeUpdate(cons.getConn(), sql, new Object[] { quoteIdent(schemaName), quoteIdent(cons.getTableName()), quoteIdent(cons.getName()) });
    }
    
    /**
     * Like getProp, but the map holds only the OWNER, ENFORCED and REMARKS columns.
     */
    public static Map<String, String> getMgProp(AbsCons base,String schemaName)
            throws SQLException {
        String sql = "SELECT OWNER, ENFORCED, REMARKS FROM SYSCAT.TABCONST WHERE TABSCHEMA='%s' AND TABNAME='%s' AND CONSTNAME='%s'";
        base.logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(base.getTableName()), StringUtil.sqlQuotTrans(base.getName()));
        return SqlQueryUtil.selectOneStrMap(base.getConn(), sql, new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(base.getTableName()), StringUtil.sqlQuotTrans(base.getName()) });
    }
	
}
