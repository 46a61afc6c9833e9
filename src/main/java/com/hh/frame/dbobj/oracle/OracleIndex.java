/*
 * Inspects and manages one index owned by the current user, using USER_INDEXES, USER_IND_COLUMNS,
 * USER_IND_EXPRESSIONS and USER_SEGMENTS. getProp returns the whole USER_INDEXES row, and getType,
 * isUnique and enabled each re-run that query and read a single column. getMgProp merges a reduced
 * USER_INDEXES row with DDL from getCreateSql, trimmed by dealOracleCreateSql, and a
 * function-index flag, then passes the map to MapUtil.removeSameValue with the default values.
 * enable, disable and drop run ALTER or DROP INDEX with the name double-quoted after
 * checkIdentifier.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.MapUtil;
import com.hh.frame.dbobj.base.AbsIndex;
import com.hh.frame.dbobj.enumerate.DefaultPropertyEnum;
import com.hh.frame.dbobj.enumerate.PropertyEnum;
import com.hh.frame.dbobj.util.DbObjUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.sql.CLOB;

public class OracleIndex extends AbsIndex {

    /**
     *
     * @param conn
     * @param tableName 表名
     * @param keyName 索引名
     * @param isCaseSensitive 名称是否区分大小写
     */
    public OracleIndex(Connection conn, String tableName, String keyName, boolean isCaseSensitive) {
        super(conn, tableName, keyName, isCaseSensitive, true);
    }

    @Override
    public long getBytes() throws SQLException {
        // 索引段的大小，没有段时为0
        String sql = "select bytes from user_segments where segment_type = 'INDEX' and segment_name = ?";
        // This query uses a "?" placeholder through DbObjUtil.selectColumn, not a %s template like
        // the other queries in this class.
        List<String> bytes = DbObjUtil.selectColumn(this, sql, objName);
        // Only the first BYTES value is parsed, so a row holding "65536" returns 65536L.
        return bytes.isEmpty() ? 0 : Long.parseLong(bytes.get(0));
    }

    @Override
    public String getType() throws SQLException {
        return getProp().get("INDEX_TYPE");
    }

    @Override
    public boolean isUnique() throws SQLException {
        return "UNIQUE".equals(getProp().get("UNIQUENESS"));
    }

    @Override
    public List<String> getColumnNameList() throws SQLException {
        // The outer join adds the expression text for expression columns; ordering by
        // COLUMN_POSITION keeps the entries in key order.
        String sql = "select a.COLUMN_NAME, a.DESCEND, b.COLUMN_EXPRESSION from user_ind_columns a LEFT JOIN user_ind_expressions b ON a.index_name = b.index_name AND a.column_position = b.column_position WHERE a.index_name = '%s' order by a.COLUMN_POSITION";
        logSql(sql, objName);

        List<Map<String, Object>> resultList = SqlQueryUtil.select(conn, sql, StringUtil.sqlQuotTrans(objName));

        List<String> columnNameList = new ArrayList<>();

        for(Map<String, Object> result : resultList){

            StringBuilder sb = new StringBuilder();
            
            Object columnExpression = result.get("COLUMN_EXPRESSION");
            // An expression column is emitted as its raw expression, with " DESC" added when
            // DESCEND is DESC. A plain column is emitted double-quoted and never gets a sort
            // suffix, so AMOUNT becomes "AMOUNT".
            if(columnExpression != null){
            	sb.append(columnExpression.toString());
                String descend = result.get("DESCEND").toString();
                if(descend.equals("DESC")){
                    sb.append(" DESC");
                }
            } else {
            	// 因为列可能存在空格等特殊字符，需要加上引号
                sb.append("\"").append(result.get("COLUMN_NAME").toString()).append("\"");
            }

            columnNameList.add(sb.toString());
        }

        return columnNameList;
    }

    public boolean enabled() throws SQLException {
        // True only for STATUS VALID, so an index that disable has made unusable reports false.
        return "VALID".equals(getProp().get("STATUS"));
    }

    public void enable() throws SQLException {
        // Rebuilding an unusable index makes it usable again, which is how enable undoes disable.
        String sql = "alter index \"%s\" rebuild";
        logSql(sql, objName);
        SqlExeUtil.executeUpdate(conn, sql, checkIdentifier(objName));
    }

    public void disable() throws SQLException {
        String sql = "alter index \"%s\" unusable";
        logSql(sql, objName);
        SqlExeUtil.executeUpdate(conn, sql, checkIdentifier(objName));
    }

    @Override
    public Map<String, String> getProp() throws SQLException {
        String sql = "select * from user_indexes where index_name = '%s'";
        // Here the escaped name is logged, while most other methods log the raw name.
        logSql(sql, StringUtil.sqlQuotTrans(objName));
        return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(objName));
    }

    @Override
    public String getCreateSql() throws SQLException {
        // The GET_DDL value does not depend on the row, so every row of user_indexes carries the
        // same DDL text.
        String sql = "select DBMS_METADATA.get_ddl('INDEX', '%s') as CREATE_SQL from user_indexes";
        logSql(sql, objName);
        Map<String, Object> result = SqlQueryUtil.selectOne(conn, sql, StringUtil.sqlQuotTrans(objName));
        // 按字符读取，非ASCII的名称不乱码
        CLOB clob = (CLOB) result.get("CREATE_SQL");
        // CLOB positions start at 1, so this reads the whole value as characters.
        return clob.getSubString(1, (int) clob.length());
    }

    @Override
    public void drop() throws SQLException {
        String sql = " drop index \"%s\"";
        logSql(sql, objName);
        SqlExeUtil.executeUpdate(conn, sql, checkIdentifier(objName));
    }

    private static String checkIdentifier(String name) throws SQLException {
        if (name != null && name.indexOf('"') >= 0) {
            throw new SQLException("Invalid identifier: " + name);
        }
        return name;
    }

    @Override
    public boolean exist() throws SQLException {
        // Unlike getProp, existence also requires the index to belong to tableName.
        String sql = "select * from user_indexes where index_name='%s' and table_name ='%s'";
        logSql(sql, objName, tableName);
        return SqlQueryUtil.getCountSql(conn, sql, StringUtil.sqlQuotTrans(objName), StringUtil.sqlQuotTrans(tableName)) > 0;
    }

    /**
     * 返回数据库对象的mg属性集的map如： mgProp属性key集合定义见 {@link PropertyEnum.Oracle.Index} <br>
     * @return mg属性
     * @throws SQLException SQL异常
     */
    public Map<String, String> getMgProp() throws SQLException {
        // 查询
        String sql = "select INDEX_NAME, INDEX_TYPE, UNIQUENESS, STATUS from user_indexes where index_name = '%s'";

        logSql(sql, StringUtil.sqlQuotTrans(objName));
        Map<String, String> mgProp = SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(objName));

        // A second query fetches the DDL, so getMgProp needs both the USER_INDEXES row and the
        // DDL.
        String oracleCreateSql = getCreateSql();
        oracleCreateSql = dealOracleCreateSql(oracleCreateSql);
        mgProp.put(PropertyEnum.Oracle.Index.oracleCreateSql.name(), oracleCreateSql);

        // 判断函数索引
        if(isFuncIndex()){
            // The flag is added only when true; if the key is absent, the index is not a function
            // index.
            mgProp.put(PropertyEnum.Oracle.Index.isFuncIndex.name(), "TRUE");
        }

        // 去默认值
        Map<String, String> defaultValueMap = DefaultPropertyEnum.Oracle.Index.getDefaultValueMap();
        MapUtil.removeSameValue(mgProp, defaultValueMap);

        return mgProp;
    }
    
    private boolean isFuncIndex() throws SQLException{
    	// Any row in USER_IND_EXPRESSIONS for this index marks it as function-based.
    	String sql = "select * from user_ind_expressions where index_name = '%s'";
        logSql(sql, StringUtil.sqlQuotTrans(objName));
        return SqlQueryUtil.getCountSql(conn, sql, StringUtil.sqlQuotTrans(objName)) > 0;
    }

    /**
     * 处理索引oracle创建sql，去空格等操作，跟为好的显示
     * @param oracleCreateSql
     * @return
     * @throws SQLException
     */
    private String dealOracleCreateSql(String oracleCreateSql) throws SQLException{
        // Example with user APP: CREATE INDEX "APP"."I1" ON "APP"."T" ("ID") TABLESPACE "USERS"
        // becomes CREATE INDEX "I1" ON "T" ("ID"). The replaceAll argument is a regular
        // expression, so the trailing "." matches any one character after the quoted user name.
        oracleCreateSql = oracleCreateSql.replaceAll("\n", "");
        oracleCreateSql = oracleCreateSql.replaceAll("\"" + conn.getMetaData().getUserName() + "\"" + ".", "");
        // Everything from the first "TABLESPACE" onward is cut off. If the DDL does not contain
        // that word, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        oracleCreateSql = oracleCreateSql.substring(0, oracleCreateSql.indexOf("TABLESPACE"));
        return oracleCreateSql.trim();
    }
}
