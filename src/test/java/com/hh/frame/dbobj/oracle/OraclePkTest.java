/*
 * Tests a primary key on table T. It covers create SQL built from a given name and columns,
 * columns, state and referencing foreign keys read from dictionary rows, and dropping the key
 * either plainly or with cascade while another table references it.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class OraclePkTest extends OracleBase {
	private static final String QUERY =
			"select constraint_name from information_schema.table_constraints where constraint_name='PK_T'";
	private OraclePk pk;

	@Before
	public void table() throws Exception {
		sql("create table T(ID INT not null, K INT not null)");
		pk = new OraclePk(conn, "t", "pk_t", false);
	}

	@Test
	public void createSqlWithGivenNameAndColumns() throws Exception {
		assertEquals("alter table \"T\" add constraint \"PK_T\" primary key(\"ID\",\"K\")",
				pk.getCreateSql("PK_T", Arrays.asList("ID", "K")));
		// An empty name leaves out the constraint clause, so the key is created unnamed.
		assertEquals("alter table \"T\" add primary key(\"ID\")", pk.getCreateSql("", Arrays.asList("ID")));
		pk.create("PK_T", Arrays.asList("ID"));
		assertEquals("PK_T", one(QUERY));
		pk.drop();
		assertNull(one(QUERY));
	}

	@Test
	public void readsDictionaryStateAndReferences() throws Exception {
		// The columns are given as K then ID, and the key keeps that order in both its list and
		// its SQL.
		cons("PK_T", "P", "T", null, null, "K", "ID");
		assertTrue(pk.exist());
		assertEquals("[K, ID]", pk.getColumnNameList().toString());
		assertEquals("alter table \"T\" add constraint \"PK_T\" primary key(\"K\",\"ID\")", pk.getCreateSql());
		assertEquals("P", pk.getProp().get("CONSTRAINT_TYPE"));
		assertEquals("{GENERATED=USER NAME}", pk.getMgProp().toString());
		assertTrue(pk.enabled() && pk.isValidated());
		assertFalse(pk.beRef());
		// An R row whose referenced name is PK_T makes the key referenced; getBeRefMap reports
		// that constraint and its table.
		cons("FK_C", "R", "C", null, "PK_T", "R");
		assertTrue(pk.beRef());
		Map<String, String> ref = pk.getBeRefMap().get(0);
		assertEquals("FK_C C", ref.get("CONSTRAINT_NAME") + " " + ref.get("TABLE_NAME"));
		// Changing the row flips both checks on the same object, so status and validated are not
		// fixed when the object is built.
		sql("update user_constraints set status='DISABLED', validated='NOT VALIDATED' where constraint_name='PK_T'");
		assertFalse(pk.enabled() || pk.isValidated());
		assertEquals("DISABLED NOT VALIDATED", pk.getMgProp().get("STATUS") + " " + pk.getMgProp().get("VALIDATED"));
		assertFalse(new OraclePk(conn, "t", "none", false).exist());
	}

	@Test
	public void dropCascadeDropsAReferencedKey() throws Exception {
		sql("alter table T add constraint PK_T primary key(ID)", "create table C(R INT references T(ID))");
		try {
			// A plain drop must fail while C references T; dropCascade then removes the key.
			pk.drop();
			throw new AssertionError("dropped a referenced key");
		} catch (SQLException e) {
			pk.dropCascade();
		}
		assertNull(one(QUERY));
	}
}
