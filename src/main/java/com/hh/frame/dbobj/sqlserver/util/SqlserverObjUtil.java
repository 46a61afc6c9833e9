/*
 * Generic catalog helpers for SQL Server objects, chosen by a type code that is matched against
 * sysobjects.xtype and joined to sys.objects and sys.schemas. getCreateSql and drop first call the
 * object's own exist(), so an absent object yields null or no statement. Each query logs its
 * template and arguments through the object's logSql before running on the object's connection.
 */
package com.hh.frame.dbobj.sqlserver.util;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.SQLException;
import java.util.Map;

public class SqlserverObjUtil {
	public static String getCreateSql(AbsDbObj absDbObj, String schemaName, String objType) throws SQLException {
		// An absent object returns null without running the definition query.
		if (absDbObj.exist()) {
			StringBuffer sb = new StringBuffer();
			// Synonyms have no module definition, so their statement is rebuilt from sys.synonyms.
			if(objType.equalsIgnoreCase("SN")) {
				sb.append(" SELECT sy.base_object_name , sc.name FROM sys.synonyms sy  ");
				sb.append(" LEFT JOIN sys.schemas sc ON sy.schema_id=sc.schema_id ");
				sb.append(" WHERE sc.name='%s' AND sy.name='%s'");
				absDbObj.logSql(sb.toString(), StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absDbObj.getName()));
				Map<String, String> map = SqlQueryUtil.selectOneStrMap(absDbObj.getConn(), sb.toString(), new Object[] { StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absDbObj.getName()) });
				String sql = " CREATE SYNONYM ";
				// The schema comes from the query row, not the schemaName argument, and
				// base_object_name is appended as stored. Example: dbo, s1 and [db].[dbo].[t] give
				// CREATE SYNONYM "dbo"."s1" FOR [db].[dbo].[t].
				sql += "\"" + StringUtil.sqlserverSymbolTransBeforeWhere(map.get("name")) + "\".\"" + StringUtil.sqlserverSymbolTransBeforeWhere(absDbObj.getName()) + "\" ";
				sql += "FOR " + map.get("base_object_name");
				return  sql;
			}else {
				sb.append("select m.definition from  sysobjects obj ");
				sb.append(" left join sys.objects o on (obj.name=o.name and obj.id=o.object_id) ");
				sb.append(" left join sys.schemas s on o.schema_id=s.schema_id ");
				sb.append(" left join sys.sql_modules m on m.object_id=obj.id ");
				// Three slots: type code (passed as given), schema, then name.
				sb.append("WHERE  obj.xtype = '%s' AND s.name='%s' AND obj.name='%s'");
				absDbObj.logSql(sb.toString(), objType, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absDbObj.getName()));
				Map<String, String> map = SqlQueryUtil.selectOneStrMap(absDbObj.getConn(), sb.toString(), new Object[] { objType, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absDbObj.getName()) });
				// Module text from sys.sql_modules, which is the CREATE statement as stored.
				return map.get("definition");
			}
		} else {
			return null;
		}
	}

	public static void drop(AbsDbObj absDbObj, String schemaName,String objEnum) throws SQLException {
		if (absDbObj.exist()) {
			// objEnum supplies the object keyword. For "PROCEDURE", schema dbo and name p]1, the
			// statement is drop PROCEDURE [dbo].[p]]1].
			String sql = "drop %s [%s].[%s]";
			absDbObj.logSql(sql, objEnum, bracketTrans(schemaName), bracketTrans(absDbObj.getName()));
			SqlExeUtil.executeUpdate(absDbObj.getConn(), sql, new Object[] { objEnum, bracketTrans(schemaName), bracketTrans(absDbObj.getName()) });
		}
	}

	private static String bracketTrans(String name) {
		// Doubles closing brackets so a name stays one bracketed identifier; a null name stays
		// null.
		return name == null ? null : name.replace("]", "]]");
	}

	public static boolean exist(AbsDbObj absDbObj, String schemaName, String objType) throws SQLException {
		StringBuffer sb = new StringBuffer();
		sb.append("select obj.name from  sysobjects obj ");
		sb.append("left join sys.objects o on (obj.name=o.name and obj.id=o.object_id) ");
		sb.append(" left join sys.schemas s on o.schema_id=s.schema_id ");
		sb.append(" WHERE  obj.xtype = '%s' AND s.name='%s' AND obj.name='%s'");
		absDbObj.logSql(sb.toString(), objType, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absDbObj.getName()));
		int count = SqlQueryUtil.getCountSql(absDbObj.getConn(), sb.toString(), new Object[] { objType, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absDbObj.getName()) });
		// True only for exactly one match; no match or several matches give false.
		return count == 1;
	}

	/**
	 * Returns type, type description and name; the sql_modules join adds no selected column.
	 */
	public static Map<String, String> getProp(AbsDbObj absDbObj, String schemaName, String objType) throws SQLException {
		StringBuffer sb = new StringBuffer();
		//通用
		sb.append("select obj.type,o.type_desc,o.name from  sysobjects obj ");
		sb.append("  left join sys.objects o on (obj.name=o.name and obj.id=o.object_id) ");
		sb.append(" left join sys.schemas s on o.schema_id=s.schema_id ");
		sb.append("  left join sys.sql_modules m on m.object_id=obj.id ");
		sb.append(" WHERE  obj.xtype = '%s' AND s.name='%s' AND obj.name='%s'");
		absDbObj.logSql(sb.toString(), objType, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absDbObj.getName()));
		return SqlQueryUtil.selectOneStrMap(absDbObj.getConn(), sb.toString(), new Object[] { objType, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(absDbObj.getName()) });
	}
}
