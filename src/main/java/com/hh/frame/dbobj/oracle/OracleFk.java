/*
 * Represents an Oracle foreign-key constraint. ConsUtil handles its columns, properties,
 * existence, enable state and drop, while this class resolves what it references. The referenced
 * side is found in two steps: first the R_constraint_name of this constraint, then that
 * constraint's table and its columns in position order. getCreateSql joins both sides into an
 * ALTER TABLE ... ADD CONSTRAINT ... FOREIGN KEY ... REFERENCES statement.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsFk;
import com.hh.frame.dbobj.oracle.util.ConsUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OracleFk extends AbsFk {

    public OracleFk(Connection conn, String tableName, String keyName, boolean isCaseSensitive) {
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
        // Local and referenced columns are paired by position, so both collections must come in
        // key order.
        String sql = "alter table \"%s\" add constraint \"%s\" foreign key(%s) references \"%s\"(%s)";
        return String.format(sql, tableName.replace("\"", "\"\""), objName.replace("\"", "\"\""),
                quoteList(getColumnNameList()), getRefTabName().replace("\"", "\"\""), quoteList(getRefColNameSet()));
    }

    /** 列名加双引号并以逗号连接，如 "A","B" */
    private static String quoteList(Collection<String> names) {
        // An empty collection yields an empty string, and a double quote inside a name is doubled.
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(sb.length() > 0 ? "," : "").append("\"").append(name.replace("\"", "\"\"")).append("\"");
        }
        return sb.toString();
    }

    @Override
    public void drop() throws SQLException {
        ConsUtil.dropCons(this);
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

    @Override
    public String getRefTabName() throws SQLException {
        // get(0) throws when the referenced constraint is not found in user_constraints.
        String refConsName = getRefConsName();
        String sql = "select table_name from user_constraints where constraint_name='%s'";
        this.logSql(sql, refConsName);
        List<String> l = SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{StringUtil.sqlQuotTrans(refConsName)});
        return l.get(0);
    }

    @Override
    public Set<String> getRefColNameSet() throws SQLException {
        // These are the referenced key's columns, not this constraint's own.
        String refConsName = getRefConsName();
        String sql = "select COLUMN_NAME from user_cons_columns where constraint_name='%s' order by POSITION";
        this.logSql(sql, refConsName);
        List<String> l = SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{StringUtil.sqlQuotTrans(refConsName)});
        //此处一定要按照位置来放入set
        Set<String> set = new LinkedHashSet<String>();
        for (String str : l) {
            set.add(str);
        }
        return set;
    }

    private String getRefConsName() throws SQLException {
        // R_constraint_name names the primary or unique key this foreign key points to; get(0)
        // throws when this constraint itself is missing.
        String sql = "select R_constraint_name from user_constraints where constraint_name='%s'";
        this.logSql(sql, objName);
        List<String> list = SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
        return list.get(0);
    }

    public Map<String, String> getMgProp() throws SQLException {
        return ConsUtil.getMgProp(this);
    }

}
