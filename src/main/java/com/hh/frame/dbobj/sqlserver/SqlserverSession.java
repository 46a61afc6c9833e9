/*
 * Lists the names of objects of one kind in one schema of a SQL Server database. Each typed getter
 * passes a sysobjects xtype code to getObjNames, which filters on that code and on the schema name
 * stored at construction. Table names come from getMgTableNames, which also joins sys.objects.
 * Results are collected into sets, so a repeated name appears once.
 */
package com.hh.frame.dbobj.sqlserver;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.ListUtil;
import com.hh.frame.dbobj.base.AbsSession;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SqlserverSession extends AbsSession
{
	private String schemaName;
	public SqlserverSession(Connection conn,String schemaName) {
		super(conn);
		this.schemaName = schemaName;
	}
	public Set<String> getMgTableNames() throws SQLException{
		// sysobjects rows are matched to sys.objects by both name and id to reach the schema. Only
		// user tables (xtype 'U') are kept.
		String sql="select obj.name from  dbo.sysobjects obj left join sys.objects o on obj.name=o.name and obj.id=o.object_id left join sys.schemas s on o.schema_id=s.schema_id WHERE obj.xtype = 'U' AND s.name='%s'";
		logSql(sql,StringUtil.sqlQuotTrans(schemaName));
		return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql,new Object[] {StringUtil.sqlQuotTrans(schemaName)}));
	} 
	@Override
	public Set<String> getViewNames() throws SQLException{
		return getObjNames("V");
	}
	public Set<String> getFunNames() throws SQLException{
		return getObjNames("FN");
	}

	public Set<String> getProcNames() throws SQLException{
		return getObjNames("P");
	}
	
	public Set<String> getTriggerNames() throws SQLException{
		return getObjNames("TR");
	}
	
	public Set<String> getSynNames() throws SQLException{
		return getObjNames("SN");
	}
	
	public Set<String> getSeqNames() throws SQLException{
		return getObjNames("SO");
	}
	
	public Set<String> getRuleNames() throws SQLException{
		return getObjNames("R");
	}
	
	public Set<String> getDefaultNames() throws SQLException{
		return getObjNames("D");
	}
	
	public Set<String> getObjNames(String objType) throws SQLException{
		String sql="select o.name from sysobjects o LEFT JOIN sys.schemas s ON s.schema_id=o.uid where xtype='%s' AND s.name='%s' ";
		// For defaults, parent_obj=0 keeps stand-alone default objects and leaves out defaults
		// attached to a table.
		if(StringUtils.equalsAnyIgnoreCase(objType,"D")){
			sql+="  AND o.parent_obj=0";
		}
		logSql(sql,objType,StringUtil.sqlQuotTrans(schemaName));
		return  ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql,new Object[] {objType,StringUtil.sqlQuotTrans(schemaName)}));
	}
}
