package com.hh.frame.common.util.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement for the maker's common query helper, which can't be had: only the members this
 * library calls. The sql is a String.format pattern, formatted only when args are given.
 * Row maps are keyed by column label and looked up case-insensitively.
 */
public class SqlQueryUtil {

	static String format(String sql, Object... args) {
		return args == null || args.length == 0 ? sql : String.format(sql, args);
	}

	private static <T> T query(Connection conn, String sql, Object[] args, RowReader<T> reader) throws SQLException {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(format(sql, args))) {
			return reader.read(rs);
		}
	}

	private interface RowReader<T> {
		T read(ResultSet rs) throws SQLException;
	}

	private static <V> List<Map<String, V>> maps(ResultSet rs, boolean str, int max) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		List<Map<String, V>> rows = new ArrayList<>();
		while (rows.size() < max && rs.next()) {
			Map<String, V> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (int i = 1; i <= md.getColumnCount(); i++) {
				@SuppressWarnings("unchecked")
				V v = (V) (str ? rs.getString(i) : rs.getObject(i));
				row.put(md.getColumnLabel(i), v);
			}
			rows.add(row);
		}
		return rows;
	}

	private static <V> List<List<V>> lists(ResultSet rs, boolean str) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		List<List<V>> rows = new ArrayList<>();
		List<V> labels = new ArrayList<>();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			@SuppressWarnings("unchecked")
			V label = (V) md.getColumnLabel(i);
			labels.add(label);
		}
		rows.add(labels);
		while (rs.next()) {
			List<V> row = new ArrayList<>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				@SuppressWarnings("unchecked")
				V v = (V) (str ? rs.getString(i) : rs.getObject(i));
				row.add(v);
			}
			rows.add(row);
		}
		return rows;
	}

	private static <V> Map<String, V> first(List<Map<String, V>> rows) {
		return rows.isEmpty() ? new TreeMap<String, V>(String.CASE_INSENSITIVE_ORDER) : rows.get(0);
	}

	public static Map<String, String> selectOneStrMap(Connection conn, String sql, Object... args) throws SQLException {
		return first(query(conn, sql, args, rs -> SqlQueryUtil.<String>maps(rs, true, 1)));
	}

	public static Map<String, Object> selectOne(Connection conn, String sql, Object... args) throws SQLException {
		return first(query(conn, sql, args, rs -> SqlQueryUtil.<Object>maps(rs, false, 1)));
	}

	public static List<Map<String, String>> selectStrMapList(Connection conn, String sql, Object... args) throws SQLException {
		return query(conn, sql, args, rs -> SqlQueryUtil.<String>maps(rs, true, Integer.MAX_VALUE));
	}

	public static List<Map<String, Object>> select(Connection conn, String sql, Object... args) throws SQLException {
		return query(conn, sql, args, rs -> SqlQueryUtil.<Object>maps(rs, false, Integer.MAX_VALUE));
	}

	public static List<List<String>> selectStrList(Connection conn, String sql, Object... args) throws SQLException {
		return query(conn, sql, args, rs -> SqlQueryUtil.<String>lists(rs, true));
	}

	public static List<List<Object>> selectList(Connection conn, String sql, Object... args) throws SQLException {
		return query(conn, sql, args, rs -> SqlQueryUtil.<Object>lists(rs, false));
	}

	public static List<String> selectOneColumn(Connection conn, String sql, Object... args) throws SQLException {
		return query(conn, sql, args, rs -> {
			List<String> column = new ArrayList<>();
			while (rs.next()) {
				column.add(rs.getString(1));
			}
			return column;
		});
	}

	public static boolean existData(Connection conn, String sql, Object... args) throws SQLException {
		return query(conn, sql, args, ResultSet::next);
	}

	public static long getLongCountSql(Connection conn, String sql, Object... args) throws SQLException {
		return query(conn, sql, args, rs -> {
			long count = 0;
			while (rs.next()) {
				count++;
			}
			return count;
		});
	}

	public static int getCountSql(Connection conn, String sql, Object... args) throws SQLException {
		return (int) getLongCountSql(conn, sql, args);
	}
}
