/*
 * Wraps one table of the connected Oracle user, named by objName, answering questions about its
 * size, rows, comment, columns, indexes, constraints and extended properties, and dropping or
 * truncating it. Most operations build an SQL template, log it with logSql and run it through
 * SqlQueryUtil or SqlExeUtil. Dictionary lookups pass the name through StringUtil.sqlQuotTrans
 * into a quoted literal, while statements on the table itself pass it through escapeIdentifier
 * into a double-quoted identifier. getIndexNameSet calls getConsNameSet to remove constraint-named
 * indexes, and getColumnBeanList merges user_tab_columns rows with column comments from
 * OracleComment into ColDefineBean objects. getMgProp adds the referenced type and nested table
 * clauses.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsTable;
import com.hh.frame.dbobj.bean.ColDefineBean;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.enumerate.DataTypeOwnerEnum;
import com.hh.frame.dbobj.enumerate.PropertyEnum;
import com.hh.frame.dbobj.oracle.util.ConsUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class OracleTable extends AbsTable {

    /**
     * Passes false as the case-sensitivity flag.
     */
    public OracleTable(Connection p_conn, String p_tableName) {
        this(p_conn, p_tableName, false);
    }

    public OracleTable(Connection p_conn, String p_tableName, boolean p_isCaseSensitive) {
        super(p_conn, p_tableName, p_isCaseSensitive, true);
    }

    @Override
    public long getBytes() throws SQLException {
        // Sums the table's segments: TABLE, or TABLE PARTITION and TABLE SUBPARTITION of a
        // partitioned table.
        String sql = "select sum(bytes) from user_segments where segment_type like 'TABLE%%' and segment_name = '%s'";
        // In the template, %% stands for the literal % of the LIKE pattern once the name fills %s.
        logSql(sql, objName);

        // An aggregate without group by always returns one row, so the map holds a single value,
        // read below without naming its column.
        Map<String, String> sumMap = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
        // The sum is null when the table has no segment, which gives 0.
        String bytes = sumMap.values().iterator().next();
        return bytes == null ? 0 : Long.parseLong(bytes);
    }

    @Override
    public long countLineNum() throws SQLException {
        // The query lists one constant per row of the table; getCountSql turns it into the row
        // count.
        String sql = "select 1 from \"%s\"";
        logSql("Count:" + sql, objName);
        // The table name is a quoted identifier here, unlike the dictionary lookups that use
        // sqlQuotTrans.
        return SqlQueryUtil.getCountSql(conn, sql, new Object[]{escapeIdentifier(objName)});
    }

    @Override
    public String getComment() throws SQLException {
        String sql = "select comments from user_tab_comments where table_name = '%s'";
        logSql(sql, objName);

        Map<String, String> commentMap = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
        // COMMENTS is null when no comment is set or no such table exists.
        return commentMap.get("COMMENTS");

    }

    @Override
    public void drop() throws SQLException {
        String sql = "drop table \"%s\"";
        logSql(sql, objName);

        SqlExeUtil.executeUpdate(this.conn, sql, new Object[]{escapeIdentifier(this.objName)});
    }

    @Override
    public void truncate() throws SQLException {
        String sql = "truncate table \"%s\"";
        logSql(sql, objName);

        // Truncate is DDL in Oracle, so it commits and cannot be rolled back.
        SqlExeUtil.executeUpdate(this.conn, sql, new Object[]{escapeIdentifier(this.objName)});
    }

    @Override
    public void dropCascade() throws SQLException {
        String sql = "drop table \"%s\" cascade constraints";
        logSql(sql, objName);

        // cascade constraints also drops foreign keys of other tables that reference this one, so
        // the drop succeeds where a plain drop would fail.
        SqlExeUtil.executeUpdate(this.conn, sql, new Object[]{escapeIdentifier(this.objName)});
    }

    @Override
    public boolean exist() throws SQLException {
        // The left join keeps only tables absent from user_nested_tables, so a table storing a
        // nested table column reports false even though it is in user_objects.
        String sql = "select * from user_objects o left join user_nested_tables nt on o.OBJECT_NAME = nt.TABLE_NAME" +
                " where nt.TABLE_NAME is null and o.object_type='TABLE' and o.object_name='%s'";
        logSql(sql, objName);

        return SqlQueryUtil.getCountSql(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)}) != 0;
    }

    @Override
    public Map<String, String> getProp() throws SQLException {
        // Returns all user_objects columns of the table's row as strings.
        String sql = "select * from user_objects where object_type='TABLE' and object_name = '%s'";
        logSql(sql, objName);

        return SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
    }

    @Override
    public List<List<String>> selectRowStr() throws SQLException {
        // Reads the whole table at once; the paged overloads below limit the rows.
        String sql = "select * from \"%s\"";
        logSql(sql, objName);

        return SqlQueryUtil.selectStrList(conn, sql, new Object[]{escapeIdentifier(objName)});
    }

    @Override
    public List<List<Object>> selectRow() throws SQLException {
        String sql = "select * from \"%s\"";
        logSql(sql, objName);

        return SqlQueryUtil.selectList(conn, sql, new Object[]{escapeIdentifier(objName)});
    }

    @Override
    public List<List<String>> selectRowStr(long p_offset, long p_limit) throws SQLException {

        // Example: offset 20 and limit 10 fill ROWNUM <= 30 and rn > 20, giving rows 21 to 30;
        // each row also ends with the extra RN column from the outer select *.
        String sql = "select * from (select a.*, ROWNUM rn from " +
                "(select * from \"%s\") a where ROWNUM <=%d) where rn>%d";
        // The same three arguments go to logSql and to the query, in %s, %d, %d order.
        logSql(sql, objName, p_offset + p_limit, p_offset);
        return SqlQueryUtil.selectStrList(conn, sql, new Object[]{escapeIdentifier(objName), p_offset + p_limit, p_offset});
    }

    @Override
    public List<List<Object>> selectRow(long p_offset, long p_limit) throws SQLException {

        //查询某范围的数据行，按行号大于offset小于等于offset+limit获取数据
        String sql = "select * from (select a.*, ROWNUM rn from " +
                "(select * from \"%s\") a where ROWNUM <=%d) where rn>%d";
        logSql(sql, objName, p_offset + p_limit, p_offset);
        return SqlQueryUtil.selectList(conn, sql, new Object[]{escapeIdentifier(objName), p_offset + p_limit, p_offset});
    }

    @Override
    public Set<String> getIndexNameSet() throws SQLException {
        Set<String> result = new HashSet<>();

        // LOB indexes, which Oracle creates for LOB columns, are excluded by index_type.
        String sql = "select INDEX_NAME from user_indexes where table_name='%s' and index_type <> 'LOB'";
        logSql(sql, objName);

        List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
        for (Map<String, String> map : mapList) {
            result.add(map.get("INDEX_NAME"));
        }

        //移除含有的主键索引以及外键索引
        Set<String> conSet = getConsNameSet();
        // Any index whose name equals any constraint name of the table is removed, whatever the
        // constraint type, e.g. index PK_EMP for constraint PK_EMP.
        for (String str : conSet) {
            result.remove(str);
        }

        return result;
    }

    @Override
    public List<String> getColumnNameList() throws SQLException {
        // Unlike getColumnBeanList, this query has no order by column_id.
        String sql = "select column_name from user_tab_columns where table_name = '%s'";
        logSql(sql, objName);

        List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
        List<String> nameList = new ArrayList<>();
        for (Map<String, String> map : mapList) {
            nameList.add(map.get("COLUMN_NAME"));
        }

        return nameList;
    }

    @Override
    public Set<String> getConsNameSet() throws SQLException {
        Set<String> result = new HashSet<>();

        String sql = "select CONSTRAINT_NAME from user_constraints where table_name='%s'";
        logSql(sql, StringUtil.sqlQuotTrans(objName));
        List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql, new Object[]{StringUtil.sqlQuotTrans(objName)});
        // No constraints, or a null list, gives an empty set rather than null.
        if (mapList == null || mapList.size() == 0) return result;

        for (Map<String, String> map : mapList) {
            result.add(map.get("CONSTRAINT_NAME"));
        }

        return result;
    }


    @Override
    public String getPkName() throws SQLException {
        //返回主键名称
        Set<String> set = ConsUtil.getCons(this, objName, ConsTypeEnum.P);
        // An empty set gives null; otherwise the first name of the set is returned.
        if (set.size() == 0) return null;
        return set.iterator().next();
    }

    @Override
    public Set<String> getFkNameSet() throws SQLException {
        return ConsUtil.getCons(this, objName, ConsTypeEnum.R);
    }

    @Override
    public Set<String> getUkNameSet() throws SQLException {
        //查询表的唯一约束名称
        String sql = "select a.constraint_name " +
                "from user_constraints a " +
                "join user_cons_columns b " +
                "on a.constraint_name = b.constraint_name " +
                "join user_tab_columns c " +
                "on b.column_name = c.COLUMN_NAME and b.table_name = c.TABLE_NAME " +
                "where a.table_name = '%s' and a.constraint_type = '%s' " +
                "group by a.constraint_name";

        // The joins yield one row per constraint column, and group by folds them, e.g. a
        // constraint on columns A and B gives two joined rows but one name.
        Set<String> set = new HashSet<>();
        ConsTypeEnum consType = ConsTypeEnum.U;
        // consType.name() fills the second %s, so the query filters on that enum's name.
        logSql(sql, StringUtil.sqlQuotTrans(objName), StringUtil.sqlQuotTrans(consType.name()));
        List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(getConn(), sql, new Object[]{StringUtil.sqlQuotTrans(objName), StringUtil.sqlQuotTrans(consType.name())});
        for (Map<String, String> map : mapList) {
            set.add(map.get("CONSTRAINT_NAME"));
        }

        return set;
    }

    @Override
    public Set<String> getCkNameSet() throws SQLException {
        return ConsUtil.getCons(this, objName, ConsTypeEnum.C);
    }


    @Override
    public List<ColDefineBean> getColumnBeanList() throws SQLException {
        List<ColDefineBean> colDefBeans = new ArrayList<ColDefineBean>();

        StringBuffer sb = new StringBuffer();
        sb.append("select COLUMN_NAME, ");
        sb.append("DATA_TYPE, ");
        sb.append("DATA_LENGTH, ");
        sb.append("DATA_PRECISION, ");
        sb.append("DATA_DEFAULT, ");
        sb.append("DATA_SCALE, ");
        sb.append("NULLABLE, ");
        sb.append("DATA_TYPE_OWNER ");
        sb.append("from user_tab_columns ");
        sb.append("where table_name='%s'");
        sb.append("order by column_id");

        logSql(sb.toString(), objName);
        // Rows come ordered by column_id, so the bean list follows the table's column order.
        List<List<String>> dataList = SqlQueryUtil.selectStrList(conn, sb.toString(), new Object[]{StringUtil.sqlQuotTrans(objName)});

        //获取列注释
        OracleComment ocmt = new OracleComment(conn, isCaseSensitive, defaultUpperCase);
        // The comment reader shares this object's connection and case settings.
        List<List<String>> cmtData = ocmt.getColComment(objName);
        // 按列名对应注释
        Map<String, String> cmtMap = new HashMap<>();
        // Both cmtData here and dataList below are read from index 1, so their first entry is
        // skipped.
        for (int i = 1; i < cmtData.size(); i++) cmtMap.put(cmtData.get(i).get(0), cmtData.get(i).get(1));

        //拼接列定义语句
        for (int i = 1; i < dataList.size(); i++) {
            List<String> data = dataList.get(i);
            String columnName = data.get(0);
            String dataType = data.get(1);
            String dataLen = data.get(2);
            String dataPreci = data.get(3);
            String dataDefv = data.get(4);
            String dataScale = data.get(5);
            String nullable = data.get(6);
            // The eight values follow the select list order above.
            String dataTypeOwner = data.get(7);
            String define = "";

            //对于number类型，这里要考虑int等类型转义过来的问题
            if (dataType.equals("NUMBER")) {
                // Blank precision and scale leave plain NUMBER; blank precision with scale 0, as
                // Oracle stores INTEGER, becomes INT; anything else becomes NUMBER(p,s), e.g.
                // precision 10 and scale 2 give (10,2).
                if (StringUtils.isBlank(dataPreci) && StringUtils.isBlank(dataScale)) {
                    dataType = "NUMBER";
                    define = "";
                } else if (StringUtils.isBlank(dataPreci) && dataScale.equals("0")) {
                    dataType = "INT";
                    define = "";
                } else {
                    dataType = "NUMBER";
                    define = String.format("(%s,%s)", dataPreci, dataScale);
                }
            }

            // Character and RAW types take DATA_LENGTH, e.g. VARCHAR2 of length 50 gives (50).
            if (dataType.equals("VARCHAR2") || dataType.equals("CHAR") || dataType.equals("RAW")) {
                define = String.format("(%s)", dataLen);
            }
            if (dataType.equals("NVARCHAR2") || dataType.equals("NCHAR")) {
                // DATA_LENGTH of national types is halved, e.g. 40 gives (20), treating each
                // character as two bytes.
                define = String.format("(%d)", Integer.parseInt(dataLen) / 2);
            }

            if (dataType.equals("FLOAT")) {
                define = String.format("(%s)", dataPreci);
                // 126 is the default FLOAT precision, so FLOAT(126) is written as plain FLOAT
                // while FLOAT(63) keeps its define.
                if (define.equals("(126)")) define = "";
            }

            ColDefineBean colDefineBean = new ColDefineBean();
            // A non-null DATA_TYPE_OWNER marks a user-defined type; its name is quoted and the
            // owner property is set to USER.
            if (dataTypeOwner != null) {
                colDefineBean.addProp(PropertyEnum.Oracle.Column.dataTypeOwner.name(), DataTypeOwnerEnum.USER.name());
                dataType = "\"" + dataType + "\"";
            }
            // Only NOT NULL columns carry the nullable property, with value N.
            if (nullable.equals("N")) {
                colDefineBean.addProp(PropertyEnum.Oracle.Column.nullable.name(), nullable);
            }
            // A column without a comment gets null from the map.
            colDefineBean.setComment(cmtMap.get(columnName));
            colDefineBean.setDefValue(dataDefv);
            colDefineBean.setName(columnName);
            colDefineBean.setType(dataType);
            colDefineBean.setDefine(define);
            colDefBeans.add(colDefineBean);
        }


        return colDefBeans;
    }

    /**
     * 获取表的扩展属性
     *
     * @return 属性名到属性值的映射
     */
    @Override
    public Map<String, String> getMgProp() throws SQLException {
        Map<String, String> propMap = new HashMap<>();

        //非普通表时记录其引用的类型
        if (!isTableNormal(conn, objName))
            propMap.put(PropertyEnum.Oracle.Table.tableRelType.name(), getObjectTableRelType(conn, objName));

        //获取嵌套表信息
        String nestedInformation = getNestedInformation(conn, objName);
        // An empty string means no nested tables, so no entry is added.
        if (!nestedInformation.isEmpty()) propMap.put(PropertyEnum.Oracle.Table.nestedInformation.name(), nestedInformation);

        return propMap;
    }

    /**
     * 获取表的嵌套表定义
     *
     * @param conn      数据库连接
     * @param tableName 数据库对象
     * @return 嵌套表定义，多个以逗号分隔，没有则返回空串
     * @throws SQLException sql异常
     */
    private String getNestedInformation(Connection conn, String tableName) throws SQLException {
        // Example: two rows for columns C1 and C2 stored as NT1 and NT2 give NESTED TABLE C1 STORE
        // AS NT1,NESTED TABLE C2 STORE AS NT2.
        String sql = "select * from user_nested_tables where parent_table_name = '%s'";
        logSql(sql, tableName);

        List<Map<String, String>> mapList = SqlQueryUtil.selectStrMapList(conn, sql, new Object[]{StringUtil.sqlQuotTrans(tableName)});
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mapList.size(); i++) {
            Map<String, String> map = mapList.get(i);

            String nestedTableName = map.get("TABLE_NAME");
            String parentTableColumn = map.get("PARENT_TABLE_COLUMN");


            sb.append("NESTED TABLE ").append(parentTableColumn).append(" STORE AS ").append(nestedTableName);
            // A comma goes after every entry but the last.
            if (i != mapList.size() - 1) sb.append(",");
        }
        return sb.toString();
    }

    /**
     * 判断表是不是普通表
     *
     * @param conn      数据库连接
     * @param tableName 数据库对象
     * @return true表是普通表，否则为非普通表
     * @throws SQLException sql异常
     */
    private boolean isTableNormal(Connection conn, String tableName) throws SQLException {
        String sql = "select * from user_tables where table_name = '%s'";
        logSql(sql, tableName);

        // Presence in user_tables counts as normal; getMgProp looks up a type dependency when the
        // table is not there.
        return SqlQueryUtil.getCountSql(conn, sql, new Object[]{StringUtil.sqlQuotTrans(tableName)}) > 0;
    }

    /**
     * 获取表所引用的类型名称
     *
     * @param conn      数据库连接
     * @param tableName 数据库对象
     * @return 表引用的类型名
     * @throws SQLException sql异常
     */
    private String getObjectTableRelType(Connection conn, String tableName) throws SQLException {
        String sql = "select referenced_name from user_dependencies where referenced_type = 'TYPE' and name = '%s'";
        logSql(sql, tableName);

        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[]{StringUtil.sqlQuotTrans(tableName)});

        // Only the single row returned by selectOneStrMap is read, so one referenced type name
        // comes back.
        return map.get("REFERENCED_NAME");
    }

    /**
     * Doubles each double quote, e.g. A"B becomes A""B, for use inside the quoted "%s" templates;
     * null stays null.
     */
    private static String escapeIdentifier(String name) {
        return name == null ? null : name.replace("\"", "\"\"");
    }
}
