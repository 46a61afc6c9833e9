/*
 * Inspects and manages one database through the prefixed catalog: <prefix>_database,
 * <prefix>_namespace, <prefix>_shdescription and related functions. It lists user schemas, reads
 * properties, owner, size, comment and the public CONNECT privilege, and issues CREATE, DROP and
 * REVOKE statements. getProp attaches getComment's result, and getCreateSql assembles a CREATE
 * DATABASE script from getProp and getOwner plus an optional COMMENT ON. Property keys are Chinese
 * column aliases, so readers of the map must use those exact strings.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.ListUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库对象
 * 
 */
public class HHdbDatabase extends AbsDbObj {
	public String prefix = "hh";

	public HHdbDatabase(Connection conn, String databaseName, boolean isCaseSensitive, String prefix) {
		super(conn, databaseName, isCaseSensitive, false);
		this.prefix = prefix;
	}
	
	public Set<String> getSchemaNameSet() throws SQLException {
		// Excludes information_schema, <prefix>_catalog, <prefix>_toast and temp namespaces. In
		// the E'' strings, \\_ makes the underscore literal in LIKE, so with prefix hh a schema
		// named hh_temp_3 is dropped but hhxtemp is not.
		String sql = new StringBuilder().append("select nspname from ").append(prefix).append("_namespace  ")
				.append(" where nspname NOT IN('information_schema', '").append(prefix).append("_catalog','").append(prefix).append("_toast')").append(" AND nspname NOT LIKE E'").append(prefix)
				.append("\\_temp\\_%'").append("AND nspname NOT LIKE E'").append(prefix).append("\\_toast_temp\\_%'")
				.append(" ORDER BY nspname").toString();
		logSql(sql, objName);
		List<String> nspnameList = SqlQueryUtil.selectOneColumn(conn, sql, new Object[] {});
		return ListUtil.toSet(nspnameList);
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		// getCreateSql reads these aliased keys back by the same labels. The left join keeps the
		// row even when no tablespace matches.
		String sql = "select dat.datname 数据库名称,dat.oid 数据库id,"+prefix+"_get_userbyid(dat.datdba) 所有者,"+prefix+"_encoding_to_char(dat.encoding)字符编码,"
				+ "dat.datcollate 字符排序,dat.datctype 字符分类, dat.datconnlimit 连接数限制 ,t.spcname as 所属表空间  "
				+ "from "+prefix+"_database dat left join "+prefix+"_tablespace t on dat.dattablespace=t.oid where dat.datname='%s'";
		String name = StringUtil.sqlQuotTrans(objName);
		logSql(sql, name);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { name });
		// The comment comes from a separate query and is stored under the key 注释.
		map.put("注释", getComment());
		return map;
	}
	
	public String getComment() throws SQLException {
		// The outer join, limited to descriptions whose classoid is the <prefix>_database catalog,
		// still returns the database row when no description exists, with a null comment.
		String sql = "select descr.description as comment from "+prefix+"_database dat LEFT OUTER JOIN "+prefix+"_shdescription descr on"
				+ " (dat.oid=descr.objoid  and descr.classoid='"+prefix+"_database'::regclass) where dat.datname='%s'";
		String name =StringUtil.sqlQuotTrans(objName);
		logSql(sql, name);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { name });

		// No matching database gives an empty string.
		if (map != null && map.size() > 0) {
			return map.get("comment");
		} else {
			return "";
		}
	}

	/**
	 * 返回数据库所有者
	 */
	public String getOwner() throws SQLException{
		String sql = "select usename  from "+prefix+"_database left join "+prefix+"_user on datdba=usesysid where datname='%s'";
		String name = StringUtil.sqlQuotTrans(objName);
		logSql(sql, name);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { name });
		if (map != null && map.size() > 0) {
			return map.get("usename");
		} else {
			return "";
		}
	}

	/**
	 * 返回数据库字节数
	 */
	public long getBytes() throws SQLException {
		String sql = "select "+prefix+"_database_size("+prefix+"_database.datname) AS size from "+prefix+"_database where datname='%s'";
		String name = StringUtil.sqlQuotTrans(objName);
		logSql(sql, name);
		Map<String, Object> map = SqlQueryUtil.selectOne(conn, sql, new Object[] { name });
		// The size function's result is read from the row as a Long.
		return (Long) map.get("size");
	}

	public void rmPublic() throws SQLException {
		String formatSql = "revoke all on DATABASE  %s from public ";
		logSql(formatSql, objName);
		SqlExeUtil.executeUpdate(conn, formatSql,
				new Object[] { quoteIdent(objName) });
	}

	private static String quoteIdent(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	public boolean isPublic() throws SQLException {

		// Asks whether the public pseudo-role holds CONNECT on this database.
		String sql = "select has_database_privilege('public', '%s','CONNECT') as ispublic";
		String name = StringUtil.sqlQuotTrans(objName);
		logSql(sql, name);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { name });
		// Both "t" and "true" count as granted, covering either text form of the boolean.
		if (map.get("ispublic").equals("t") || map.get("ispublic").equals("true")) {
			return true;
		}else {
			return false;
		}
	}

	public void create(String owner) throws SQLException {
		// Both the database and owner names are double-quoted, so each must match the stored
		// name's exact case.
		String formatSql = "create database %s OWNER %s; ";
		logSql(formatSql, objName, owner);
		SqlExeUtil.executeUpdate(conn, formatSql,
				new Object[] { quoteIdent(objName), quoteIdent(owner) });
	}

	@Override
	public boolean exist() throws SQLException {
		String sql = "select datname from "+prefix+"_database where datname='%s'";
		String name = StringUtil.sqlQuotTrans(objName);
		logSql(sql, name);
		return SqlQueryUtil.existData(conn, sql, new Object[] { name });
	}

	@Override
	public void drop() throws SQLException {
		// if exists turns dropping a missing database into a no-op.
		String formatSql = "drop database if exists  %s  ";
		logSql(formatSql, objName);
		SqlExeUtil.executeUpdate(conn, formatSql,
				new Object[] { quoteIdent(objName) });
	}

	@Override
	public String getCreateSql() throws SQLException {
	
		Map<String, String> valueMap = getProp();
		String spcname = valueMap.get("所属表空间");
		String datcollate = valueMap.get("字符排序");
		String datctype = valueMap.get("字符分类");
		String datconnlimit = (valueMap.get("连接数限制")).toString();
		StringBuffer sb = new StringBuffer();
		// For database d owned by u, the script starts with "-- DROP DATABASE d" and "CREATE
		// DATABASE d". These are followed by WITH OWNER, ENCODING, TABLESPACE, LC_COLLATE,
		// LC_CTYPE and CONNECTION LIMIT lines, the last ending in ";".
		sb.append("-- DROP DATABASE " + objName + "\n");
		sb.append("\n");
		sb.append("CREATE DATABASE " + objName + "\n");
		String owner=getOwner();
		sb.append("\t WITH OWNER = " + owner + "\n");
		sb.append("\t\t ENCODING = '" + valueMap.get("字符编码") + "'\n");
		sb.append("\t\t TABLESPACE = " + spcname + "\n");
		sb.append("\t\t LC_COLLATE = '" + datcollate + "'\n");
		sb.append("\t\t LC_CTYPE = '" + datctype + "'\n");
		sb.append("\t\t CONNECTION LIMIT = " + datconnlimit + ";\n");
		String comment = getComment();
		// A null or empty comment omits the COMMENT ON clause. Otherwise the comment is escaped
		// with sqlQuotTrans inside single quotes.
		if (comment != null && !comment.equals("")) {
			sb.append("\n");
			sb.append("\n");
			sb.append("COMMENT ON DATABASE " + objName);
			sb.append(" IS '" + StringUtil.sqlQuotTrans(comment) + "'");
		}
		return sb.toString();
	}

	
}
