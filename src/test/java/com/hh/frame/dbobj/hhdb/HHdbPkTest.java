/*
 * Sets up a two-column primary key referenced by a foreign key, and a lone deferrable key. It
 * checks HHdbPk's column order, extra properties, create text, type lookup, references, renaming
 * and cascade drop. Each change to the shared schema is undone afterwards.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbPkTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		open("t4_pk", "create table par(id int, k int, constraint pk_par primary key (k, id));"
				+ " create table chi(pid int, pk int, constraint fk_chi foreign key (pid, pk) references par (k, id));"
				+ " create table t4lone(id int constraint pk_lone primary key deferrable)");
	}

	private static HHdbPk pk(String table, String name) {
		return new HHdbPk(conn, "t4_pk", table, name, true, "pg");
	}

	@Test
	public void propertiesCreateDrop() throws Exception {
		HHdbPk par = pk("par", "pk_par");
		// key order, not name order
		assertEquals(Arrays.asList("k", "id"), par.getColumnNameList());
		assertEquals("p", par.getProp().get("contype"));
		assertTrue(par.getMgProp().isEmpty());
		HHdbPk lone = pk("t4lone", "pk_lone");
		// Only the lone key is deferrable, so only its extra properties hold condeferrable; the
		// expected create text has no deferrable clause.
		assertEquals(Collections.singletonMap("condeferrable", "t"), lone.getMgProp());
		String sql = lone.getCreateSql();
		assertEquals("ALTER TABLE \"t4_pk\".\"t4lone\" ADD CONSTRAINT \"pk_lone\" primary key (id)", sql);
		assertTrue(lone.exist());
		lone.drop();
		assertFalse(lone.exist());
		exec(sql);
		assertTrue(lone.exist());
		// ConType() is read after the recreate and gives the key's column, its type under the
		// internal name int4, and the constraint name.
		Map<String, String> type = lone.ConType();
		assertEquals("id", type.get("colname"));
		assertEquals("int4", type.get("typename"));
		assertEquals("pk_lone", type.get("pk_name"));
	}

	@Test
	public void referencesRenameCascade() throws Exception {
		HHdbPk par = pk("par", "pk_par");
		assertTrue(par.beRef());
		List<Map<String, String>> refs = par.getBeRefMap();
		assertEquals(1, refs.size());
		assertEquals("fk_chi", refs.get(0).get("conname"));
		assertEquals("chi", refs.get(0).get("relname"));
		HHdbPk lone = pk("t4lone", "pk_lone");
		assertFalse(lone.beRef());
		assertTrue(lone.getBeRefMap().isEmpty());
		HHdbPk renamed = pk("t4lone", "pk_New");
		// updateName() renames the existing key to this object's name, pk_New; afterwards the old
		// name pk_lone no longer exists.
		renamed.updateName();
		assertTrue(renamed.exist());
		assertFalse(lone.exist());
		// The quotes keep the mixed-case name pk_New from being folded to lower case.
		exec("alter table t4_pk.t4lone rename constraint \"pk_New\" to pk_lone");
		par.dropCascade();
		assertFalse(par.exist());
		assertFalse(new HHdbFk(conn, "t4_pk", "chi", "fk_chi", true, "pg").exist());
		// dropCascade() also removed fk_chi, so both constraints are added back for the other
		// test.
		exec("alter table t4_pk.par add constraint pk_par primary key (k, id);"
				+ " alter table t4_pk.chi add constraint fk_chi foreign key (pid, pk) references t4_pk.par (k, id)");
	}
}
