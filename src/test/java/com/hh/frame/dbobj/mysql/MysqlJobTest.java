/*
 * Checks MysqlJob on a disabled event that recurs every two days, reading its type, interval unit
 * and status. The shared round trip then proves its SQL carries no DEFINER and rebuilds the event.
 */
package com.hh.frame.dbobj.mysql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MysqlJobTest extends MysqlFixture {

	@Test
	public void propertiesCreateSqlExistAndDrop() throws Exception {
		exec("create event e on schedule every 2 day disable do select 1");
		MysqlJob job = new MysqlJob(conn, s, "E", false);
		assertEquals("RECURRING DAY DISABLED", job.getProp().get("EVENT_TYPE") + " " + job.getProp().get("interval_field") + " " + job.getProp().get("status"));
		recreate(job);
	}
}
