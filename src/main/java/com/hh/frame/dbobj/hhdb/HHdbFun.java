/*
 * Describes one stored function, found by its oid, by querying catalog tables whose names start
 * with prefix; it can also drop the function or rebuild its DDL. Every query puts objName into
 * p.oid='%s', so the name held by the base object must be the function's oid text. funName
 * supplies the quoted name with identity arguments, and drop and getCreateSql reuse it. getProp
 * supplies the rest of the CREATE text under Chinese column aliases, which getCreateSql reads back
 * by the same keys.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class HHdbFun extends AbsDbObj {
	
	protected String schemaName;
	
	/**
	 * Prefix of every catalog name used here; the constructor replaces this default, so "hh"
	 * yields hh_proc, hh_language and hh_catalog.hh_get_function_result.
	 */
	public String prefix = "hh";
	
	public HHdbFun(Connection conn, String schemaName, String funId, boolean isCaseSensitive,String prefix) {
		super(conn, funId, isCaseSensitive, false);
		// Only the constructor passes the schema through getProperCase; setSchemaName stores the
		// value unchanged.
		this.schemaName = this.getProperCase(schemaName);
		this.prefix = prefix;
	}
	
	
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	
	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * The aliases 函数名称, 参数列表, 函数主体, 语言, 返回值类型, 所有者 and 注释 are the keys getCreateSql looks up, so
	 * renaming one here breaks the generated DDL.
	 */
	@Override
	public Map<String, String> getProp() throws SQLException {
		String sql = new StringBuilder()
				.append("select p.oid ,p.proname 函数名称,").append(prefix).append("_get_userbyid(p.proowner) 所有者, ")
				.append(prefix).append("_catalog.").append(prefix).append("_get_function_arguments(p.oid) 参数列表 ")
                .append(",p.prosrc 函数主体,lng.lanname 语言,  ").append(prefix).append("_catalog.").append(prefix)
				.append("_get_function_result(p.oid) 返回值类型 ,obj_description(p.oid,'").append(prefix)
				.append("_proc') 注释   ").append("from ").append(prefix).append("_proc  p  ").append(
						" left join ").append(prefix).append("_language lng on lng.oid=p.prolang where p.oid='%s'")
				.toString();
		this.logSql(sql, objName);
		return SqlQueryUtil.selectOneStrMap(conn, sql, objName);
	}
	
	/**
	 * Like getComment, this returns an empty string rather than null when the query yields no row.
	 */
	public String getOwner() throws SQLException {
		String sql =  "select " + prefix + "_get_userbyid(p.proowner) as usename " 
				+ " from " + prefix + "_proc p"
				+ " where  p.oid='%s' ";
		this.logSql(sql,objName);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, objName);
		if(map != null && map.size() > 0) {
			return map.get("usename");
		} else {
			return "";
		}
	}
	
	public String getComment() throws SQLException {
		String sql =  "select obj_description(oid,'" + prefix + "_proc') as comment" 
				+ " from " + prefix + "_proc c "
				+ " where oid='%s' ";
		this.logSql(sql,objName);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, objName);
		if(map != null && map.size() > 0) {
			return map.get("comment");
		} else {
			return "";
		}
	}
	
	/**
	 * Drops by full signature so that only this overload is removed, and cascade also removes
	 * objects that depend on it; e.g. schema s and function add(a integer) give DROP function
	 * "s"."add"(a integer) cascade.
	 */
	@Override
	public void drop() throws SQLException {
		String proname = funName();
		String sql = "DROP function %s.%s cascade";
		this.logSql(sql, "\"" + this.schemaName + "\"", proname);
		SqlExeUtil.executeUpdate(conn, sql, "\"" +this.schemaName + "\"", proname);
	}

	@Override
	public String getCreateSql() throws SQLException {

		Map<String, String> prop = this.getProp();
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("-- DROP FUNCTION %s;\n\n", funName()));
		// The CREATE line takes its argument list from getProp, while the DROP, ALTER and COMMENT
		// lines use funName, and each funName call runs its own query.
		sb.append(String.format("CREATE OR REPLACE FUNCTION %s.\"%s\"(%s)", "\"" + this.schemaName + "\"", prop.get("函数名称"), prop.get("参数列表")));
		sb.append(" RETURNS " + prop.get("返回值类型"));
		sb.append(" AS $BODY$\n");
		sb.append(prop.get("函数主体")+"\n");
		sb.append("$BODY$ LANGUAGE " + prop.get("语言") + " VOLATILE;\n\n");
		
		sb.append(String.format("ALTER FUNCTION %s.%s OWNER TO %s;\n","\"" + this.schemaName + "\"", funName(), prop.get("所有者")));
		
		if (prop.get("注释") != null && !prop.equals("")) {
			sb.append(String.format("COMMENT ON FUNCTION %s.%s IS '%s'","\"" + this.schemaName + "\"", funName(), StringUtil.sqlQuotTrans(prop.get("注释"))));
		}
		
		return sb.toString();
		
	}
	

	@Override
	public boolean exist() throws SQLException {
		String sql = "select p.proname from " + prefix + "_proc p where p.oid='%s'";
		this.logSql(sql, objName);
		return SqlQueryUtil.existData(conn, sql, objName);
	}
	
	/**
	 * Builds the quoted name followed by the identity arguments, e.g. proname add with arguments
	 * "a integer, b text" gives "add"(a integer, b text); callers prepend the schema themselves.
	 */
	protected String funName() throws SQLException {
		String sql = "select p.proname, " + prefix + "_catalog." + prefix + "_get_function_identity_arguments(p.oid) AS arguments from " + prefix + "_proc p where p.oid='%s'";
		this.logSql(sql, objName);
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, objName);
		String arguments = map.get("arguments");
		String proname = map.get("proname");
		proname = "\"" + proname + "\"(" + arguments + ")";
		return proname;
	}

}
