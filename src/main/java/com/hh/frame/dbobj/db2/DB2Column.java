/*
 * Reads and changes one column of a DB2 table through the SYSCAT.COLUMNS catalog view and ALTER
 * TABLE statements. getProp fetches the column's catalog row, and isNull and getBean derive their
 * results from it, with getBean also calling getComment. getCreateSql instead rebuilds the
 * definition from DB2Table's column beans. Catalog lookups fill %s slots with
 * StringUtil.sqlQuotTrans values, while the DDL escapes identifiers with quoteIdent.
 */
package com.hh.frame.dbobj.db2;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.ListUtil;
import com.hh.frame.dbobj.base.AbsColumn;
import com.hh.frame.dbobj.bean.ColDefineBean;
import com.hh.frame.dbobj.util.DbObjUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
   <pre>
 * 此类功能为表列的增删查改功能
 * </pre>
 *
 * *************************************************
 *
 */
public class DB2Column extends AbsColumn {

	/* 用户名 */
	private String schemaName;

	/**
	 * @return the schemaName
	 */
	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * @param schemaName
	 *            the schemaName to set
	 */
	public void setSchemaName(String schemaName) {
		// Stored as given, without recasing, unlike in the constructor.
		this.schemaName = schemaName;
	}

	/**
	 * 构造，默认使用大写
	 *
	 * @param conn
	 *            Connection
	 * @param schemaName
	 *            String
	 * @param tableName
	 *            String
	 * @param columnName
	 *            String
	 * @param isCaseSensitive
	 *            boolean
	 */
	public DB2Column(Connection conn, String schemaName, String tableName, String columnName, boolean isCaseSensitive) {
		// Boolean.TRUE selects upper case. AbsColumn then recases the table name and AbsDbObj the
		// column name, so with isCaseSensitive false, "emp" and "id" are stored as EMP and ID.
		super(conn, tableName, columnName, isCaseSensitive, Boolean.TRUE);
		this.schemaName = getProperCase(schemaName);
	}

	/**
	 * 获取列所有属性
	 *
	 * @return List[{key:value}]
	 * @throws SQLException
	 */
	@Override
	public List<Map<String, String>> getAllProp() throws SQLException {
		String sql = "SELECT * FROM SYSCAT.COLUMNS WHERE TABSCHEMA='%s' AND TABNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
				StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectStrMapList(this.conn, sql, StringUtil.sqlQuotTrans(schemaName),
				StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));
	}

	/**
	 * 获取列注释
	 *
	 * @return String
	 * @throws SQLException
	 */
	@Override
	public String getComment(String colName) throws SQLException {
		// The column comes from the argument rather than objName, so any column of this table can
		// be read.
		String sql = "SELECT REMARKS FROM SYSCAT.COLUMNS WHERE TABSCHEMA='%s' AND TABNAME='%s' AND COLNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
				StringUtil.sqlQuotTrans(colName));
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(schemaName),
				StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(colName));
		return map.get("REMARKS");
	}

	/**
	 * 是否允许为空
	 *
	 * @return boolean
	 * @throws SQLException
	 */
	@Override
	public boolean isNull() throws SQLException {
		Map<String, String> map = getProp();
		String flag = map.get("NULLS");
		// Any NULLS value other than Y, including a missing one, counts as not nullable.
		if ("Y".equals(flag)) {
			return true;
		}
		return false;
	}

	/**
	 * 返回列属性bean
	 *
	 * @return ColDefineBean
	 * @throws SQLException
	 */
	@Override
	public ColDefineBean getBean() throws SQLException {
		Map<String, String> map = getProp();
		ColDefineBean colDefineBean = new ColDefineBean();
		colDefineBean.setName(map.get("COLNAME"));
		colDefineBean.setType(map.get("TYPENAME"));
		String len = map.get("LENGTH");
		String scale = map.get("SCALE");
		// LENGTH 0 gives an empty define, LENGTH 20 with SCALE 0 gives (20), and LENGTH 10 with
		// SCALE 2 gives (10,2).
		if (len.equals("0")) {
			// 没有长度定义的情况
			colDefineBean.setDefine("");
		} else if (scale.equals("0")) {
			// 只有精度没有刻度的情况
			colDefineBean.setDefine(String.format("(%s)", len));
		} else {
			// 同时有精度和刻度的情况
			colDefineBean.setDefine(String.format("(%s,%s)", len, scale));
		}
		colDefineBean.setDefValue(map.get("DEFAULT"));
		colDefineBean.setComment(getComment(objName));
		colDefineBean.addProp("isNull", map.get("NULLS"));
		return colDefineBean;
	}

	/**
	 * 获取改列所有约束名称
	 *
	 * @return Set
	 * @throws SQLException
	 */
	@Override
	public Set<String> getConsNameSet() throws SQLException {
		// 键约束的列在SYSCAT.KEYCOLUSE中, 检查约束的列在SYSCAT.COLCHECKS中
		String sql = "SELECT CONSTNAME FROM SYSCAT.KEYCOLUSE WHERE TABSCHEMA=? AND TABNAME=? AND COLNAME=?"
				+ " UNION SELECT CONSTNAME FROM SYSCAT.COLCHECKS WHERE TABSCHEMA=? AND TABNAME=? AND COLNAME=?";
		// The six parameters fill the two halves of the UNION in order. UNION drops a constraint
		// name found in both views.
		return ListUtil.toSet(DbObjUtil.selectColumn(this, sql, schemaName, tableName, objName, schemaName, tableName, objName));
	}

	/**
	 * 获取列属性
	 *
	 * @return Map
	 * @throws SQLException
	 */
	@Override
	public Map<String, String> getProp() throws SQLException {
		String sql = "SELECT * FROM SYSCAT.COLUMNS WHERE TABSCHEMA='%s' AND TABNAME='%s' AND COLNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
				StringUtil.sqlQuotTrans(objName));
		return SqlQueryUtil.selectOneStrMap(this.conn, sql, StringUtil.sqlQuotTrans(schemaName),
				StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));
	}

	/**
	 * 获取创建sql
	 * 
	 * @return String
	 * @throws SQLException
	 */
	@Override
	public String getCreateSql() throws SQLException {
		// 类型按DB2Table的规则写出; 名称已变换过大小写, 故按大小写敏感构造
		for (ColDefineBean bean : new DB2Table(conn, schemaName, tableName, true).getColumnBeanList()) {
			// Only a bean whose name equals objName exactly is used; if none matches, the method
			// returns null.
			if (bean.getName().equals(objName)) {
				// For schema APP, table EMP, column NAME, type VARCHAR, define (20), default 'x'
				// and end prop NOT NULL, this yields ALTER TABLE "APP"."EMP" ADD COLUMN "NAME"
				// VARCHAR(20) DEFAULT 'x' NOT NULL.
				String sql = String.format("ALTER TABLE \"%s\".\"%s\" ADD COLUMN \"%s\" %s%s", quoteIdent(schemaName),
						quoteIdent(tableName), quoteIdent(objName), bean.getType(), bean.getDefine());
				if (StringUtils.isNotBlank(bean.getDefValue())) sql += " DEFAULT " + bean.getDefValue();
				if ("NOT NULL".equals(bean.getProp().get("end"))) sql += " NOT NULL";
				return sql;
			}
		}
		return null;
	}

	/**
	 * 删除列
	 *
	 * @throws SQLException
	 */
	@Override
	public void drop() throws SQLException {
		String sql = "ALTER TABLE \"%s\".\"%s\" DROP COLUMN \"%s\"";
		logSql(sql, quoteIdent(schemaName), quoteIdent(tableName), quoteIdent(objName));
		// The format and the three escaped names go to executeUpdate unformatted, matching what
		// logSql records.
		SqlExeUtil.executeUpdate(conn, sql, quoteIdent(schemaName), quoteIdent(tableName), quoteIdent(objName));
	}

	/**
	 * 双引号标识符内的双引号转义
	 *
	 * @param name
	 * @return String
	 */
	private static String quoteIdent(String name) {
		// Each embedded double quote is doubled so the name stays one quoted identifier, e.g. a"b
		// becomes a""b; null stays null.
		return name == null ? null : name.replace("\"", "\"\"");
	}

	/**
	 * 列是否存在
	 *
	 * @return boolean
	 * @throws SQLException
	 */
	@Override
	public boolean exist() throws SQLException {
		String sql = "SELECT COLNAME FROM SYSCAT.COLUMNS WHERE TABSCHEMA='%s' AND TABNAME='%s' AND COLNAME='%s'";
		logSql(sql, StringUtil.sqlQuotTrans(schemaName), StringUtil.sqlQuotTrans(tableName),
				StringUtil.sqlQuotTrans(objName));
		// Matches on all three stored names, so a column whose catalog name differs in case is not
		// found.
		return SqlQueryUtil.existData(conn, sql, StringUtil.sqlQuotTrans(schemaName),
				StringUtil.sqlQuotTrans(tableName), StringUtil.sqlQuotTrans(objName));
	}

}
