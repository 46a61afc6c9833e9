package com.hh.frame.dbobj.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hh.frame.dbobj.bean.SeqBean;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.util.PropertiesUtil;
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
		// H2 can't run DB2's "values nextval for": the value it would return is stood in
		DB2Seq next42 = new DB2Seq(conn, "app", "app_seq", false) {
			@Override
			public String getCurVal() {
				return "42";
			}
		};
		String sql = next42.toCreateSql();
		assertEquals("CREATE SEQUENCE \"APP_SEQ\"\n INCREMENT BY 2\n MINVALUE 1\n MAXVALUE 999\n START WITH 42\n CACHE 20\n CYCLE\n", sql);
		run(sql);
		assertEquals("42", one("VALUES NEXT VALUE FOR PUBLIC.APP_SEQ"));
	}

	@Test
	public void nextvalAndDropUseTheSchema() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		seq.setLogger(new SimpleLogger("sql", Level.DEBUG, false, false, false, false, null, null,
				new PropertiesUtil(new Properties()), new PrintStream(out, true, "UTF-8")));
		try {
			seq.getCurVal();
			fail();
		} catch (SQLException e) {
			assertTrue(out.toString("UTF-8").contains("values nextval for \"APP\".\"APP_SEQ\""));
		}
		seq.drop();
		assertEquals("0", one("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_NAME='APP_SEQ'"));
	}
}
