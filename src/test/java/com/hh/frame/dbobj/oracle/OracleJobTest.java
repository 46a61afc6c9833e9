/*
 * Checks a job looked up by its number in user_jobs: its broken and date properties, the
 * DBMS_JOB.SUBMIT block rebuilt from its what, next date and interval, and the error for a
 * non-numeric id.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;

import org.junit.Test;

public class OracleJobTest extends OracleBase {

	@Test
	public void propsAndCreateSql() throws Exception {
		sql("insert into user_jobs values(5,null,TIMESTAMP '2024-01-02 03:04:05','N','sysdate+1','p_run(''x'');')");
		OracleJob job = new OracleJob(conn, "5", false);
		assertTrue(job.exist());
		assertEquals("{BROKEN=N, LAST_DATE=null, NEXT_DATE=2024-01-02 03:04:05}", job.getProp().toString());
		// Quotes inside the what text stay doubled, and the next date is passed through to_date
		// with a fixed format mask.
		assertEquals("DECLARE\n\tjob number;\nBEGIN\n\tDBMS_JOB.SUBMIT(JOB => job,\n\t\tWHAT => 'p_run(''x'');',\n"
				+ "\t\tNEXT_DATE => to_date('2024-01-02 03:04:05', 'yyyy-mm-dd hh24:mi:ss'),\n"
				+ "\t\tINTERVAL => 'sysdate+1');\n\tCOMMIT;\nEND;", job.getCreateSql());
		assertFalse(new OracleJob(conn, "6", false).exist());
		assertNull(new OracleJob(conn, "6", false).getCreateSql());
		try {
			new OracleJob(conn, "4x", false).drop();
			throw new AssertionError("no error");
		} catch (SQLException e) {
			// The id appears upper-cased in the message, so 4x reads as 4X.
			assertEquals("Invalid job number: 4X", e.getMessage());
		}
	}
}
