/*
 * Queries and controls server sessions and lists catalog objects over one JDBC connection. Every
 * table and function name is built from the configurable catalog prefix, so with "hh" the queries
 * read tables such as hh_stat_activity and hh_database. Each method logs its SQL through logSql
 * with the same arguments it then passes to SqlQueryUtil, which fills the %s placeholders. Per-pid
 * lookups read one row of the activity view and return "" when no row comes back. List methods
 * turn a single result column into a Set through ListUtil.toSet. Schema-scoped lists first resolve
 * the schema name to an oid with GetOidUtil, using the inherited isCaseSensitive flag, and then
 * filter catalog rows by that oid.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.ListUtil;
import com.hh.frame.dbobj.base.AbsSession;
import com.hh.frame.dbobj.hhdb.utils.GetOidUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * hhdb数据库连接会话对象,参数是当前连接
 *
 */
public class HHdbSession extends AbsSession{

    /**
     * The prefix is spliced directly into every catalog table and function name, so it must match
     * the server's catalog naming; the constructor always overwrites this default.
     */
    public String prefix = "hh";

    public HHdbSession(Connection conn, String prefix) {
        super(conn);
        this.prefix = prefix;
    }

    /**
     * 获取连接属性,参数为进程pid
     * @param pid
     * @return
     * @throws SQLException
     */
    public Map<String, String> getConnProp(String pid) throws SQLException {
        // Returns every column of the activity row for the pid as strings keyed by column name;
        // the pid goes through StringUtil.sqlQuotTrans before it fills the quoted placeholder.
        String sql = "select * from " + prefix + "_stat_activity where pid='%s'";
        logSql(sql,StringUtil.sqlQuotTrans(pid));
        return SqlQueryUtil.selectOneStrMap(conn,sql,StringUtil.sqlQuotTrans(pid));
    }

    /**
     * 获取连接进程pid
     * @return
     * @throws SQLException
     */
    public  String getPid() throws SQLException {
        // Asks the server for the backend pid of this same connection, aliased to pid so the map
        // key is known in advance; "" means no row came back.
        String sql = "select "+prefix+"_backend_pid() as pid";
        logSql(sql);
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sql);
        if(map!=null&&map.size()>0){
            return map.get("pid");
        }
        return "";
    }

    /**
     * 获取当前用户
     * @return
     * @throws SQLException
     */
    public  String getCurrentUser() throws SQLException {
        String sql = "select current_user";

        logSql(sql);
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sql);
        if(map!=null&&map.size()>0){
            return map.get("current_user");
        }
        return "";
    }

    /**
     * In standard SQL, session_user is the role that logged in and current_user is the role whose
     * privileges apply, so the two can differ after SET ROLE.
     */
    public  String getSessionUser() throws SQLException {
        String sql = "select session_user";
        logSql(sql);
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sql);
        if(map!=null&&map.size()>0){
            return map.get("session_user");
        }
        return "";
    }

    public  String getAppName(String pid) throws SQLException {
        // Reads the application_name reported for that backend; a pid with no row in the activity
        // view yields "".
        String sql = "select application_name  from " + prefix + "_stat_activity where pid='%s'";
        logSql(sql,StringUtil.sqlQuotTrans(pid));
        Map<String,String> map =  SqlQueryUtil.selectOneStrMap(conn,sql,StringUtil.sqlQuotTrans(pid));
        if(map!=null&&map.size()>0){
            return map.get("application_name");
        }
        return "";
    }

    public  String getDbName(String pid) throws SQLException {
        // datname here is the database the given backend is connected to, not necessarily the one
        // this connection uses.
        String sql = "select datname from " + prefix + "_stat_activity where pid='%s'";
        logSql(sql,StringUtil.sqlQuotTrans(pid));
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sql,StringUtil.sqlQuotTrans(pid));
        if(map!=null&&map.size()>0){
            return map.get("datname");
        }
        return "";
    }

    /**
     *  用于取消在服务器进程中当前正执行的命令，参数是当前已连接的唯一一个服务器进程标识
     * @param pid
     */
    public  void cancelQuery(String pid) throws SQLException {
        // The function is invoked through a select and its returned row is discarded, so the
        // caller learns nothing of whether a query was cancelled; only an SQLException reaches the
        // caller.
        String sql = "select "+prefix+"_cancel_backend('%s')";
        logSql(sql,StringUtil.sqlQuotTrans(pid));
        SqlQueryUtil.selectOneStrMap(conn,sql,StringUtil.sqlQuotTrans(pid));
    }

    /**
     * 用于结束服务器进程，参数是当前已连接的唯一一个服务器进程标识
     * @param pid
     */
    public  void endConnection(String pid) throws SQLException {
        // Same pattern as cancelQuery, but the function ends the whole backend rather than only
        // its running command.
        String sql = "select "+prefix+"_terminate_backend('%s')";
        logSql(sql,StringUtil.sqlQuotTrans(pid));
        SqlQueryUtil.selectOneStrMap(conn,sql,StringUtil.sqlQuotTrans(pid));
    }

    /**
     * 获取连接状态,参数为进程pid
     * @param pid
     * @return
     * @throws SQLException
     */
    public  StateEnum getState(String pid) throws SQLException {
        String sql = "select state from "+prefix+"_stat_activity  where pid='%s'";
        logSql(sql,StringUtil.sqlQuotTrans(pid));
        Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,sql,StringUtil.sqlQuotTrans(pid));
        // No row (the session has ended) or a null state reads as "", which yields UNKNOWN.
        String state = StringUtils.defaultString(map.get("state"));
        // The state is matched by substring, longer states first: "idle in transaction (aborted)"
        // yields ABORT and "idle in transaction" IN_TRANSCTION before plain "idle" yields IDLE.
        if(state.contains("active")){
            return StateEnum.ACTIVE;
        }else if(state.contains("abort")){
            return StateEnum.ABORT;
        }else if(state.contains("in transaction")){
            return StateEnum.IN_TRANSCTION;
        }else if(state.contains("idle")){
            return StateEnum.IDLE;
        }else{
            // States such as "disabled" contain none of the keywords above and land here.
            return StateEnum.UNKNOWN;
        }
    }

    /**
     * 获取当前数据库所有进程pids
     * @return
     * @throws SQLException
     */
    public  Set<String> getPids() throws SQLException {
        // Reads the pid of every row in the activity view; the Set drops any repeats.
        String sql = "select pid from "+prefix+"_stat_activity";
        logSql(sql);
        List<String> pidList = SqlQueryUtil.selectOneColumn(conn,sql);
        return ListUtil.toSet(pidList);
    }

    /**
     * 获取用户拥有的库名称
     * @param userName
     * @return
     * @throws SQLException
     */
    public Set<String> getUserDbNames(String userName) throws SQLException {
        // The user name is first resolved to its oid through HHdbUser, honouring isCaseSensitive,
        // and that oid is matched against datdba, the database owner column.
        HHdbUser user = new HHdbUser(conn,userName,isCaseSensitive,prefix);
        String userid = user.getOid();
        // template0 and template1 are the server's template databases, so both owner lists leave
        // them out.
        String sql = "select datname from "+prefix+"_database  where datdba='%s' and datname not in('template1','template0')";
        logSql(sql,userid);
        List<String> dblist = SqlQueryUtil.selectOneColumn(conn,sql,userid);
        return ListUtil.toSet(dblist);
    }

    /**
     * 取当前库所有用户库名称
     * @return
     * @throws SQLException
     */
    public  Set<String> getUserDbNames() throws SQLException {
        String sql = "select datname from "+prefix+"_database  where  datname not in('template1','template0')";
        logSql(sql);
        List<String> dbList = SqlQueryUtil.selectOneColumn(conn,sql);
        return ListUtil.toSet(dbList);
    }

    /**
     * 获取当前用户拥有的所有视图
     * @return
     * @throws SQLException
     */
    @Override
    public  Set<String> getViewNames() throws SQLException {
        // Takes two round trips: the current user name is fetched first and then matched as
        // viewowner, so only views owned by the role now in effect are listed, across all schemas.
        String currentUser  = getCurrentUser();
        String sql ="select viewname from "+prefix+"_views where viewowner='%s'";
        logSql(sql,StringUtil.sqlQuotTrans(currentUser));
        List<String> viewnames =  SqlQueryUtil.selectOneColumn(conn,sql,StringUtil.sqlQuotTrans(currentUser));
        return ListUtil.toSet(viewnames);
    }

    /**
     * 获取用户拥有的函数oid
     * @return
     * @throws SQLException
     */
    public  Set<String> getUserFunIds() throws SQLException {
        String currentUser  = getCurrentUser();// 取当前登录用户
        // Ownership is matched by joining the function owner id to the user view's usesysid and
        // filtering on the user name; the result holds function oids, not names.
        String sql ="select p.oid  from "+prefix+"_proc p " +
                " inner join "+prefix+"_user u on  p.proowner=u.usesysid where usename='%s'";
        logSql(sql,StringUtil.sqlQuotTrans(currentUser));
        List<String> funids =  SqlQueryUtil.selectOneColumn(conn,sql,StringUtil.sqlQuotTrans(currentUser));
        return ListUtil.toSet(funids);
    }

    /**
     * 获取表格名称
     * @param schemaName
     * @return
     * @throws SQLException
     */
    public Set<String> getMgTableNames(String schemaName) throws SQLException {
        // Matches schemaname as text, so unlike the oid-based lists no schema lookup runs first.
        String sql = "select tablename from "+prefix+"_tables where schemaname='%s'";
        logSql(sql,StringUtil.sqlQuotTrans(schemaName));
        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn,sql,StringUtil.sqlQuotTrans(schemaName)));
    }

    /**
     * 获取数据库序列LIST
     * @return
     */
    public  Set<String> getSeqNames(String schemaName) throws SQLException {
        String schemaOid  = GetOidUtil.getSchemaOid(conn,schemaName,isCaseSensitive,prefix);// 获取schemaoid
        // relkind 'S' picks the sequences among the relations of the schema.
        String sql ="select relname from "+prefix+"_class where relkind='S' and relnamespace='%s'";
        logSql(sql,schemaOid);
        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn,sql,schemaOid));
    }

    /**
     * 获取函数名称
     * @param schemaName
     * @return
     * @throws SQLException
     */
    public  Set<String> getFunNames(String schemaName) throws SQLException {
        String schemaOid  = GetOidUtil.getSchemaOid(conn,schemaName,isCaseSensitive,prefix);// 获取schemaoid
        // Returns function oids rather than names; rows with a probin value, such as functions
        // loaded from a shared library, are left out.
        String sql = "select oid from "+prefix+"_proc where pronamespace='%s' and probin is null ";
        logSql(sql,schemaOid);
        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn,sql,schemaOid));
    }


    /**
     * 获取触发器list
     * @return
     */
    public Set<String> getTriggerNames(String schemaName) throws SQLException {
        String schemaOid  = GetOidUtil.getSchemaOid(conn,schemaName,isCaseSensitive,prefix);// 获取schemaoid
        // The trigger's table links it to the schema, and tgisinternal='f' leaves out triggers the
        // server creates itself, such as those behind constraints.
        String sql = "select tgname from "+prefix+"_trigger tri " +
                "inner join "+prefix+"_class c on tri.tgrelid=c.oid " +
                "where c.relnamespace='%s' and tri.tgisinternal='f'";
        logSql(sql,schemaOid);
        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn,sql,schemaOid));
    }

    /**
     * 获取视图名称
     * @param schemaName
     * @return
     * @throws SQLException
     */
    public Set<String> getMgViewNames(String schemaName) throws SQLException {
        String sql = "select viewname from "+prefix+"_views where schemaname='%s'";
        logSql(sql,StringUtil.sqlQuotTrans(schemaName));
        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn,sql,StringUtil.sqlQuotTrans(schemaName)));
    }

    /**
     * 获取用户自定义类型
     * @param schemaName
     * @return
     * @throws SQLException
     */
    public Set<String> getTypeNames(String schemaName) throws SQLException {
        String schemaOid = GetOidUtil.getSchemaOid(conn,schemaName,isCaseSensitive,prefix);// 获取schemaoid
        // The first branch takes composite types whose backing class has relkind 'c', which leaves
        // out the row type every table gets; the second adds domains ('d'), enums ('e') and ranges
        // ('r'). UNION drops names found in both.
        String sql = "SELECT t.typname as name " +
                "FROM " + prefix + "_type t, " +  prefix + "_class c " +
                "WHERE t.typnamespace = '%s' " +
                "AND t.typrelid = c.oid " +
                "AND t.typtype = 'c' AND c.relkind = 'c' " +
                "UNION " +
                "SELECT d.typname as name " +
                "FROM " + prefix + "_type d " +
                " WHERE d.typnamespace = '%s' " +
                "AND d.typtype IN ('d', 'e','r') " +
                "ORDER BY name";
        // schemaOid is passed twice because each branch of the UNION has its own placeholder.
        logSql(sql,schemaOid,schemaOid);
        return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn,sql,schemaOid,schemaOid));
    }

    /**
     * Values returned by getState; IN_TRANSCTION means an open transaction with no command
     * running, and ABORT one that failed and awaits rollback.
     */
    public  enum StateEnum{
        IDLE,IN_TRANSCTION,ABORT,ACTIVE,UNKNOWN;
    }
}
