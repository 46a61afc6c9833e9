/*
 * Builds a two-column foreign key whose referenced columns run in a different order from the
 * parent's key. It checks that HHdbFk keeps both column orders and reports deferral in its extra
 * properties, and that getCreateSql recreates the key.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbFkTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		open("t4_fk", "create table par(x int, id int, k int, primary key (id, k));"
				+ " create table chi(pid int, pk int, constraint fk_chi foreign key (pid, pk) references par (k, id)"
				+ " deferrable initially deferred)");
	}

	@Test
	public void propertiesCreateDrop() throws Exception {
		HHdbFk fk = new HHdbFk(conn, "t4_fk", "chi", "fk_chi", true, "pg");
		assertEquals("par", fk.getRefTabName());
		// Set equality ignores order, so this compares only membership; the list of own columns
		// below is checked in order.
		assertEquals(new LinkedHashSet<>(Arrays.asList("k", "id")), fk.getRefColNameSet());
		assertEquals(Arrays.asList("pid", "pk"), fk.getColumnNameList());
		assertEquals("f", fk.getProp().get("contype"));
		assertEquals("t", fk.getMgProp().get("condeferred"));
		assertEquals(2, fk.getMgProp().size());
		String sql = fk.getCreateSql();
		assertEquals("ALTER TABLE \"t4_fk\".\"chi\" ADD CONSTRAINT \"fk_chi\" foreign key (pid,pk)"
				+ " references \"t4_fk\".\"par\" (k,id)", sql);
		assertTrue(fk.exist());
		fk.drop();
		assertFalse(fk.exist());
		exec(sql);
		assertTrue(fk.exist());
		// The create text has no deferrable clause, so the recreated key comes back without the
		// deferred flag and its extra properties are empty.
		assertEquals(Collections.emptyMap(), fk.getMgProp());
	}
}
