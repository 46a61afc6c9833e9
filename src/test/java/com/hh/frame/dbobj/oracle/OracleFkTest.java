/*
 * Verifies a foreign key over two columns: it reads its columns and its referenced table and
 * columns from dictionary rows, writes an add-constraint statement that H2 accepts, and removes it
 * with drop.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OracleFkTest extends OracleBase {

	@Test
	public void readsRebuildsCreatesAndDrops() throws Exception {
		sql("create table P(A INT, B INT, constraint PK_P primary key(A, B))", "create table C(X INT, Y INT)");
		cons("PK_P", "P", "P", null, null, "A", "B");
		// The fifth argument points FK_C at PK_P, which is how the referenced table P and its
		// columns A, B are found.
		cons("FK_C", "R", "C", null, "PK_P", "X", "Y");
		OracleFk fk = new OracleFk(conn, "c", "fk_c", false);
		assertTrue(fk.exist());
		assertTrue(fk.enabled());
		assertEquals("[X, Y]", fk.getColumnNameList().toString());
		assertEquals("P", fk.getRefTabName());
		assertEquals("[A, B]", fk.getRefColNameSet().toString());
		assertEquals("PK_P", fk.getProp().get("R_CONSTRAINT_NAME"));
		assertEquals("{GENERATED=USER NAME}", fk.getMgProp().toString());
		assertEquals("alter table \"C\" add constraint \"FK_C\" foreign key(\"X\",\"Y\") references \"P\"(\"A\",\"B\")",
				fk.getCreateSql());
		sql(fk.getCreateSql());
		String query = "select constraint_name from information_schema.table_constraints where constraint_name='FK_C'";
		assertEquals("FK_C", one(query));
		fk.drop();
		assertNull(one(query));
		assertFalse(new OracleFk(conn, "c", "none", false).exist());
	}
}
