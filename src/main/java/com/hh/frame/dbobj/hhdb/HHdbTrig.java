/*
 * Looks up, scripts and drops one trigger, found by its name and the oid of its schema, through
 * the prefix_trigger and prefix_class catalogs. trigProp runs the single lookup; getCreateSql and
 * exist reach it through getProp, while drop calls it directly. The row's aliased keys carry the
 * trigger name, the table it acts on and the definition from prefix_get_triggerdef, which
 * getCreateSql and drop read back.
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

public class HHdbTrig extends AbsDbObj{
	protected String schemaName;
	
	public String prefix="hh";

	/**
	 * Same quoting as in HHdbTable: the name goes in double quotes, with any inner quote doubled.
	 */
	private static String quoteIdent(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	public  HHdbTrig(Connection conn, String schemaName,
			String trigName, boolean isCaseSensitive,String prefix) {
		super(conn, trigName, isCaseSensitive,false);
		this.schemaName = getProperCase(schemaName);
		this.prefix=prefix;
	}
	
	@Override
	public Map<String, String> getProp() throws SQLException {
		return trigProp();
	}

	// drop reads these keys even when a subclass's getProp gives others
	private Map<String, String> trigProp() throws SQLException {
		//获取模式名称对应的oid
		String schemaOid = GetOidUtil.getSchemaOid(conn, schemaName, isCaseSensitive,prefix);
		// The join keeps only triggers whose tgisinternal is 'f', so a system trigger with this
		// name is never found.
		String sql="select t.oid,t.tgname "+"名称"+
				", t.tgisinternal "+"系统触发器"+
				", t.tgenabled "+"状态"+
				", c.relname "+"作用表名"+
				", "+ prefix+ "_get_triggerdef(t.oid) as "+"定义"+
				"  from "+ prefix+ "_trigger t inner join "+ prefix+ "_class c on t.tgrelid = c.oid and t.tgisinternal = 'f' where t.tgname='%s' and c.relnamespace = '%s'";
		logSql(sql, StringUtil.sqlQuotTrans(objName),schemaOid);
		return SqlQueryUtil.selectOneStrMap(conn, sql,
				new Object[]{StringUtil.sqlQuotTrans(objName),schemaOid});
	}

	@Override
	public String getCreateSql() throws SQLException {
		Map<String, String> map = getProp();
		String tgName = map.get("名称");
		String sql = map.get("定义");
		String tablename = map.get("作用表名");
		StringBuffer sb=new StringBuffer();
		// Emits a commented-out drop line, a blank line, then the stored definition with a
		// semicolon added.
		sb.append("-- DROP  TRIGGER "+tgName+" ON "+tablename+";\n");
		sb.append("\n");
		sb.append(sql+";");
		return sb.toString();
	}

	/**
	 * The table name comes from the trigger row and is quoted and qualified with the schema.
	 */
	@Override
	public void drop() throws SQLException {
		Map<String, String> map = trigProp();
		String tgName = map.get("名称");
		String tabName= map.get("作用表名");
		String dropSql="drop trigger %s on %s.%s";
		logSql(dropSql, tgName,schemaName,tabName);
		SqlExeUtil.executeUpdate(conn, dropSql, new Object[]{quoteIdent(tgName),quoteIdent(schemaName),quoteIdent(tabName)});
	}

	@Override
	public boolean exist() throws SQLException {
		Map<String, String> map = getProp();
		// The trigger counts as existing when the lookup returned a row with any column.
		if(map.size()!=0){
			return true;
		}
		return false;
	}
}
