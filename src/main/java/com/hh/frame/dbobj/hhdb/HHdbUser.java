/*
 * Reads and manages a login user through the prefix_user and prefix_database catalogs. Each lookup
 * matches usename against objName, quote-escaped into a single-quoted literal. getProp returns the
 * whole row under display aliases, while isSuper and getOid each run their own narrow query.
 * ownDbNameSet depends on getOid, because databases reference their owner by id. drop quotes the
 * name as an identifier instead of escaping it as a literal.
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
 * user :user attribute includes usesysid(user id) usecreatedb(has the ability to
 * create database) usesuper(has super user right) userepl(replication ability)
 * 
 */
public class HHdbUser extends AbsDbObj{
	public String  prefix = "hh";
	public HHdbUser(Connection conn,String objName,boolean isCaseSensitive,String prefix) {
		super(conn,objName,isCaseSensitive,false);
		this.prefix = prefix;
	}

	@Override
	public Map<String,String> getProp() throws SQLException{
		// Most aliases are non-English display labels, and they become the map keys; only oid,
		// userepl and useconfig keep plain keys.
		String sql = "select usesysid oid ,usename 用户名,usecreatedb  是否可以创建数据库,usesuper 是否是超级用户,valuntil 密码过期时间,userepl,useconfig  from "+prefix+"_user where usename='%s'";
		logSql(sql,StringUtil.sqlQuotTrans(objName));		
		return SqlQueryUtil.selectOneStrMap(conn, sql,new Object[] {StringUtil.sqlQuotTrans(objName)});
	}
	/**
	 * returns the database owned by the user from the system table
	 * 根据用户ID查找得到用户所属的数据库名
	 * @throws SQLException 
	 */
	public Set<String> ownDbNameSet() throws SQLException {
		// Databases are matched by owner id, and the two template databases are excluded.
		String userid = getOid();
		String sql ="select datname from "+prefix+"_database where datdba='%s'and datname not in('template1','template0')";
		List<String> list = SqlQueryUtil.selectOneColumn(conn, sql,new Object[] {userid});
		return ListUtil.toSet(list);
	}
	/**
	 * whether the user is a superuser
	 */
	public boolean isSuper() throws SQLException{
		String sql = "select usesuper from "+prefix+"_user where usename='%s'";
		logSql(sql,StringUtil.sqlQuotTrans(objName));		
		Map<String,String> map=SqlQueryUtil.selectOneStrMap(conn, sql,new Object[] {StringUtil.sqlQuotTrans(objName)});
		// Accepts both the "t" and the "true" text forms of a boolean; any other value, or a
		// missing value, gives false.
		if(map.get("usesuper")!=null&&(map.get("usesuper").equals("t")||map.get("usesuper").equals("true"))) {
			return true;
		}else {
			return false;
		}
	}
	public String getOid() throws SQLException{
		String sql = "select usesysid from "+prefix+"_user where usename='%s'";
		logSql(sql,StringUtil.sqlQuotTrans(objName));		
		Map<String,String> map=SqlQueryUtil.selectOneStrMap(conn, sql,new Object[] {StringUtil.sqlQuotTrans(objName)});
		return map.get("usesysid");
	}
	/**
	 * get the create SQL
	 */
	@Override
	public String getCreateSql(){

		// The password is a fixed mask and objName is inserted without quoting.
		return "CREATE user "+objName+" login  PASSWORD '******'  NOINHERIT  ";
	}
	/**
	 * drop user
	 * @throws SQLException 
	 */
	@Override
	public void drop() throws SQLException {
		String sql="DROP user %s";
		logSql(sql,objName);	
		// quoteIdent wraps the name in double quotes and doubles inner quotes, e.g. a"b becomes
		// "a""b".
		SqlExeUtil.executeUpdate(conn, sql,new Object[] {quoteIdent(objName)});
	}

	private static String quoteIdent(String name) {
		return "\"" + (name == null ? null : name.replace("\"", "\"\"")) + "\"";
	}
	/**
	 * determine if the user exists
	 */
	@Override
	public boolean exist() throws SQLException{
		String sql = "select usename from "+prefix+"_user  where usename='%s'";		
		logSql(sql,StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.existData(conn, sql,new Object[] {StringUtil.sqlQuotTrans(objName)});
	}

	/**
	 * 得到所有用户
	 * @throws SQLException
	 */
	public Set<String> getUsers() throws SQLException {
		// Lists every user with no filter, ordered by name in the query.
		String sql="SELECT usename  FROM "+prefix+"_user   ORDER BY usename";
		logSql(sql);
		List<String> list =  SqlQueryUtil.selectOneColumn(conn, sql,new Object[] {});
		return ListUtil.toSet(list);
	}

}
