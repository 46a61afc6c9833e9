/*
 * Checks ConsUtil's constraint reads and generated DDL against an H2 connection whose SQL Server
 * catalog rows are inserted by hand. The generated statements are then run on H2 so that consExist
 * and dropCons act on real constraints. setUp gives each test two tables: t1 with id 10, whose
 * columns a and b are not null, and t2 with id 11. It also describes pk1 as a two-column primary
 * key on t1. cons() makes a handle in schema dbo, and the same schema is passed again to every
 * ConsUtil call.
 */
package com.hh.frame.dbobj.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.base.AbsCons;
import com.hh.frame.dbobj.db2.DB2Pk;
import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.sqlserver.util.ConsUtil;

import java.sql.Connection;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** sqlserver/util/ConsUtil, with a DB2Pk as the handle (it reads only its connection, table name and name). */
public class ConsUtilTest {
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = Catalog.open();
		Catalog.table(conn, 10, "t1", "a int not null, b int not null");
		Catalog.table(conn, 11, "t2", "x int, y int");
		// Column b (position 2) is inserted before a (position 1), so the expected list [a, b] is
		// not the insertion order.
		Catalog.insert(conn, "information_schema.key_column_usage", "dbo", "pk1", "dbo", "t1", "b", 2);
		Catalog.insert(conn, "information_schema.key_column_usage", "dbo", "pk1", "dbo", "t1", "a", 1);
		// The 10 here is t1's id from Catalog.table. The "PK" is the value getMgProp must report
		// as "type".
		Catalog.insert(conn, "sys.key_constraints", "pk1", 10, 1, "PK", 1);
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	private AbsCons cons(String table, String name) {
		// Every handle from this helper is in schema dbo; the foreign key test builds its s2
		// handle directly.
		return new DB2Pk(conn, "dbo", table, name, true);
	}

	@Test
	public void primaryAndUniqueKeys() throws Exception {
		AbsCons pk = cons("t1", "pk1");
		assertEquals(Arrays.asList("a", "b"), ConsUtil.getColumnNameList(pk, "dbo", ConsTypeEnum.P));
		assertEquals("1", ConsUtil.getProp(pk, "dbo", ConsTypeEnum.P).get("unique_index_id"));
		assertEquals("PK", ConsUtil.getMgProp(pk, "dbo", ConsTypeEnum.P).get("type"));
		// Schema, table, constraint and each column are double-quoted, and columns are joined by
		// commas with no space, giving ("a","b") for pk1.
		String sql = ConsUtil.getConsCreateSql(pk, "dbo", ConsTypeEnum.P);
		assertEquals("alter table \"dbo\".\"t1\" add constraint \"pk1\" primary key (\"a\",\"b\")", sql);
		// uq1 gets only a key_column_usage row and no sys.key_constraints row, yet its U create
		// SQL still comes out as unique ("y").
		Catalog.insert(conn, "information_schema.key_column_usage", "dbo", "uq1", "dbo", "t2", "y", 1);
		AbsCons uq = cons("t2", "uq1");
		String uqSql = ConsUtil.getConsCreateSql(uq, "dbo", ConsTypeEnum.U);
		assertEquals("alter table \"dbo\".\"t2\" add constraint \"uq1\" unique (\"y\")", uqSql);
		// Running both statements makes pk1 and uq1 real H2 constraints, which the existence
		// checks below depend on.
		Catalog.exec(conn, sql, uqSql);
		// consExist reads H2's own INFORMATION_SCHEMA.TABLE_CONSTRAINTS.
		assertTrue(ConsUtil.consExist(pk, "dbo", ConsTypeEnum.P));
		// pk2 has no row anywhere, so it must not be found.
		assertFalse(ConsUtil.consExist(cons("t1", "pk2"), "dbo", ConsTypeEnum.P));
		// dropCons takes no constraint type; after it runs, uq1 must no longer be found as U.
		ConsUtil.dropCons(uq, "dbo");
		assertFalse(ConsUtil.consExist(uq, "dbo", ConsTypeEnum.U));
	}

	@Test
	public void foreignKey() throws Exception {
		// fk1 covers t2's x then y, in positions 1 and 2.
		Catalog.insert(conn, "information_schema.key_column_usage", "dbo", "fk1", "dbo", "t2", "x", 1);
		Catalog.insert(conn, "information_schema.key_column_usage", "dbo", "fk1", "dbo", "t2", "y", 2);
		// This row ties fk1 to the key it references, pk1 in dbo. The table_constraints row below
		// places pk1 on dbo.t1, which is where the referenced table name t1 comes from.
		Catalog.insert(conn, "information_schema.referential_constraints", "dbo", "fk1", "pk1", "dbo");
		Catalog.insert(conn, "information_schema.table_constraints", "dbo", "pk1", "dbo", "t1");
		// The 11 is t2's id. NO_ACTION and CASCADE are the delete and update actions asserted
		// through getProp and getMgProp.
		Catalog.insert(conn, "sys.foreign_keys", "fk1", 11, 1, 0, "NO_ACTION", "CASCADE");
		AbsCons fk = cons("t2", "fk1");
		assertEquals("t1", ConsUtil.getFkeyReftable(fk, "dbo").get("table_name"));
		// The referenced columns are pk1's own key_column_usage rows from setUp, in position
		// order.
		assertEquals(Arrays.asList("a", "b"), ConsUtil.getFkeyRefCol(fk, "dbo"));
		assertEquals("NO_ACTION", ConsUtil.getProp(fk, "dbo", ConsTypeEnum.R).get("delete_referential_action_desc"));
		assertEquals("CASCADE", ConsUtil.getMgProp(fk, "dbo", ConsTypeEnum.R).get("update_referential_action_desc"));
		String sql = ConsUtil.getConsCreateSql(fk, "dbo", ConsTypeEnum.R);
		// Unlike the primary key form, there is no space between foreign key and the column list.
		// The referenced table is qualified as "dbo"."t1".
		assertEquals("alter table \"dbo\".\"t2\" add constraint \"fk1\" foreign key(\"x\",\"y\") references \"dbo\".\"t1\"(\"a\",\"b\")", sql);
		// H2 accepts a foreign key only when the referenced columns carry a primary or unique key,
		// so t1's key is added in the same call before fk1.
		Catalog.exec(conn, "alter table t1 add primary key(a, b)", sql);
		assertTrue(ConsUtil.consExist(fk, "dbo", ConsTypeEnum.R));
		// A key in schema s2 referencing dbo.t1's key.
		Catalog.insert(conn, "information_schema.referential_constraints", "s2", "fk2", "pk1", "dbo");
		// Table t3 has no catalog row. Only the referential row for fk2 in s2 exists.
		AbsCons fk2 = new DB2Pk(conn, "s2", "t3", "fk2", true);
		// The referenced schema is dbo even though the handle and the schema argument are s2. It
		// comes from the referential row's key schema.
		assertEquals("dbo", ConsUtil.getFkeyReftable(fk2, "s2").get("table_schema"));
		assertEquals(Arrays.asList("a", "b"), ConsUtil.getFkeyRefCol(fk2, "s2"));
	}

	@Test
	public void checkRule() throws Exception {
		// The clause is stored with SQL Server brackets and parentheses, and getCheckRule must
		// return it unchanged.
		Catalog.insert(conn, "information_schema.check_constraints", "dbo", "ck1", "([a]>(0))");
		AbsCons ck = cons("t1", "ck1");
		assertEquals("([a]>(0))", ConsUtil.getCheckRule(ck, "dbo"));
		String sql = ConsUtil.getConsCreateSql(ck, "dbo", ConsTypeEnum.C);
		// The rule is appended verbatim after check, with the brackets kept.
		assertEquals("alter table \"dbo\".\"t1\" add constraint \"ck1\" check ([a]>(0))", sql);
		Catalog.exec(conn, sql);
		assertTrue(ConsUtil.consExist(ck, "dbo", ConsTypeEnum.C));
	}
}
