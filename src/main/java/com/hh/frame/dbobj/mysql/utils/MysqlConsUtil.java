/*
 * Reads MySQL constraint metadata from information_schema and turns it into drop and create
 * statements for the constraint an AbsCons describes. Each lookup keys on the given schema plus
 * the table and constraint names held by absCons. It escapes them with mysqlSymbolTransAfterWhere
 * for use inside quoted literals, logs the statement through absCons.logSql and runs it on
 * absCons's connection. getConsCreateSql combines several lookups: the constraint's columns, the
 * prefix lengths of its index, and for foreign keys the referenced table and columns. dropCons
 * calls consExist first, so dropping a constraint that is not there does nothing.
 */
package com.hh.frame.dbobj.mysql.utils;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsCons;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class MysqlConsUtil {

    /**
     * Columns of the constraint in key order; ordering by ordinal_position is what lets
     * getConsCreateSql pair each name with the prefix length at the same index from getKeyLength.
     */
    static public List<String> getColumnNameList(AbsCons absCons, String schemaName) throws SQLException {
        String sql = "select COLUMN_NAME from INFORMATION_SCHEMA.KEY_COLUMN_USAGE where CONSTRAINT_SCHEMA='%s' and table_name='%s' and constraint_name='%s' ORDER BY ordinal_position";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tableName = StringUtil.mysqlSymbolTransAfterWhere(absCons.getTableName());
        String keyName = StringUtil.mysqlSymbolTransAfterWhere(absCons.getName());
        absCons.logSql(sql, schName, tableName, keyName);
        return SqlQueryUtil.selectOneColumn(absCons.getConn(), sql, new Object[]{schName, tableName, keyName});
    }

    /**
     * The whole TABLE_CONSTRAINTS row for the constraint as a column-to-text map; getMgProp reads
     * the same row but only the five named columns.
     */
    static public Map<String, String> getProp(AbsCons absCons, String schemaName) throws SQLException {
        String sql = "SELECT * FROM information_schema.`TABLE_CONSTRAINTS` where TABLE_SCHEMA='%s' AND TABLE_NAME='%s' AND CONSTRAINT_NAME='%s' ";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tableName = StringUtil.mysqlSymbolTransAfterWhere(absCons.getTableName());
        String keyName = StringUtil.mysqlSymbolTransAfterWhere(absCons.getName());
        absCons.logSql(sql, schName, tableName, keyName);
        return SqlQueryUtil.selectOneStrMap(absCons.getConn(), sql, new Object[]{schName, tableName, keyName});
    }

    static public Map<String, String> getMgProp(AbsCons absCons, String schemaName) throws SQLException {
        String sql = "SELECT CONSTRAINT_SCHEMA,CONSTRAINT_NAME,TABLE_SCHEMA,TABLE_NAME,CONSTRAINT_TYPE FROM information_schema.`TABLE_CONSTRAINTS` where TABLE_SCHEMA='%s' AND TABLE_NAME='%s' AND CONSTRAINT_NAME='%s' ";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tableName = StringUtil.mysqlSymbolTransAfterWhere(absCons.getTableName());
        String keyName = StringUtil.mysqlSymbolTransAfterWhere(absCons.getName());
        absCons.logSql(sql, schName, tableName, keyName);
        return SqlQueryUtil.selectOneStrMap(absCons.getConn(), sql, new Object[]{schName, tableName, keyName});
    }

    /**
     * Names here go through mysqlSymbolTransBeforeWhere because they end up inside backticks
     * rather than string literals; the existence check runs first, so a missing constraint leaves
     * the table untouched.
     */
    static public void dropCons(AbsCons absCons, String schemaName, ConsTypeEnum cons_type) throws SQLException {
        if (consExist(absCons, schemaName, cons_type)) {
            String schName = StringUtil.mysqlSymbolTransBeforeWhere(schemaName);
            String tableName = StringUtil.mysqlSymbolTransBeforeWhere(absCons.getTableName());
            String keyName = StringUtil.mysqlSymbolTransBeforeWhere(absCons.getName());
            // A primary key is dropped without its name, since a MySQL table has at most one.
            if (cons_type.equals(ConsTypeEnum.P)) {
                String sql = "ALTER TABLE `%s`.`%s` DROP PRIMARY KEY";
                absCons.logSql(sql, schName, tableName);
                SqlExeUtil.executeUpdate(absCons.getConn(), sql, new Object[]{schName, tableName});
                return;
            }

            String keyType = "";
            // A unique constraint is dropped as the index that backs it, a foreign key with DROP
            // FOREIGN KEY.
            if (cons_type.equals(ConsTypeEnum.U)) {
                keyType = "INDEX";
            } else if (cons_type.equals(ConsTypeEnum.R)) {
                keyType = "FOREIGN KEY";
            }
            String sql = "ALTER TABLE `%s`.`%s` DROP %s `%s`";
            absCons.logSql(sql, schName, tableName, keyType, keyName);
            SqlExeUtil.executeUpdate(absCons.getConn(), sql, new Object[]{schName, tableName, keyType, keyName});
        }
    }

    /**
     * A constraint counts as present when at least one TABLE_CONSTRAINTS row matches the schema,
     * table and constraint name.
     */
    static public boolean consExist(AbsCons absCons, String schemaName, ConsTypeEnum cons_type) throws SQLException {
        String sql = "SELECT * FROM information_schema.`TABLE_CONSTRAINTS` where TABLE_SCHEMA='%s' AND TABLE_NAME='%s' and CONSTRAINT_NAME='%s' ";
        absCons.logSql(sql, StringUtil.mysqlSymbolTransAfterWhere(schemaName), StringUtil.mysqlSymbolTransAfterWhere(absCons.getTableName()),
                StringUtil.mysqlSymbolTransAfterWhere(absCons.getName()));
        int count = SqlQueryUtil.getCountSql(absCons.getConn(), sql, new Object[]{
                StringUtil.mysqlSymbolTransAfterWhere(schemaName), StringUtil.mysqlSymbolTransAfterWhere(absCons.getTableName()),
                StringUtil.mysqlSymbolTransAfterWhere(absCons.getName())});
        return count > 0;
    }

    /**
     * Builds an ALTER TABLE ... ADD statement from the live metadata rather than from absCons
     * alone. Example: columns [a, b] with key lengths [10, null] give `a`(10),`b`, so a unique key
     * named k on s.t becomes ALTER TABLE `s`.`t` ADD UNIQUE `k`(`a`(10),`b`).
     */
    static public String getConsCreateSql(AbsCons absCons, String schemaName, ConsTypeEnum cons_type) throws SQLException {
        String tableName = StringUtil.mysqlSymbolTransBeforeWhere(absCons.getTableName());
        String keyName = StringUtil.mysqlSymbolTransBeforeWhere(absCons.getName());
        List<String> columnNameList = getColumnNameList(absCons, schemaName);
        List<String> keyLength = getKeyLength(absCons, schemaName);
        StringBuffer columnName = new StringBuffer();
        for (int i = 0; i < columnNameList.size(); i++) {
            columnName.append("`" + StringUtil.mysqlSymbolTransBeforeWhere(columnNameList.get(i)) + "`");
            // keyLength is read by the same index, in the same order. A null or missing entry (a
            // foreign key backed by an index of another name) means the whole column is indexed.
            if (i < keyLength.size() && keyLength.get(i) != null) {
                columnName.append("(").append(keyLength.get(i)).append(")");
            }
            // No comma after the last column, so the list drops straight into the parentheses of
            // the statement.
            if (i != columnNameList.size() - 1) columnName.append(",");
        }

        String createSql;

        if (cons_type.equals(ConsTypeEnum.R)) {
            String sql = "ALTER TABLE `%s`.`%s` ADD CONSTRAINT `%s` FOREIGN KEY(%s) REFERENCES `%s`(%s)";
            String fkeyReftable = getFkeyReftable(absCons, schemaName);
            List<String> fkeyRefCol = getFkeyRefCol(absCons, schemaName);
            // Referenced columns come in ordinal_position order like the local ones, so the nth
            // local column points at the nth referenced column.
            StringBuffer refColumnName = new StringBuffer();
            for (String refColName : fkeyRefCol) {
                refColumnName.append("`" + StringUtil.mysqlSymbolTransBeforeWhere(refColName) + "`,");
            }

            // The trailing comma is cut with substring, so the foreign key needs at least one
            // referenced column here. The referenced table is written without a schema qualifier.
            createSql = String.format(sql, StringUtil.mysqlSymbolTransBeforeWhere(schemaName), tableName, keyName, columnName.toString(), StringUtil.mysqlSymbolTransBeforeWhere(fkeyReftable), refColumnName.substring(0, refColumnName.length() - 1).toString());
        } else {
            String keyType = "";
            if (cons_type.equals(ConsTypeEnum.P)) {
                keyType = "PRIMARY KEY";
            } else if (cons_type.equals(ConsTypeEnum.U)) {
                keyType = "UNIQUE `" + keyName + "`";
            }
            String sql = "ALTER TABLE `%s`.`%s` ADD %s(%s)";
            createSql = String.format(sql, StringUtil.mysqlSymbolTransBeforeWhere(schemaName), tableName, keyType, columnName.toString());
        }
        return createSql;
    }

    /**
     * DISTINCT collapses the one-row-per-column result of a multi-column foreign key into a single
     * referenced table name, which is then read from the map by its upper-case column label.
     */
    static public String getFkeyReftable(AbsCons absCons, String schemaName) throws SQLException {
        String sql = "select DISTINCT REFERENCED_TABLE_NAME from INFORMATION_SCHEMA.KEY_COLUMN_USAGE where CONSTRAINT_SCHEMA='%s' and table_name='%s' and CONSTRAINT_NAME='%s'";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tableName = StringUtil.mysqlSymbolTransAfterWhere(absCons.getTableName());
        String keyName = StringUtil.mysqlSymbolTransAfterWhere(absCons.getName());
        absCons.logSql(sql, schName, tableName, keyName);
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(absCons.getConn(), sql, new Object[]{schName, tableName, keyName});
        return map.get("REFERENCED_TABLE_NAME");
    }

    static public List<String> getFkeyRefCol(AbsCons absCons, String schemaName) throws SQLException {
        String sql = "select REFERENCED_COLUMN_NAME from INFORMATION_SCHEMA.KEY_COLUMN_USAGE where CONSTRAINT_SCHEMA='%s' and table_name='%s' and CONSTRAINT_NAME='%s' ORDER BY ordinal_position";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tableName = StringUtil.mysqlSymbolTransAfterWhere(absCons.getTableName());
        String keyName = StringUtil.mysqlSymbolTransAfterWhere(absCons.getName());
        absCons.logSql(sql, schName, tableName, keyName);
        return SqlQueryUtil.selectOneColumn(absCons.getConn(), sql, new Object[]{schName, tableName, keyName});
    }

    /**
     * Finds the table's primary-key columns by joining its constraints to their key columns on
     * name, schema and table. The constraint name in absCons plays no part, and without ORDER BY
     * the column order is whatever the server returns.
     */
    static public List<String> getColnmnNameByPk(AbsCons absCons, String schemaName) throws SQLException {
        String sql = "SELECT k.column_name FROM information_schema.table_constraints t JOIN information_schema.key_column_usage k USING (constraint_name,table_schema,table_name)\n" +
                "WHERE t.constraint_type='PRIMARY KEY' AND t.table_schema='%s' AND t.table_name='%s'";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tableName = StringUtil.mysqlSymbolTransAfterWhere(absCons.getTableName());
        absCons.logSql(sql, schName, tableName);
        return SqlQueryUtil.selectOneColumn(absCons.getConn(), sql, new Object[]{schName, tableName});
    }

    /**
     * SUB_PART is the indexed prefix length of each index column, or null when the whole column is
     * indexed. Ordering by SEQ_IN_INDEX keeps it aligned with getColumnNameList. INDEX_NAME is
     * matched against the constraint name, so nothing comes back when the backing index is named
     * differently.
     */
    static public List<String> getKeyLength(AbsCons absCons, String schemaName) throws SQLException {
        String sql = "SELECT SUB_PART FROM information_schema.STATISTICS WHERE TABLE_SCHEMA='%s' AND TABLE_NAME='%s' AND INDEX_NAME='%s'  ORDER BY SEQ_IN_INDEX";
        String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
        String tableName = StringUtil.mysqlSymbolTransAfterWhere(absCons.getTableName());
        String conName = StringUtil.mysqlSymbolTransAfterWhere(absCons.getName());
        absCons.logSql(sql, schName, tableName, conName);
        return SqlQueryUtil.selectOneColumn(absCons.getConn(), sql, new Object[]{schName, tableName, conName});
    }
}
