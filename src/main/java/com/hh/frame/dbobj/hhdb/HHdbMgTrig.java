/*
 * Migration variant of the trigger object that narrows getProp to triggers the system did not
 * create internally and reuses the parent's query for the DDL text.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.hhdb.utils.GetOidUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class HHdbMgTrig extends HHdbTrig {

	public HHdbMgTrig(Connection conn, String schemaName, String trigName, boolean isCaseSensitive,String prefix) {
		super(conn, schemaName, trigName, isCaseSensitive,prefix);
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
        // The schema is resolved to its oid so that the query can match c.relnamespace, and
        // tgisinternal = 'f' leaves out internal triggers.
        String schemaOid = GetOidUtil.getSchemaOid(conn, schemaName, isCaseSensitive,prefix);
        String sql = "select t.tgname, t.tgisinternal, t.tgenabled, c.relname from "+prefix+"_trigger t inner join "+prefix+"_class c "
                + "on t.tgrelid = c.oid and t.tgisinternal = 'f' where t.tgname='%s' and c.relnamespace = '%s'";
        this.logSql(sql, StringUtil.sqlQuotTrans(objName), schemaOid);
        return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(objName), schemaOid);
	}

	@Override
	public String getCreateSql() throws SQLException {
		
		// Calls super.getProp because this class's own getProp has no 定义 column; the definition
		// text is returned as is.
		Map<String,String> map = super.getProp();
		
		return map.get("定义");
	}

	

}
