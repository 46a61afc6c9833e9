/*
 * Verifies a sequence object: its status, the create statement built from its user_sequences row,
 * and that create and drop really add and remove the sequence in H2.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OracleSeqTest extends OracleBase {

	@Test
	public void propsAndNocacheCreateSql() throws Exception {
		sql("insert into user_objects values('S1','SEQUENCE','VALID')",
				"insert into user_sequences values('S1',1,999,5,'N','N',0,11)");
		OracleSeq seq = new OracleSeq(conn, "s1", false);
		assertTrue(seq.exist());
		assertEquals("{STATUS=VALID}", seq.getProp().toString());
		// Cache size 0 gives nocache, the 'N' cycle and order flags give nocycle and noorder, and
		// start with takes the last number, 11.
		assertEquals("create sequence \"S1\" minvalue 1 maxvalue 999 start with 11 increment by 5 nocache  nocycle  noorder ",
				seq.getCreateSql());
		assertFalse(new OracleSeq(conn, "none", false).exist());
		assertNull(new OracleSeq(conn, "none", false).getCreateSql());
	}

	@Test
	public void createAndDrop() throws Exception {
		sql("insert into user_sequences values('S2',1,999,5,'Y','Y',20,6)");
		OracleSeq seq = new OracleSeq(conn, "s2", false);
		seq.create();
		// S2 has last number 6, so the first value drawn is 6.
		assertEquals("6", one("select next value for S2"));
		seq.drop();
		assertNull(one("select sequence_name from information_schema.sequences where sequence_name='S2'"));
	}
}
