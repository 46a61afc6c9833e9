/*
 * Tests DB2Seq on sequence APP.APP_SEQ: the SeqBean and properties read from SYSCAT.SEQUENCES, the
 * exported CREATE SEQUENCE text, and drop.
 */
package com.hh.frame.dbobj.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.bean.SeqBean;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class DB2SeqTest extends Db2Fixture {
	private DB2Seq seq;

	@Before
	public void rows() throws Exception {
		// schema APP and sequence APP_SEQ: "APP." as a regex matches "APP_"
		run("CREATE SCHEMA APP", "CREATE SEQUENCE APP.APP_SEQ");
		ins("SYSCAT.SEQUENCES", "'APP','APP_SEQ','S','ME',1,2,999,1,41,'N',20,'rem'");
		seq = new DB2Seq(conn, "app", "app_seq", false);
	}

	@Test
	public void beanAndProperties() throws Exception {
		SeqBean bean = seq.getSeqBean();
		// The bean's start is 1, while the export below starts at 41, so toCreateSql takes START
		// WITH from another column of the row.
		assertEquals(Arrays.asList("APP_SEQ", 1L, 999L, 1L, 2, 20, false), Arrays.asList(bean.getName(), bean.getMin(),
				bean.getMax(), bean.getStart(), bean.getIncrement(), bean.getCache(), bean.isCycle()));
		assertEquals("rem", seq.getComment());
		assertEquals("ME", seq.getOwner());
		assertTrue(seq.exist());
		assertFalse(new DB2Seq(conn, "app", "nope", false).exist());
	}

	@Test
	public void createSql() throws Exception {
		run("UPDATE SYSCAT.SEQUENCES SET CYCLE='Y'");
		String sql = seq.toCreateSql();
		// The name is written without a schema, so running the statement creates PUBLIC.APP_SEQ.
		// CYCLE 'Y' adds the CYCLE line.
		assertEquals("CREATE SEQUENCE \"APP_SEQ\"\n INCREMENT BY 2\n MINVALUE 1\n MAXVALUE 999\n START WITH 41\n CACHE 20\n CYCLE\n", sql);
		// the export took no value from APP.APP_SEQ
		assertEquals("1", one("VALUES NEXT VALUE FOR APP.APP_SEQ"));
		run(sql);
		assertEquals("41", one("VALUES NEXT VALUE FOR PUBLIC.APP_SEQ"));
		// A cache of 0 gives NO CACHE.
		run("UPDATE SYSCAT.SEQUENCES SET CACHE=0");
		assertTrue(seq.getCreateSql().contains(" START WITH 41\n NO CACHE\n"));
	}

	@Test
	public void dropUsesTheSchema() throws Exception {
		seq.drop();
		assertEquals("0", one("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_NAME='APP_SEQ'"));
	}
}
