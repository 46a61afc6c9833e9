/*
 * Describes a view through prefix_views and its comment through prefix_class, and rebuilds a
 * create script from them. getCreateSql runs three separate lookups: the definition, getOwner and
 * getComment. prefix_views is matched by schema and view name, both quote-escaped. getComment and
 * getOid first resolve the schema oid through GetOidUtil, because prefix_class refers to its
 * namespace by oid.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.hhdb.utils.GetOidUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**  
 * view object
 */
public class HHdbView extends AbsDbObj {
	/**
	 * The constructor normalises this with getProperCase, but the setter stores the value as
	 * given.
	 */
	protected String schemaName;
	public String  prefix = "hh";
	public HHdbView(Connection conn, String schemaName, String viewName, boolean isCaseSensitive,String prefix) {
		super(conn, viewName,  isCaseSensitive, false);
		this.schemaName = getProperCase(schemaName);
		this.prefix = prefix;
	}
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * get prop properties
	 */
	@Override
	public Map<String,String> getProp() throws SQLException {
		// The aliases are display labels and become the map keys.
		String sql = "select schemaname 模式 ,viewname 视图名称, viewowner 所有者,definition 定义 from "+prefix+"_views  where schemaname='%s' and  viewname='%s'";
		logSql(sql,StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
		Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] {StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName)});
		// The comment is merged from a second query, because the query above does not select it.
		map.put("注释", getComment());
		return map;
	}
	public String getOwner() throws SQLException{
		String sql = "select viewowner from "+prefix+"_views where schemaname='%s' and  viewname='%s'";
		logSql(sql,StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
		Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn, sql, new Object[] {StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName)});
		// Returns null when no view row is found.
		if (map!=null&&map.size()>0) {
			return map.get("viewowner");
		}
		return null;
	}
	/**
	 * 获取视图备注
	 * @throws SQLException
	 */
	public String getComment() throws SQLException{
		String schemaOid = GetOidUtil.getSchemaOid(conn,this.schemaName,isCaseSensitive,prefix);
		// obj_description, given the class catalog name, returns the comment on that relation.
		String sql ="select obj_description(oid,'"+prefix+"_class') as comment  from "+prefix+"_class where relnamespace='%s' and  relname='%s'";
		String name = StringUtil.sqlQuotTrans(objName);
		logSql(sql,schemaOid,name);
		Map<String,String> map=SqlQueryUtil.selectOneStrMap(conn, sql,new Object[] {schemaOid,name});
		if(map!=null&&map.size()>0){
			return map.get("comment");
		}	
		// Returns an empty string when no relation row is found; a row without a comment gives
		// whatever the map holds under "comment".
		return ""; 
	}
	/**
	 * get Oid
	 * @throws SQLException
	 */
	public String getOid() throws SQLException{
		String schemaOid = GetOidUtil.getSchemaOid(conn,this.schemaName,isCaseSensitive,prefix);
		String sql ="select oid from "+prefix+"_class where relname='%s' and relnamespace='%s'";
		logSql(sql, objName,schemaOid);
		// Only the view name is escaped; the schema oid is passed as returned by GetOidUtil.
		Map<String,String> map=SqlQueryUtil.selectOneStrMap(conn, sql,new Object[] {StringUtil.sqlQuotTrans(objName),schemaOid});
		if(map!=null&&map.size()>0){
			return map.get("oid");
		}	

		return null;
	}	
	/**
	 * drop view
	 */
	@Override
	public void drop() throws SQLException {
		String sql = "drop view %s.%s";
		logSql(sql,schemaName,objName);		
		// Both names are double-quoted with inner quotes doubled, e.g. my"view becomes "my""view".
		SqlExeUtil.executeUpdate(conn, sql,new Object[] {quoteIdent(schemaName),quoteIdent(objName)});
	}

	private static String quoteIdent(String name) {
		return "\"" + (name == null ? null : name.replace("\"", "\"\"")) + "\"";
	}

	/**
	 * 判断视图是否存在
	 */
	@Override
	public boolean exist() throws SQLException {
		String sql = "select viewname from "+prefix+"_views where schemaname='%s' and viewname='%s'";
		logSql(sql,StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.existData(conn, sql,new Object[] {StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName)});
	}

	/**
	 * get create sql
	 */
	@Override
	public String getCreateSql() throws SQLException {
		String sql = "select definition from "+prefix+"_views where schemaname='%s' and  viewname='%s'";
		logSql(sql,StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql,new Object[] {StringUtil.sqlQuotTrans(schemaName),StringUtil.sqlQuotTrans(objName)});
		String definition = map.get("definition");
		StringBuffer sb=new StringBuffer();
		sb.append(String.format("-- DROP VIEW \"%s\" ;", objName));
		sb.append("\n");
		sb.append("\n");
		// The schema and view names are wrapped in double quotes directly, without doubling inner
		// quotes.
		sb.append(String.format("CREATE OR REPLACE VIEW \"%s\".\"%s\" AS \n",schemaName,objName)); 
		sb.append(definition+"\n\n");
		
		String   owner = getOwner();
		// The owner is written with ALTER TABLE and inserted without quotes.
		sb.append(String.format("ALTER TABLE \"%s\".\"%s\"  OWNER TO %s;\n",schemaName,objName,owner)); 
		
		String comment = getComment();
		// A COMMENT ON VIEW line is emitted only for a non-empty comment, and the text is
		// quote-escaped because it sits inside a single-quoted literal.
		if(comment!=null&&!"".equals(comment)){
			sb.append(String.format("COMMENT ON VIEW %s.%s  \n  IS '%s';\n","\""+this.schemaName+"\"","\""+this.objName+"\"",StringUtil.sqlQuotTrans(comment)));
		}
		return sb.toString();
	}

}
