/*
 * Checks SqlserverComment's table and column comments, kept as MS_Description rows in
 * sys.extended_properties, with t1 (id 10) described by two column rows. The generated EXEC text
 * is compared literally, and the add and drop calls run against the catalog on H2.
 */
package com.hh.frame.dbobj.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SqlserverCommentTest {
	private Connection conn;
	private SqlserverComment comment;

	@Before
	public void setUp() throws Exception {
		conn = Catalog.open();
		Catalog.table(conn, 10, "t1", "id int, name varchar(10)");
		Catalog.column(conn, 10, 1, "id", "int", 10, 0, 1, null);
		Catalog.column(conn, 10, 2, "name", "varchar", 10, 0, 1, null);
		comment = new SqlserverComment(conn, "dbo", true);
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	@Test
	public void tableComment() throws Exception {
		// With no property row, the table comment is null rather than empty.
		assertNull(comment.getTabComment("t1"));
		// The quote in it's is doubled inside the literal. The table form passes null, null where
		// the column form passes 'column' and the column name.
		assertEquals("EXEC sp_addextendedproperty 'MS_Description', 'it''s', 'schema', 'dbo', 'table', 't1', null, null",
				comment.getCreateSql("t1", "it's"));
		comment.addTabComment("t1", "first");
		// After two adds, only the later value may be read back, and the single drop below must
		// leave no comment.
		comment.addTabComment("t1", "it's");
		assertEquals("it's", comment.getTabComment("t1"));
		comment.dropTabComment("t1");
		assertNull(comment.getTabComment("t1"));
	}

	@Test
	public void columnComments() throws Exception {
		assertEquals("EXEC sp_addextendedproperty 'MS_Description', 'c', 'schema', 'dbo', 'table', 't1', 'column', 'name'",
				comment.getCreateSql("t1", "name", "c"));
		comment.addColComment("t1", "name", "first");
		comment.addColComment("t1", "name", "second");
		assertEquals("second", comment.getColComment("t1", "name"));
		// Two rows come back, and the second pairs the column name with its comment.
		List<List<String>> all = comment.getColComment("t1");
		assertEquals(2, all.size());
		assertEquals(Arrays.asList("name", "second"), all.get(1));
		comment.dropColComment("t1", "name");
		assertNull(comment.getColComment("t1", "name"));
	}
}
