/*
 * Looks up a user-defined type in the catalog tables whose names start with the configurable
 * prefix, and rebuilds a create statement for it according to its kind. getProp first resolves the
 * schema oid through GetOidUtil, then runs a union query that returns the type's name, kind letter
 * and an oid. getCreateSql, drop and exist all start from that one-row map. getCreateSql sends the
 * kind and oid to a query-then-render pair for composite, domain, enum or range types. Every query
 * carries '%s' placeholders that are filled from the argument array, so string values are
 * quote-escaped before they are passed.
 */
package com.hh.frame.dbobj.hhdb;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.hhdb.utils.GetOidUtil;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 自定义类型
 *
 */
public class HHdbType extends AbsDbObj {
	/**
	 * Normalised by getProperCase in the constructor; generated DDL and drop use it exactly as
	 * stored.
	 */
	protected String schemaName;
	/**
	 * Starts every catalog table and function name, e.g. "hh" gives hh_type, hh_class and
	 * hh_catalog.format_type; the constructor always overwrites this default.
	 */
	public String prefix = "hh";

	public HHdbType(Connection conn, String schemaName, String typeName, boolean isCaseSensitive,String prefix) {
		super(conn, typeName, isCaseSensitive, false);
		this.schemaName = getProperCase(schemaName);
		this.prefix = prefix;
	}

	/**
	 * get prop properties
	 */
	@Override
	public Map<String,String> getProp() throws SQLException{
		// typnamespace holds the namespace oid, not its name, so the schema has to be resolved to
		// an oid before the type can be matched.
		String schemaOid = GetOidUtil.getSchemaOid(conn,this.schemaName,isCaseSensitive,prefix);
		// In the first branch the oid is the composite type's class oid, since it needs a class
		// row with relkind 'c'; in the second branch it is the type's own oid. getCompositeRs
		// therefore matches c.oid, while the domain, enum and range queries match t.oid or
		// rngtypid.
		String sql="SELECT t.typname as typname, t.typtype as typtype, c.oid as oid " + 
				"FROM "+prefix+"_type t, "+prefix+"_class c " + 
				"WHERE t.typnamespace = '%s' AND t.typname='%s' " + 
				"AND t.typrelid = c.oid AND t.typtype = 'c' AND c.relkind = 'c' " + 
				"UNION " +						
				"SELECT d.typname as typname, d.typtype as typtype, d.oid as oid " + 
				"FROM "+prefix+"_type d  " + 
				"WHERE d.typnamespace = '%s' AND d.typname='%s' " + 
				"AND d.typtype IN ('d', 'e','r','p') " + 
				"ORDER BY typname";
		// The name is quote-escaped before it is formatted into the '%s' literals. objName itself
		// stays as given.
		String name = StringUtil.sqlQuotTrans(objName);
		logSql(sql,schemaOid,name,schemaOid,name);
		
		return SqlQueryUtil.selectOneStrMap(conn, sql,new Object[] {schemaOid,name,schemaOid,name});
	}

	@Override
	public String getCreateSql() throws SQLException {
		Map<String,String> map = getProp();
		// A missing typtype becomes "", so no branch matches and the result stays an empty string.
		String typeKind = StringUtils.defaultString(map.get("typtype"));
		String name = map.get("typname");
		String typeoid = map.get("oid");
		String result = "";
		// The branch follows typtype. Any kind outside c, d, e, r and p, or no such type, gives an
		// empty string.
		if(typeKind.equalsIgnoreCase("c")){
			result = getCompositeCode(typeoid,name);
		}else if(typeKind.equalsIgnoreCase("d")){
			result = getDomainCode(typeoid,name);
		}else if(typeKind.equalsIgnoreCase("e")){
			result = getEnumCode(typeoid,name);
		}else if(typeKind.equalsIgnoreCase("r")) {
			result = getRangeCode(typeoid,name);
		}else if(typeKind.equalsIgnoreCase("p")){
			result = "create type "+name;			
		}
		return result;
	}
	/**
	 * get composite type attributes
	 */
	protected List<Map<String,Object>> getCompositeRs(String typeoid) throws SQLException {
		// format_type renders the type with its modifier, e.g. varchar(20); attnum > 0 leaves out
		// system columns, dropped columns are excluded, and ordering by attnum keeps the declared
		// column order.
		String sql = "SELECT a.attname, "+prefix+"_catalog.format_type(a.atttypid, a.atttypmod) as datatype " + 
				 "FROM "+prefix+"_type t, "+prefix+"_class c, "+prefix+"_attribute a " + 
				 "WHERE t.typrelid = c.oid AND c.reltype=t.oid AND c.oid = a.attrelid AND t.typtype = 'c' AND c.relkind = 'c' " + 
				 "AND c.oid = '%s' " + 
				 "AND a.attnum > 0 AND NOT a.attisdropped " + 
				 "ORDER BY a.attnum";		
		logSql(sql,typeoid);
		return SqlQueryUtil.select(conn, sql, new Object[] {typeoid});
	}
	protected String getCompositeCode(String typeoid,String name) throws SQLException {
		List<Map<String,Object>> rs = getCompositeRs(typeoid);
		// The commented-out drop line and the blank line are always returned, even when no
		// attributes are found.
		String result = "-- DROP TYPE "+this.schemaName+"."+name+";\n";
		result+="\n";		
		String atts="";
		for(Map<String,Object> map:rs) {
			atts+="\t"+map.get("attname")+"\t"+map.get("datatype")+",\n";
		}
		// With no attributes, no CREATE TYPE clause is added.
		if(!atts.equals("")) {
			// Removes the trailing ",\n" after the last attribute, e.g. "\ta\tint,\n" becomes
			// "\ta\tint".
			atts = atts.substring(0, atts.length()-2);
			result+= "CREATE TYPE "+this.schemaName+"."+name+" AS ( \n";
			result+= atts+"\n)";
		}		
		return result;
	}
	/**
	 * get domain base type, default, not-null flag and checks
	 */
	protected List<Map<String,Object>> getDomainRs(String typeoid) throws SQLException {
		// Collects every constraint attached to the domain through get_constraintdef and joins
		// them with single spaces into one "check" column.
		String sql = "SELECT "+prefix+"_catalog.format_type(t.typbasetype, t.typtypmod) as base_type," + 
					 prefix+"_catalog.array_to_string(ARRAY(SELECT "+prefix+"_catalog."+prefix+"_get_constraintdef(r.oid, true) FROM "+prefix+"_catalog."+prefix+"_constraint r " + 
					 "WHERE t.oid = r.contypid), ' ') as check, " + 
					 "typdefault, typnotnull " + 
					 "FROM "+prefix+"_type t " + 
					 "WHERE t.typtype = 'd' " + 
					 "AND t.oid = '%s'";
		logSql(sql,typeoid);		
		return SqlQueryUtil.select(conn, sql, new Object[] {typeoid});
	}
	protected String getDomainCode(String typeoid,String name) throws SQLException {
		List<Map<String,Object>> rs = getDomainRs(typeoid);
		String result = "-- DROP DOMAIN "+this.schemaName+"."+name+";\n";
		result+="\n";
		// Each returned row adds a CREATE DOMAIN line, then DEFAULT, NOT NULL and the checks only
		// when present.
		for(Map<String,Object> map:rs) {
			result+="CREATE DOMAIN "+this.schemaName+"."+name+" AS "+map.get("base_type")+"\n";
			if(map.get("typdefault")!=null&&map.get("typdefault")!="") {
				result+="\t"+"DEFAULT "+map.get("typdefault")+"\n";
			}
			// Assumes the driver returns typnotnull as a Boolean object.
			if((Boolean)map.get("typnotnull")) {
				result+="\t"+"NOT NULL"+"\n";
			}
			if(map.get("check")!=null&&map.get("check")!="") {
				result+="\t"+map.get("check");
			}
		}
		return result ;
	}
	/**
	 * get enum labels
	 */
	protected List<Map<String,Object>> getEnumRs(String typeoid) throws SQLException {
		// Ordering by enumsortorder keeps the labels in their declared order.
		String sql = "SELECT e.enumlabel " + 
					 "FROM "+prefix+"_type t, "+prefix+"_enum e " + 
					 "WHERE t.oid = e.enumtypid " + 
					 "AND t.typtype = 'e' " + 
					 "AND t.oid = '%s' " + 
					 "ORDER BY e.enumsortorder ";
		logSql(sql,typeoid);		
		return SqlQueryUtil.select(conn, sql, new Object[] {typeoid});
	}
	protected String getEnumCode(String typeoid,String name) throws SQLException {
		List<Map<String,Object>> rs = getEnumRs(typeoid);
		String result = "-- DROP TYPE "+this.schemaName+"."+name+";\n";
		result+="\n";		
		String enums="";
		for(Map<String,Object> map:rs) {
			// Labels are quote-escaped because each one goes inside a single-quoted literal.
			enums+="'"+StringUtil.sqlQuotTrans((String)map.get("enumlabel"))+"',";
		}
		if(!enums.equals("")) {
			// Removes the last comma, e.g. "'a','b'," becomes "'a','b'".
			enums = enums.substring(0, enums.length()-1);
			result+= "CREATE TYPE "+this.schemaName+"."+name+" AS ENUM \n";
			result+= "\t("+enums+")";
		}		
		return result;
	}
	/**
	 * get range subtype, operator class and diff function
	 */
	protected List<Map<String,Object>> getRangeRs(String typeoid) throws SQLException{
		// Joins the range to its subtype's name and operator class name; rngsubdiff names the diff
		// function.
		String sql="select t1.typname,r.rngsubdiff,o.opcname from "+prefix+"_range r, "+prefix+"_type t, "+prefix+"_opclass o, "+prefix+"_type t1 where r.rngtypid=t.oid and r.rngsubopc=o.oid and r.rngsubtype=t1.oid and r.rngtypid='%s'";
		logSql(sql,typeoid);		
		return SqlQueryUtil.select(conn, sql, new Object[] {typeoid});
	}
	protected String getRangeCode(String typeoid,String name) throws SQLException{
		List<Map<String,Object>> rs = getRangeRs(typeoid);
		StringBuilder content = new StringBuilder();
		content.append("-- DROP TYPE "+this.schemaName+"."+name+";\n" );
		// Unlike the other kinds, the create text is written with no blank line, and the closing
		// parenthesis is appended even when no row is found, giving "as range ()".
		content.append("create type "+this.schemaName+"."+name+" as range (");
		for(Map<String,Object> map:rs) {
			content.append("SUBTYPE="+map.get("typname")+",");
			content.append("SUBTYPE_OPCLASS = "+map.get("opcname"));
			// "-" stands for no diff function
			if(!"-".equals(String.valueOf(map.get("rngsubdiff")))) {
				content.append(",SUBTYPE_DIFF = "+map.get("rngsubdiff"));
			}
		}
		content.append(")");
		return content.toString();
	}
	@Override
	public void drop() throws SQLException {
		Map<String, String> map = getProp();
		String typeKind = StringUtils.defaultString(map.get("typtype"));
		String sql;
		// Only a domain gets DROP DOMAIN; every other kind, including an empty one, gets DROP
		// TYPE. cascade also removes dependent objects.
		if (typeKind.equals("d")) {
			sql = "drop domain \"%s\".\"%s\" cascade";
		} else {
			sql = "drop type \"%s\".\"%s\" cascade";
		}
		logSql(sql,schemaName,objName);		
		// The template wraps both names in double quotes and escapeIdent doubles any inner quote,
		// e.g. a"b becomes "a""b".
		SqlExeUtil.executeUpdate(conn, sql,new Object[] {escapeIdent(schemaName),escapeIdent(objName)});

	}

	private static String escapeIdent(String name) {
		// A null name is passed through unchanged.
		return name == null ? null : name.replace("\"", "\"\"");
	}

	@Override
	public boolean exist() throws SQLException {
		Map<String, String> map = getProp();
		// The type counts as present only when getProp returned at least one entry.
		if (map.size() != 0) {
			return true;
		} else {
			return false;
		}
	}


}
