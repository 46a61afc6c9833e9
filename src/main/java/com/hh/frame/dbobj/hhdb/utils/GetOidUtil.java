/*
 * Resolves schema and table OIDs by building HHdbSchema or HHdbTable objects for the given names
 * and asking each for its OID; ConsUtil calls these before its catalog queries.
 */
package com.hh.frame.dbobj.hhdb.utils;

import com.hh.frame.dbobj.hhdb.HHdbSchema;
import com.hh.frame.dbobj.hhdb.HHdbTable;

import java.sql.Connection;
import java.sql.SQLException;

public class GetOidUtil {
	public static String getSchemaOid(Connection conn, String schemaName, boolean isCaseSensitive, String prefix)
			throws SQLException {
		HHdbSchema schema = new HHdbSchema(conn, schemaName, isCaseSensitive, prefix);
		// The prefix is also assigned to the field after construction.
		schema.prefix = prefix;
		return schema.getOid();
	}

	public static String getTableOid(Connection conn, String schemaName, String tableName, boolean isCaseSensitive,
			String prefix) throws SQLException {
		HHdbTable table = new HHdbTable(conn, schemaName, tableName, isCaseSensitive, prefix);
		table.prefix =prefix;
		return table.getOid();
	}
}
