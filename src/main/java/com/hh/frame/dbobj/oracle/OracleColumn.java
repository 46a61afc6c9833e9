/*
 * Represents one column of an Oracle table, read from the user_tab_columns and user_col_comments
 * dictionaries. getCreateSql rebuilds an ALTER TABLE ... ADD statement from the column's
 * ColDefineBean, which getBean picks out of the column list OracleTable builds. exist and isNull
 * both rest on the single dictionary row returned by getProp. Names are double-quoted with inner
 * quotes doubled when written into DDL, and passed through sqlQuotTrans when used inside quoted
 * dictionary lookups.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsColumn;
import com.hh.frame.dbobj.bean.ColDefineBean;
import com.hh.frame.dbobj.enumerate.PropertyEnum;
import com.hh.frame.dbobj.util.DbObjUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class OracleColumn extends AbsColumn {


    public OracleColumn(Connection conn, String tableName, String columnName) {
        this(conn, tableName, columnName, false);
    }

    public OracleColumn(Connection conn, String tableName, String columnName, boolean isCaseSensitive) {
        super(conn, tableName, columnName, isCaseSensitive, true);
    }

    /**
     * Builds the whole table's column list and scans it, so the cost grows with the table's width.
     */
    @Override
    public ColDefineBean getBean() throws SQLException {
        // 取表的列定义中本列的bean，名称已是字典中的大小写
        for (ColDefineBean bean : new OracleTable(conn, tableName, true).getColumnBeanList()) {
            // Exact, case-sensitive match; the method returns null when the table has no column of
            // this name.
            if (bean.getName().equals(objName)) return bean;
        }
        return null;
    }

    /**
     * The log shows the raw names, while the executed statement uses the quote-doubled ones.
     */
    @Override
    public void drop() throws SQLException {
        String sql = "alter table \"%s\" drop column \"%s\"";
        this.logSql(sql, tableName, objName);
        SqlExeUtil.executeUpdate(conn, sql, tableName.replace("\"", "\"\""), objName.replace("\"", "\"\""));
    }

    /**
     * One map per column of the table, ordered by column_id, with each column's comment joined in
     * from user_col_comments.
     */
    @Override
    public List<Map<String, String>> getAllProp() throws SQLException {
        StringBuffer sb = new StringBuffer();
        sb.append("select t1.COLUMN_NAME,");
        sb.append("t1.DATA_TYPE,");
        sb.append("t1.DATA_LENGTH,");
        sb.append("t1.DATA_PRECISION,");
        sb.append("t1.DATA_DEFAULT,");
        sb.append("t1.DATA_SCALE,");
        sb.append("t1.NULLABLE,");
        sb.append("t2.COMMENTS,");
        sb.append("t1.DATA_TYPE_OWNER ");
        sb.append("from user_tab_columns t1,user_col_comments t2 ");
        sb.append("where t1.table_name='%s'");
        sb.append("and t1.table_name=t2.table_name  ");
        sb.append("and t1.column_name=t2.column_name ");
        sb.append("order by t1.column_id");
        String sql = sb.toString();
        this.logSql(sql, tableName);
        return SqlQueryUtil.selectStrMapList(conn, sql, new Object[]{StringUtil.sqlQuotTrans(tableName)});
    }


    /**
     * A column exists when its dictionary row has any field.
     */
    @Override
    public boolean exist() throws SQLException {
        return !getProp().isEmpty();
    }

    /**
     * Oracle marks nullable columns with Y; a missing row yields null for NULLABLE, which also
     * reads as not nullable.
     */
    @Override
    public boolean isNull() throws SQLException {
        return "Y".equals(getProp().get("NULLABLE"));
    }

    @Override
    public String getCreateSql() throws SQLException {
        // getBean returns null for a missing column, so the column must exist before this is
        // called.
        ColDefineBean bean = getBean();
        StringBuffer sb = new StringBuffer();
        sb.append("alter table \"").append(tableName.replace("\"", "\"\"")).append("\" add \"");
        sb.append(objName.replace("\"", "\"\"")).append("\" ");
        // The type is followed by its define part; a null define is written as nothing.
        sb.append(bean.getType()).append(StringUtils.defaultString(bean.getDefine()));
        if (StringUtils.isNotBlank(bean.getDefValue())) sb.append(" default ").append(bean.getDefValue());
        // NOT NULL is chosen by whether the nullable key is present in the bean's property map,
        // not by that key's value.
        if (bean.getProp().containsKey(PropertyEnum.Oracle.Column.nullable.name())) sb.append(" not null");
        return sb.toString();
    }

    @Override
    public String getComment(String colName) throws SQLException {
        // Null when no comment is set or no such column exists. Unlike OracleComment, names here
        // are not case-adjusted before the lookup.
        String sql = "select comments from user_col_comments where table_name = '%s' and column_name = '%s'";
        this.logSql(sql, tableName, colName);
        Map<String, String> commentMap = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(colName)});
        return commentMap.get("COMMENTS");
    }

    @Override
    public Map<String, String> getProp() throws SQLException {
        String sql = "select * from user_tab_columns where table_name = '%s' and column_name = '%s'";
        this.logSql(sql, tableName, objName);
        return SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName)});
    }

    /**
     * Uses ? placeholders, unlike the other lookups, so the names go in unescaped; the HashSet
     * drops duplicates and any order.
     */
    @Override
    public Set<String> getConsNameSet() throws SQLException {
        String sql = "select constraint_name from user_cons_columns where table_name = ? and column_name = ?";
        return new HashSet<>(DbObjUtil.selectColumn(this, sql, tableName, objName));
    }

}
