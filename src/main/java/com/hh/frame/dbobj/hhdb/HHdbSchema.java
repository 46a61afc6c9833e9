/*
 * Describes one schema, named by objName, through catalog tables built from the prefix
 * (hh_namespace, hh_tables, hh_user, hh_description), and can drop it or produce a CREATE script
 * for it. getOid, getOwner and getComment each run their own single-row lookup by schema name.
 * getProp adds the comment from a second query, and getCreateSql combines owner and comment into
 * the script. A name placed inside a single-quoted literal is first passed through sqlQuotTrans;
 * the drop statement uses double-quoted identifiers instead.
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
 * 模式(schema)对象
 * 
 */
public class HHdbSchema extends AbsDbObj {
	/**
	 * Start of every catalog table and function name in the queries; the constructor always
	 * replaces this default with its argument.
	 */
	public String prefix = "hh";

	/**
	 * 构造函数
	 * 
	 * @param conn            数据库连接
	 * @param schemaName      schema名称
	 * @param isCaseSensitive 是否区分大小写
	 */
	public HHdbSchema(Connection conn, String schemaName, boolean isCaseSensitive, String prefix) {
		super(conn, schemaName, isCaseSensitive, false);
		this.prefix = prefix;
	}

	/**
	 * 获取表名称set集合
	 * 
	 * @return
	 * @throws SQLException
	 */
	public Set<String> getTableNameSet() throws SQLException {
		// Rows come back sorted by table name and are then turned into a Set by ListUtil.toSet.
		String sql = "select tablename from " + prefix + "_tables where schemaname='%s' order by tablename";
		String name = StringUtil.sqlQuotTrans(objName);

		logSql(sql, name);

		List<String> tableList = SqlQueryUtil.selectOneColumn(conn, sql, new Object[] { name });
		return ListUtil.toSet(tableList);
	}

	/**
	 * 获取属性map
	 * 
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Map<String, String> getProp() throws SQLException {
		// The aliases, meaning schema name and owner, become the map keys; prefix_get_userbyid
		// turns the owner id into a user name, and nspacl is returned raw under acl.
		String sql = "select oid ,nspname 模式名称," + prefix
				+ "_get_userbyid(nspowner) 所有者,nspacl  acl from " + prefix + "_namespace where  nspname='%s'";
		String name = StringUtil.sqlQuotTrans(objName);

		logSql(sql, name);

		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { name });

		// The comment comes from getComment's own query and is stored under the comment label key.
		map.put("注释", this.getComment());
		return map;

	}

	/**
	 * 获取该模式的oid
	 * 
	 * @return
	 * @throws SQLException
	 */
	public String getOid() throws SQLException {
		String sql = "SELECT oid  FROM " + prefix + "_namespace where nspname='%s'";
		String name = StringUtil.sqlQuotTrans(objName);

		logSql(sql, name);

		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { name });
		// When no schema matches, this returns null, whereas getOwner and getComment return an
		// empty string in the same case.
		if (map != null && map.size() > 0) {
			return map.get("oid");
		}
		return null;
	}

	/**
	 * 删除schema
	 * 
	 * @throws SQLException
	 */

	@Override
	public void drop() throws SQLException {
		// drop fills the placeholder with the name in double quotes, with inner quotes doubled, so
		// case and special characters are kept; no CASCADE is added.
		String sql = "drop schema %s";

		logSql(sql, objName);

		SqlExeUtil.executeUpdate(conn, sql, new Object[] { "\"" + escapeIdent(objName) + "\"" });
	}

	private static String escapeIdent(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}

	/**
	 * 判断模式是否存在
	 * 
	 * @return
	 * @throws SQLException
	 */
	@Override
	public boolean exist() throws SQLException {
		// The log receives the raw name, while the query receives the sqlQuotTrans form.
		String sql = "select nspname from " + prefix + "_namespace where nspname='%s'";

		logSql(sql, objName);
		String name = StringUtil.sqlQuotTrans(objName);
		return SqlQueryUtil.existData(conn, sql, new Object[] { name });
	}

	/**
	 * 获得schema 拥有者
	 * 
	 * @return
	 * @throws SQLException
	 */
	public String getOwner() throws SQLException {
		// The left join keeps the schema row even when nspowner matches no user, in which case
		// usename has no value.
		String sql = "select usename  from " + prefix + "_namespace left join " + prefix
				+ "_user on nspowner=usesysid where nspname='%s'";
		String name = StringUtil.sqlQuotTrans(objName);
		logSql(sql, name);

		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { name });
		if (map != null && map.size() > 0) {
			return map.get("usename");
		}
		return "";
	}

	/**
	 * 获得注释
	 * 
	 * @return
	 * @throws SQLException
	 */
	public String getComment() throws SQLException {
		// The classoid test limits matches to descriptions attached to namespace objects, and the
		// outer join still returns the schema row when it has no description.
		String sql = "select description as comment from " + prefix + "_namespace nsp LEFT OUTER JOIN " + prefix
				+ "_description des " + "ON (des.objoid=nsp.oid AND des.classoid='" + prefix
				+ "_namespace'::regclass) where nspname='%s'";
		String name = StringUtil.sqlQuotTrans(objName);
		logSql(sql, name);

		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] { name });
		if (map != null && map.size() > 0) {
			return map.get("comment");
		}
		return "";
	}

	/**
	 * 获得创建语句
	 * 
	 * @return
	 * @throws SQLException
	 */
	@Override
	public String getCreateSql() throws SQLException {
		StringBuffer sb = new StringBuffer();
		
		// The DROP line is written as a SQL comment, so running the script only creates.
		sb.append("-- DROP SCHEMA "+objName+";\n");

		sb.append("\n");

		// objName is written unquoted here, and getOwner runs its query twice, once for
		// AUTHORIZATION and once for GRANT.
		sb.append("CREATE SCHEMA " + objName + "\n");
		sb.append("\tAUTHORIZATION " + getOwner() + ";" + "\n");
		sb.append("\n");
		sb.append("GRANT ALL ON SCHEMA " + objName + " TO " + getOwner() + ";" + "\n");
		String comment = getComment();
		// A null or empty comment skips the COMMENT statement.
		if (comment != null && !comment.equals("")) {
			sb.append("COMMENT ON SCHEMA " + objName);
			// The comment is escaped again because it is placed inside a single-quoted literal.
			sb.append(" IS '" + StringUtil.sqlQuotTrans(comment) + "';" + "\n");
		}
		return sb.toString();

	}

}
