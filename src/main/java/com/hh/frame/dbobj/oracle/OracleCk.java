/*
 * Represents an Oracle check constraint on a table. Its condition is read from user_constraints,
 * and existence, enabling, disabling, dropping and property lookups are handed to ConsUtil.
 * getCreateSql rebuilds an ALTER TABLE ... ADD CONSTRAINT ... CHECK statement from the stored
 * condition.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsCk;
import com.hh.frame.dbobj.oracle.util.ConsUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class OracleCk extends AbsCk {
    public OracleCk(Connection conn, String tableName, String keyName, boolean isCaseSensitive) {
        super(conn, tableName, keyName, isCaseSensitive, true);
    }

    /**
     * Reads the constraint's condition text by name; get(0) throws when no constraint of that name
     * exists.
     */
    @Override
    public String getCheckRule() throws SQLException {
        String sql = "select search_condition from user_constraints where constraint_name='%s'";
        List<String> list = SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
        return list.get(0);
    }

    @Override
    public List<String> getColumnNameList() throws SQLException {
        return ConsUtil.getColumnNameList(this);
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

    @Override
    public Map<String, String> getProp() throws SQLException {
        return ConsUtil.getProp(this);
    }

    @Override
    public String getCreateSql() throws SQLException {
        // Identifiers are wrapped in double quotes with embedded quotes doubled, so a table named
        // my"tab is written as "my""tab". The condition is inserted exactly as the dictionary
        // stores it.
        String sql = "alter table \"%s\" add constraint \"%s\" check (%s)";
        return String.format(sql, tableName.replace("\"", "\"\""), objName.replace("\"", "\"\""), getCheckRule());
    }

    @Override
    public void drop() throws SQLException {
        ConsUtil.dropCons(this);
    }

    @Override
    public boolean exist() throws SQLException {
        return ConsUtil.consExist(this);
    }

    public Map<String, String> getMgProp() throws SQLException {
        return ConsUtil.getMgProp(this);
    }
}
