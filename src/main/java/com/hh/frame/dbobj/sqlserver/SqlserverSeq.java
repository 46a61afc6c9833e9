/*
 * Reads one SQL Server sequence, found by schema and name, and can drop it or rebuild its DDL.
 * getProp and getMgProp both look the sequence up in sys.sequences joined to sys.schemas.
 * getMgProp also adds the type name from sys.types, and getCreateSql turns that row into a CREATE
 * SEQUENCE statement. Each method logs its statement with logSql, using the same arguments it
 * passes to the query helper on the shared connection.
 */
package com.hh.frame.dbobj.sqlserver;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SqlserverSeq extends AbsDbObj{
	private String schemaName;

	public SqlserverSeq(Connection conn, String schemaName, String objName,boolean isCaseSensitive) {
		super(conn, objName,isCaseSensitive, false);
		this.schemaName = schemaName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		// The sql_variant value columns are converted to varchar(500) so that each comes back as
		// text in the string map. The two '%s' placeholders take the schema name and then the
		// sequence name.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT se.name,se.object_id,se.principal_id,se.schema_id,se.parent_object_id,se.TYPE,se.type_desc,");
		sb.append(" se.create_date,se.modify_date,se.is_ms_shipped,se.is_published,se.is_schema_published,convert(varchar(500),se.start_value) as start_value,");
		sb.append(" convert(varchar(500),se.increment) AS [increment],convert(varchar(500),se.minimum_value) AS minimum_value,");
		sb.append(" convert(varchar(500),se.maximum_value) AS maximum_value,");
		sb.append(" se.is_cycling,se.is_cached,se.cache_size,se.system_type_id,se.user_type_id,se.[precision],se.[scale],");
		sb.append(" convert(varchar(500),se.current_value) AS current_value,se.is_exhausted ");
		sb.append(" FROM sys.sequences se  left JOIN sys.schemas sc ON se.schema_id = sc.schema_id WHERE sc.name='%s' AND se.name='%s' ");
		logSql(sb.toString(),StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sb.toString(),new Object[] {StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName)});
	}

	@Override
	public String getCreateSql() throws SQLException {
		// The DDL is built from getMgProp. An empty map, meaning no sequence matched, gives null
		// instead of a statement.
		Map<String, String> map = getMgProp();
		if (map.size() > 0) {
			StringBuffer sb = new StringBuffer();
			String startValue=map.get("start_value");
			String increment=map.get("increment");
			String minimumValue=map.get("minimum_value");
			String maximumValue=map.get("maximum_value");
			String isCycling=map.get("is_cycling");
			String isCached=map.get("is_cached");
			String cacheSize=map.get("cache_size");
			String precision=map.get("precision");
			String scale=map.get("scale");
			String typeName=map.get("typeName");
			sb.append("CREATE SEQUENCE \"").append(schemaName).append("\".\"").append(objName).append("\" ");
			// containsIgnoreCase matches tinyint, smallint, int and bigint, giving for example AS
			// bigint. decimal and numeric also take precision and scale, as in AS decimal(18,0).
			// Any other type name, including null, writes no AS clause.
			if(StringUtils.containsIgnoreCase(typeName,"int")){
				sb.append(" AS ").append(typeName);
			}else if(StringUtils.equalsAnyIgnoreCase(typeName,"decimal","numeric")){
				sb.append(" AS ").append(typeName).append("(").append(precision).append(",").append(scale).append(") ");
			}
			// For example, sequence dbo.s1 of type int with start 1, increment 1, min 1 and max
			// 100 gives CREATE SEQUENCE "dbo"."s1"  AS int START WITH 1 INCREMENT BY 1 MINVALUE 1
			// MAXVALUE 100.
			sb.append(" START WITH ").append(startValue).append(" INCREMENT BY ").append(increment).append(" MINVALUE ")
					.append(minimumValue).append(" MAXVALUE ").append(maximumValue);

			if (StringUtils.equals(isCycling,"1")) {
				sb.append(" CYCLE ");
			}
			// When caching is off, NO CACHE is written. When caching is on and a size is given,
			// CACHE n is written. When caching is on but the size is blank, no cache clause is
			// added.
			if (StringUtils.equals(isCached,"0")) {
				sb.append(" NO CACHE ");
			} else if (StringUtils.isNotBlank(cacheSize)) {
				sb.append(" CACHE ").append(cacheSize);
			}
			return sb.toString();
		}
		return null;
	}

	@Override
	public void drop() throws SQLException {
		// The names sit inside double-quoted identifiers here, so they go through
		// sqlserverSymbolTransBeforeWhere. The quoted literals in the other queries use
		// sqlQuotTrans instead.
		String sql="DROP sequence \"%s\".\"%s\"";
		logSql(sql, StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName));
		SqlExeUtil.executeUpdate(conn, sql, new Object[] {StringUtil.sqlserverSymbolTransBeforeWhere(schemaName),StringUtil.sqlserverSymbolTransBeforeWhere(objName)});
	}

	@Override
	public boolean exist() throws SQLException {
		String sql = "SELECT se.name FROM sys.sequences se left JOIN sys.schemas sc ON se.schema_id = sc.schema_id WHERE sc.name='%s' AND se.name='%s'";
		logSql(sql,StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
		// getCountSql counts the rows of this select, and any match makes exist return true.
		int count = SqlQueryUtil.getCountSql(conn, sql,new Object[] {StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName)});
		return count > 0;
	}

	public Map<String, String> getMgProp() throws SQLException {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT convert(varchar(500),se.start_value) as start_value,");
		sb.append(" convert(varchar(500),se.increment) AS [increment],convert(varchar(500),se.minimum_value) AS minimum_value,");
		sb.append(" convert(varchar(500),se.maximum_value) AS maximum_value,");
		sb.append(" se.is_cycling,se.is_cached,se.cache_size,se.[precision],se.[scale],");
		sb.append(" convert(varchar(500),se.current_value) AS current_value,t.name AS typeName ");
		sb.append(" FROM sys.sequences se  left JOIN sys.schemas sc ON se.schema_id = sc.schema_id ");
		// Joining on both system_type_id and user_type_id picks the single sys.types row for the
		// sequence's type. getCreateSql reads its name as typeName.
		sb.append(" LEFT JOIN sys.types t ON t.system_type_id=se.system_type_id AND t.user_type_id=se.user_type_id ");
		sb.append(" where sc.name='%s' AND se.name='%s' ");
		logSql(sb.toString(),StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sb.toString(),new Object[] {StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName)});
	}
}
