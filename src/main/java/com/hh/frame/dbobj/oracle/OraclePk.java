/*
 * Represents a primary key constraint on tableName and hands most reads and changes to ConsUtil,
 * passing this object. getCreateSql builds DDL from the stored column list, while the two-argument
 * overload and create take an explicit constraint name and columns. beRef and getBeRefMap look in
 * USER_CONSTRAINTS for constraints whose R_CONSTRAINT_NAME is this key. disableCascade and
 * dropCascade run ALTER TABLE ... CASCADE with both names double-quoted after checkIdentifier.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsPk;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.oracle.util.ConsUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class OraclePk extends AbsPk {

    public OraclePk(
            Connection conn,
            String tableName,
            String keyName,
            boolean isCaseSensitive) {
        super(conn, tableName, keyName, isCaseSensitive, true);
    }

    @Override
    public List<String> getColumnNameList() throws SQLException {
        return ConsUtil.getColumnNameList(this);
    }

    @Override
    public Map<String, String> getProp() throws SQLException {
        return ConsUtil.getProp(this);
    }

    @Override
    public String getCreateSql() throws SQLException {
        // The current columns are read first and then passed with objName, so the DDL matches the
        // key as it is now stored.
        return getCreateSql(objName, getColumnNameList());
    }

    public String getCreateSql(String consName, List<String> colNames)
            throws SQLException {
        // ConsTypeEnum.P selects primary key DDL for the given table, name and columns.
        return ConsUtil.getConsCreateSql(tableName, consName, colNames,
                ConsTypeEnum.P);
    }

    @Override
    public void drop() throws SQLException {
        ConsUtil.dropCons(this);
    }

    public void create(String consName, List<String> colNames)
            throws SQLException {
        // DDL is built from the arguments, not from objName, so the new key can have a different
        // name from the one this object refers to.
        SqlExeUtil.executeUpdate(conn, getCreateSql(consName, colNames));
    }

    @Override
    public boolean exist() throws SQLException {
        return ConsUtil.consExist(this);
    }

    public boolean enabled() throws SQLException {
        return ConsUtil.consEnabled(this);
    }

    public void enable() throws SQLException {
        ConsUtil.consEnable(this);
    }

    public void disable() throws SQLException {
        ConsUtil.consDisable(this);
    }

    /**
     * 返回数据库对象的mg属性集的map如： mgProp属性key集合定义见
     * {@link com.hh.frame.dbobj.enumerate.DefaultPropertyEnum.Oracle.Con} <br>
     * @return mg属性
     * @throws SQLException SQL异常
     */
    public Map<String, String> getMgProp() throws SQLException {
        return ConsUtil.getMgProp(this);
    }

    @Override
    public boolean beRef() throws SQLException {
        // Any constraint in the schema naming this key in R_CONSTRAINT_NAME, that is, a foreign
        // key pointing at it, makes beRef true.
        String sql = "select * from user_constraints where R_CONSTRAINT_NAME='%s'";
        logSql(sql, StringUtil.sqlQuotTrans(objName));
        return SqlQueryUtil.getCountSql(conn, sql, StringUtil.sqlQuotTrans(objName)) > 0;
    }

    public void disableCascade() throws SQLException {
        // CASCADE also disables the enabled foreign keys that depend on this key; without it
        // Oracle rejects disabling a key that such foreign keys reference.
        String sql = "alter table \"%s\" disable  constraint \"%s\" cascade";
        logSql(sql, tableName, StringUtil.sqlQuotTrans(objName));
        // tableName is checked as given, while objName is escaped with sqlQuotTrans first; a
        // double quote in either raises SQLException before anything runs.
        SqlExeUtil.executeUpdate(conn, sql, checkIdentifier(tableName), checkIdentifier(StringUtil.sqlQuotTrans(objName)));
    }

    private static String checkIdentifier(String name) throws SQLException {
        if (name != null && name.indexOf('"') >= 0) {
            throw new SQLException("Invalid identifier: " + name);
        }
        return name;
    }

    @Override
    public List<Map<String, String>> getBeRefMap() throws SQLException {
        // Returns one map per referencing constraint, including the table that holds it and its
        // state columns.
        String sql = "select CONSTRAINT_NAME, STATUS, VALIDATED, DEFERRABLE, DEFERRED, TABLE_NAME from " +
                " user_constraints where R_CONSTRAINT_NAME='%s'";
        logSql(sql, StringUtil.sqlQuotTrans(objName));
        return SqlQueryUtil.selectStrMapList(conn, sql, StringUtil.sqlQuotTrans(objName));
    }

    public boolean isValidated() throws SQLException {
        return ConsUtil.consIsValidated(this);
    }

    public void dropCascade() throws SQLException {
        // CASCADE also drops the foreign keys that reference this key.
        String sql = "alter table \"%s\" drop constraint \"%s\" cascade";
        logSql(sql, StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));
        // Both names are escaped with sqlQuotTrans and then checked for double quotes before
        // execution.
        SqlExeUtil.executeUpdate(conn, sql, checkIdentifier(StringUtil.sqlQuotTrans(tableName)), checkIdentifier(StringUtil.sqlQuotTrans(objName)));
    }
}
