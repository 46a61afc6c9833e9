/*
 * Migration variant of the view object that reads the view's schema, owner and stored definition
 * from the views catalog named with prefix.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class HHdbMgView extends HHdbView {

	public HHdbMgView(Connection conn, String schemaName, String viewName, boolean isCaseSensitive,String prefix) {
		super(conn, schemaName, viewName, isCaseSensitive,prefix);
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		// Returns the schema under the key 模式 and the owner under 所有者.
		String sql = "select schemaname 模式 , viewowner 所有者  from "+prefix+"_views "
				+ " where schemaname='%s' and  viewname='%s'";
		this.logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(conn, sql, 
				StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
	}

	@Override
	public String getCreateSql() throws SQLException {
		String sql = "select definition from "+prefix+"_views where schemaname='%s' and  viewname='%s'";
		this.logSql(sql,  StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql,  StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(objName));
		String definition = map.get("definition");
		StringBuffer sb = new StringBuffer();
		// The view is named in double quotes without a schema, so view v gives CREATE VIEW "v" AS,
		// followed by the catalog's definition text and two line breaks; no semicolon is added
		// here.
		sb.append(String.format("CREATE VIEW \"%s\" AS \n", objName));
		sb.append(definition + "\n\n");
		return sb.toString();
	}
         
}
