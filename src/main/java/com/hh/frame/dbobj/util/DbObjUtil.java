/*
 * Static helpers for dialect code. selectColumn runs a parameterised query on a base object's
 * connection and gathers the first column of each row as a string. getTabCreateSql turns a list of
 * ColDefineBean into a quoted CREATE TABLE statement, choosing per column between a generated
 * clause and a default.
 */
package com.hh.frame.dbobj.util;

import com.hh.frame.dbobj.base.AbsBase;
import com.hh.frame.dbobj.bean.ColDefineBean;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
   <pre>
 * 数据库对象工具
 * </pre>
 */
public class DbObjUtil {

	/**
	 * 以JDBC参数(?)执行查询，返回第一列的值
	 */
	public static List<String> selectColumn(AbsBase base, String sql, Object... args) throws SQLException {
		// The SQL is logged before it is prepared, so it shows in the log even when preparing or
		// running it fails.
		base.logSql(sql, args);
		List<String> list = new ArrayList<String>();
		try (PreparedStatement ps = base.getConn().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				// JDBC parameters are 1-based: args[0] binds to the first ?.
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Only column 1 is read. An SQL NULL is added as a null entry, so the list
					// keeps one element per row.
					list.add(rs.getString(1));
				}
			}
		}
		return list;
	}

	/**
	 * 由列定义生成建表语句(oracle,db2,sqlserver)
	 *
	 * @param colBeans
	 * @param tableName
	 * @return String
	 */
	public static String getTabCreateSql(List<ColDefineBean> colBeans, String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE \"").append(tableName).append("\" (\n");
		for (int i = 0; i < colBeans.size(); i++) {
			ColDefineBean bean = colBeans.get(i);
			Map<String, String> prop = bean.getProp();
			sb.append("\t\"").append(bean.getName()).append("\" ").append(bean.getType()).append(StringUtils.defaultString(bean.getDefine()));
			// db2生成列
			if (prop.containsKey("GENERATED")) {
				sb.append(" ").append(prop.get("GENERATED"));
				if (prop.containsKey("IDENTITY")) {
					sb.append(" AS IDENTITY");
				} else if (prop.containsKey("ROWCHANGETIMESTAMP")) {
					sb.append(" FOR EACH ROW ON UPDATE AS ROW CHANGE TIMESTAMP");
				} else if (prop.containsKey("TEXT")) {
					sb.append(" ").append(prop.get("TEXT"));
				}
			} else if (StringUtils.isNotBlank(bean.getDefValue())) {
				sb.append(" DEFAULT ").append(bean.getDefValue());
			}
			// 非空: db2为end, oracle为nullable, sqlserver为isNull
			if ("NOT NULL".equals(prop.get("end")) || "N".equals(prop.get("nullable")) || "NO".equals(prop.get("isNull"))) {
				sb.append(" NOT NULL");
			}
			// No comma follows the last column: two columns give ",\n" and then "\n".
			sb.append(i < colBeans.size() - 1 ? ",\n" : "\n");
		}
		sb.append(")");
		return sb.toString();
	}
}
