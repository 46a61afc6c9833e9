/*
 * Lists the names of the connected user's schema objects, one method per object kind, by querying
 * the Oracle user_* dictionary views. Most methods read one column through
 * SqlQueryUtil.selectOneColumn and pass the list to ListUtil.toSet, so a duplicate name comes back
 * once. Functions, procedures, packages, package bodies, triggers, type bodies and tables are
 * picked out of user_objects by object_type; the other kinds read a view of their own.
 * getReferencedNameList returns raw row maps, and getTableTotalSize folds its rows into a byte
 * total per table. Each query is logged with logSql before it runs.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.ListUtil;
import com.hh.frame.dbobj.base.AbsSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 获取数据库内对象信息
 *
 */
public class OracleSession extends AbsSession {
    public OracleSession(Connection p_conn) {
        super(p_conn);
    }

    @Override
    public Set<String> getViewNames() throws SQLException {
        String sql = "select VIEW_NAME from user_views";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getMtViewNames() throws SQLException {
        // Materialized views are read from user_mviews, not from user_views.
        String sql = "select MVIEW_NAME from user_mviews";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getTypeNames() throws SQLException {
        String sql = "select type_name from user_types";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getSeqNames() throws SQLException {
        String sql = "select sequence_name from user_sequences";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getFunNames() throws SQLException {
        String sql = "select object_name from user_objects where object_type='FUNCTION' ";
        logSql(sql);
        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getProcNames() throws SQLException {
        String sql = "select object_name from user_objects where object_type='PROCEDURE' ";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getPackageNames() throws SQLException {
        String sql = "select object_name from user_objects where object_type='PACKAGE' ";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getPackBodyNames() throws SQLException {
        // PACKAGE BODY is a separate object type from PACKAGE, so bodies are listed apart from
        // specifications.
        String sql = "select object_name from user_objects where object_type='PACKAGE BODY'";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getDbLinkNames() throws SQLException {
        String sql = "select DB_LINK from user_db_links";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getSynonymNames() throws SQLException {
        String sql = "select SYNONYM_NAME from user_synonyms";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getTriggerNames() throws SQLException {
        String sql = "select object_name from user_objects where object_type='TRIGGER'";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getTypebodyNames() throws SQLException {
        // Type bodies come from user_objects, while type specifications are read from user_types
        // by getTypeNames.
        String sql = "select object_name  from user_objects where object_type= 'TYPE BODY'";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getJobNames() throws SQLException {
        // JOB in user_jobs is the job number, so the set holds numbers as text rather than names.
        String sql = "select job from user_jobs";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getTableNames() throws SQLException {
        // Unlike getMgTableNames, this also includes tables that store nested table columns.
        String sql = "select object_name from user_objects where object_type='TABLE'";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public Set<String> getMgTableNames() throws SQLException {
        // The left join with nt.TABLE_NAME is null drops every table listed in user_nested_tables,
        // e.g. with parent EMP and storage table EMP_NT only EMP is returned.
        String sql = "select o.object_name from user_objects o left join user_nested_tables " +
                "nt on o.OBJECT_NAME = nt.TABLE_NAME where nt.TABLE_NAME" +
                " is null and o.object_type='TABLE'";
        logSql(sql);

        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, new Object[]{}));
    }

    public List<Map<String, String>> getReferencedNameList() throws SQLException {
        // Each row holds a type's name and one object it references, with that object's type.
        String sql = "select name,referenced_name,referenced_type from user_dependencies where type='TYPE'";
        logSql(sql);

        return SqlQueryUtil.selectStrMapList(conn, sql, new Object[]{});
    }

    public Map<String, Long> getTableTotalSize() throws SQLException {
        // Starting from user_tables keeps tables without a segment, whose sum is null; grouping
        // adds up every segment sharing the table's name, e.g. partitions of 65536 and 131072
        // bytes give 196608.
        String sql = "select t2.TABLE_NAME,sum(bytes) as TABLESIZE from  " +
                " user_tables t2 left join user_segments t1 on" +
                "  t1.segment_name=t2.TABLE_NAME GROUP by t2.TABLE_NAME";
        logSql(sql);

        // Each row map carries TABLE_NAME and TABLESIZE, the alias the loop reads back.
        List<Map<String, String>> totalSizeList = SqlQueryUtil.selectStrMapList(conn, sql, new Object[]{});

        Map<String, Long> totalSize = new HashMap<>();
        for (Map<String, String> row : totalSizeList) {
            //存在空表的情况，需要对空表的表大小进行赋值
            if (row.get("TABLESIZE") == null) {
                totalSize.put(row.get("TABLE_NAME"), 0L);
            } else {
                totalSize.put(row.get("TABLE_NAME"), Long.parseLong(row.get("TABLESIZE")));
            }
        }

        return totalSize;
    }

}
