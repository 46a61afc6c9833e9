/*
 * Checks SqlserverSeq against rows in sys.sequences, with type names found through sys.types.
 * seq() inserts a sequence running from 1 to 100 in steps of 1, with the chosen type, cycling,
 * caching, cache size and precision, and returns a dbo handle to it. The create SQL is compared as
 * text and then run on H2.
 */
package com.hh.frame.dbobj.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SqlserverSeqTest {
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = Catalog.open();
		// The type ids are 56 for int, 106 for decimal and 62 for float, and each sequence row
		// refers to them.
		Catalog.exec(conn, "insert into sys.types values(56,56,'int'),(106,106,'decimal'),(62,62,'float')");
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	private SqlserverSeq seq(String name, int type, int cycling, int cached, Integer cacheSize, int precision) throws Exception {
		// A null cacheSize is formatted by %s as the text null, so cache_size is stored as SQL
		// NULL.
		Catalog.exec(conn, String.format("insert into sys.sequences(name,schema_id,start_value,increment,minimum_value,maximum_value,"
				+ "is_cycling,is_cached,cache_size,system_type_id,user_type_id,[precision],[scale]) values('%s',1,1,1,1,100,%d,%d,%s,%d,%d,%d,0)",
				name, cycling, cached, cacheSize, type, type, precision));
		return new SqlserverSeq(conn, "dbo", name, true);
	}

	@Test
	public void propsCreateAndDrop() throws Exception {
		// Here cycling is 1, caching is 1 and cache size is 10, which gives "CYCLE  CACHE 10" at
		// the end of the SQL.
		SqlserverSeq seq = seq("s1", 56, 1, 1, 10, 10);
		assertTrue(seq.exist());
		assertFalse(new SqlserverSeq(conn, "dbo", "s9", true).exist());
		// No row exists for s9, so exist is false and the create SQL is null.
		assertNull(new SqlserverSeq(conn, "dbo", "s9", true).getCreateSql());
		assertEquals("100", seq.getProp().get("maximum_value"));
		// typeName is resolved through sys.types: 56 becomes int.
		assertEquals("int", seq.getMgProp().get("typeName"));
		assertEquals("CREATE SEQUENCE \"dbo\".\"s1\"  AS int START WITH 1 INCREMENT BY 1 MINVALUE 1 MAXVALUE 100 CYCLE  CACHE 10",
				seq.getCreateSql());
		seq.create();
		// The first value drawn is 1, so the START WITH 1 survived the run on H2.
		assertEquals(1, Catalog.count(conn, "select next value for dbo.s1"));
		seq.drop();
		assertEquals(0, Catalog.count(conn, "select count(*) from INFORMATION_SCHEMA.SEQUENCES"));
	}

	@Test
	public void typeAndCacheBranches() throws Exception {
		// decimal with precision 18 and scale 0 gives "decimal(18,0)". Cycling 0 leaves out CYCLE,
		// and caching 0 gives "NO CACHE".
		assertEquals("CREATE SEQUENCE \"dbo\".\"s2\"  AS decimal(18,0)  START WITH 1 INCREMENT BY 1 MINVALUE 1 MAXVALUE 100 NO CACHE ",
				seq("s2", 106, 0, 0, 0, 18).getCreateSql());
		// float (62) with precision 53 gets no AS clause at all. Caching 1 with a null size adds
		// no cache clause.
		assertEquals("CREATE SEQUENCE \"dbo\".\"s3\"  START WITH 1 INCREMENT BY 1 MINVALUE 1 MAXVALUE 100",
				seq("s3", 62, 0, 1, null, 53).getCreateSql());
	}
}
