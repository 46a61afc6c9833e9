package com.hh.frame.dbobj.base;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.bean.ColDefineBean;
import com.hh.frame.dbobj.util.DbObjUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
   <pre>
 *
 * AbsTable.java
 * 此类功能为数据库表功能
 * 包含表的增删查改功能
 * </pre>
 *
 * *************************************************
 *
 */
public abstract class AbsTable extends AbsDbObj {
	/**
	 * 构造
	 *
	 * @param conn
	 *            Connection
	 * @param tableName
	 *            String 表名
	 * @param isCaseSensitive
	 *            是否大小写敏感
	 * @param defaultUpperCase
	 *            是否默认使用大写
	 */
	public AbsTable(Connection conn, String tableName, boolean isCaseSensitive, boolean defaultUpperCase) {
		// The table name is recased once here; setName later stores names unchanged.
		super(conn, tableName, isCaseSensitive, defaultUpperCase);
	}

	/**
	 * 表数据量大小
	 *
	 * @return long
	 * @throws SQLException
	 */
	public abstract long getBytes() throws SQLException;

	/**
	 * 表行数
	 *
	 * @return long
	 * @throws SQLException
	 */
	public abstract long countLineNum() throws SQLException;

	/**
	 * 表注释
	 *
	 * @return String，
	 * @throws SQLException
	 */
	public abstract String getComment() throws SQLException;

	/**
	 * 删除表
	 *
	 * @throws SQLException
	 */
	@Override
	public abstract void drop() throws SQLException;

	/**
	 * 清空
	 *
	 * @throws SQLException
	 */
	public abstract void truncate() throws SQLException;

	/**
	 * 删除并级联
	 *
	 * @throws SQLException
	 */
	public abstract void dropCascade() throws SQLException;

	/**
	 * 表是否存在
	 *
	 * @return boolean
	 * @throws SQLException
	 */
	@Override
	public abstract boolean exist() throws SQLException;

	/**
	 * 查询多行，返回数组[{字段值}]
	 *
	 * @return List[{{列名, 值}}]
	 * @throws SQLException
	 */
	public List<List<String>> selectRowStr() throws SQLException {
		// The name is put in unquoted and unqualified, so the database applies its own case
		// folding and default schema.
		String sql = "select * from " + objName;
		// Every row is read at once with no limit, so memory grows with table size.
		return SqlQueryUtil.selectStrList(conn, sql);
	}

	/**
	 * 查询多行，返回数组[{字段值}]
	 *
	 * @return List[{{列名, 值}}]
	 * @throws SQLException
	 */
	public List<List<Object>> selectRow() throws SQLException {
		// Same query as selectRowStr, but values keep their JDBC object types instead of strings.
		String sql = "select * from " + objName;
		return SqlQueryUtil.selectList(conn, sql);
	}

	/**
	 * 查询指定数目范围行，返回数组[{字段值}]
	 *
	 * @param start
	 * @param end
	 * @return List[{列名,值}]
	 * @throws SQLException
	 */
	public abstract List<List<String>> selectRowStr(long start, long end) throws SQLException;

	/**
	 * 查询指定数目范围行，返回数组[{字段值}]
	 *
	 * @param start
	 * @param end
	 * @return List[{列名,值}]
	 * @throws SQLException
	 */
	public abstract List<List<Object>> selectRow(long start, long end) throws SQLException;

	/**
	 * 查找所有索引名
	 *
	 * @return name list
	 * @throws SQLException
	 */
	public abstract Set<String> getIndexNameSet() throws SQLException;

	/**
	 * 查找所有列名
	 *
	 * @return List[列名]
	 * @throws SQLException
	 */
	public abstract List<String> getColumnNameList() throws SQLException;

	/**
	 * 查找所有列bean
	 *
	 * @return List[ColDefineBean]
	 * @throws SQLException
	 */
	public abstract List<ColDefineBean> getColumnBeanList() throws SQLException;

	/**
	 * 获取所有约束名
	 *
	 * @return Set
	 * @throws SQLException
	 */
	public abstract Set<String> getConsNameSet() throws SQLException;

	/**
	 * 获取主键约束名
	 *
	 * @return String
	 * @throws SQLException
	 */
	public abstract String getPkName() throws SQLException;

	/**
	 * 获取外键约束名set
	 *
	 * @return Set
	 * @throws SQLException
	 */
	public abstract Set<String> getFkNameSet() throws SQLException;

	/**
	 * 获取唯一约束set
	 *
	 * @return Set
	 * @throws SQLException
	 */
	public abstract Set<String> getUkNameSet() throws SQLException;

	/**
	 * 获取检查约束集合
	 *
	 * @return Set
	 * @throws SQLException
	 */
	public abstract Set<String> getCkNameSet() throws SQLException;

	/**
	 * 获取创建table sql
	 * 
	 * @param colBeans
	 *            List[colBean]
	 * @return String
	 * @throws SQLException
	 */
	public String getCreateSql(List<ColDefineBean> colBeans) throws SQLException {
		// Builds the statement only from the beans passed in. The table's current definition is
		// not read.
		return DbObjUtil.getTabCreateSql(colBeans, objName);
	}

	/**
	 * @return
	 * @throws SQLException
	 */
	@Override
	public String getCreateSql() throws SQLException {
		// The column list is read from the database, so the statement reflects the table as
		// getColumnBeanList reports it.
		List<ColDefineBean> colDefBeans = getColumnBeanList();
		return DbObjUtil.getTabCreateSql(colDefBeans, objName);
	}

	/**
	 * 获取负责表属性
	 *
	 * @return Map
	 * @throws SQLException
	 */
	public abstract Map<String, String> getMgProp() throws SQLException;
}
