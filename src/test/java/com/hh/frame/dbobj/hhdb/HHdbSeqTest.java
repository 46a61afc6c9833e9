/*
 * Creates a commented cycling sequence with every option set, a plain cycling sequence, and the
 * sequence behind a serial column. It checks the bean and properties HHdbSeq reads and the owning
 * table and column of the serial's sequence. It also checks that the create texts of HHdbSeq and
 * HHdbMgSeq restore a dropped sequence with its cycle flag.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.bean.SeqBean;

import java.sql.ResultSet;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** HHdbSeq and its subclass HHdbMgSeq. */
public class HHdbSeqTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		open("t5_seq", "create table t5_seq.t5_seq_tab(id serial);"
				+ " create sequence t5_seq.s1 increment 2 minvalue 1 maxvalue 100 start 5 cache 3 cycle;"
				+ " comment on sequence t5_seq.s1 is 'c''1'; create sequence t5_seq.s2 cycle");
	}

	@Test
	public void readsDropsAndRecreatesCyclingSequence() throws Exception {
		HHdbSeq q = new HHdbSeq(conn, "t5_seq", "s1", false, "pg");
		SeqBean b = q.getSeqBean();
		// Start and present value are both 5 because nextval was never called; min is 1, max 100,
		// increment 2 and cache 3, as in the create statement.
		assertEquals("s1 1 100 5 5 2 3 true", b.getName() + " " + b.getMin() + " " + b.getMax() + " " + b.getStart()
				+ " " + b.getPresentValue() + " " + b.getIncrement() + " " + b.getCache() + " " + b.isCycle());
		assertEquals("t", q.getProp().get("是否循环"));
		assertEquals("c'1", q.getComment());
		assertEquals("postgres", q.getOwner());
		try (ResultSet rs = conn.createStatement().executeQuery("select 't5_seq.s1'::regclass::oid")) {
			rs.next();
			assertEquals(rs.getString(1), q.getOid());
		}
		// s1 belongs to no column, so the map is empty; the serial's sequence in the next test
		// gets a table and a column.
		assertTrue(q.getSeqTnameandCname().isEmpty());
		String sql = q.getCreateSql();
		assertEquals(sql, q.toCreateSql());
		q.drop();
		assertFalse(q.exist());
		exec(sql);
		assertTrue(q.exist());
		assertTrue(q.getSeqBean().isCycle());
		assertEquals(3, q.getSeqBean().getCache());
		assertEquals("c'1", q.getComment());
	}

	@Test
	public void owningTableAndColumn() throws Exception {
		Map<String, String> m = new HHdbSeq(conn, "t5_seq", "t5_seq_tab_id_seq", false, "pg").getSeqTnameandCname();
		assertEquals("t5_seq_tab", m.get("table_name"));
		assertEquals("id", m.get("column_name"));
	}

	@Test
	public void migrationCreateSqlKeepsCycle() throws Exception {
		HHdbMgSeq q = new HHdbMgSeq(conn, "t5_seq", "s2", false, "pg");
		String sql = q.getCreateSql();
		q.drop();
		// The migration text runs with search_path on t5_seq and the path is then reset, so the
		// rebuilt s2 lands in that schema.
		exec("set search_path to t5_seq", sql, "reset search_path");
		assertTrue(q.getSeqBean().isCycle());
	}
}
