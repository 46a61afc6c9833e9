package sqlserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Test stand-in, not part of the library: H2 aliases (created by stubs/sqlserver.sql) for the SQL
 * Server system procedures that return nothing, doing only what their callers in the sqlserver
 * package need on the stand-in catalog tables.
 */
public class SqlserverProcs {

	/** sp_addextendedproperty: adds the sys.extended_properties row of a table (minor_id 0) or of its column. */
	public static void addExtendedProperty(Connection conn, String name, String value, String type0, String schema,
			String type1, String table, String type2, String column) throws SQLException {
		int[] id = target(conn, schema, table, column);
		update(conn, "insert into sys.extended_properties(major_id, minor_id, name, [value]) values(?,?,?,?)", id[0], id[1], name, value);
	}

	/** sp_dropextendedproperty: removes that row. */
	public static void dropExtendedProperty(Connection conn, String name, String type0, String schema, String type1,
			String table, String type2, String column) throws SQLException {
		int[] id = target(conn, schema, table, column);
		update(conn, "delete from sys.extended_properties where major_id=? and minor_id=? and name=?", id[0], id[1], name);
	}

	/** sp_unbindefault 'schema.table.column': sets the column's default_object_id to 0. */
	public static void unbindDefault(Connection conn, String objname) throws SQLException {
		String[] part = objname.split("\\.");
		update(conn, "update sys.all_columns set default_object_id=0 where name=? and object_id=(select o.object_id from sys.objects o"
				+ " join sys.schemas s on s.schema_id=o.schema_id where s.name=? and o.name=?)", part[2], part[0], part[1]);
	}

	/** The table's sysobjects id and the column's colid, or 0 when no column is named. */
	private static int[] target(Connection conn, String schema, String table, String column) throws SQLException {
		int major = first(conn, "select o.id from dbo.sysobjects o join sys.schemas s on s.schema_id=o.uid where s.name=? and o.name=?", schema, table);
		int minor = column == null ? 0 : first(conn, "select colid from dbo.syscolumns where id=? and name=?", major, column);
		return new int[] { major, minor };
	}

	private static int first(Connection conn, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(conn, sql, args); ResultSet rs = ps.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("object not found: " + args[args.length - 1]);
			}
			return rs.getInt(1);
		}
	}

	private static void update(Connection conn, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(conn, sql, args)) {
			ps.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... args) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			ps.setObject(i + 1, args[i]);
		}
		return ps;
	}
}
