/*
 * Tests DB2Column on the ID, NAME and AMT columns of S.T. It checks catalog properties, the
 * comment, nullability, the ColDefineBean built from a column row, constraint names, the ADD
 * COLUMN statement and dropping the column.
 */
package com.hh.frame.dbobj.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.bean.ColDefineBean;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class DB2ColumnTest extends Db2Fixture {

	private DB2Column column(String name) {
		return new DB2Column(conn, "s", "t", name, false);
	}

	@Test
	public void properties() throws Exception {
		DB2Column name = column("name");
		assertEquals("VARCHAR", name.getProp().get("TYPENAME"));
		assertEquals(3, name.getAllProp().size());
		assertEquals("nm", name.getComment("NAME"));
		assertTrue(name.isNull());
		assertFalse(column("id").isNull());
		ColDefineBean bean = name.getBean();
		assertEquals(Arrays.asList("NAME", "VARCHAR", "(20)", "nm", "Y"),
				Arrays.asList(bean.getName(), bean.getType(), bean.getDefine(), bean.getComment(), bean.getProp().get("isNull")));
		assertEquals("(10,2)", column("amt").getBean().getDefine());
	}

	@Test
	public void constraintNamesFromKeysAndChecks() throws Exception {
		// PK2 belongs to table X and CK2 to column AMT, so only PK and CK are ID's constraints:
		// the names are filtered by both table and column.
		ins("SYSCAT.KEYCOLUSE", "'PK','S','T','ID',1", "'UK','S','T','NAME',1", "'PK2','S','X','ID',1");
		ins("SYSCAT.COLCHECKS", "'CK','S','T','ID'", "'CK2','S','T','AMT'");
		assertEquals(new HashSet<>(Arrays.asList("PK", "CK")), column("id").getConsNameSet());
	}

	@Test
	public void addColumnSql() throws Exception {
		// The row gives VARCHAR length 30 and the stored default 'none', which is copied as is
		// after DEFAULT; the statement also comes out with NOT NULL. Running the statement shows
		// H2 accepts it.
		ins("SYSCAT.COLUMNS", "'S','T','NOTE',3,'VARCHAR',30,0,'''none''','N',1208,'N','N',' ',NULL,NULL");
		String sql = column("note").getCreateSql();
		assertEquals("ALTER TABLE \"S\".\"T\" ADD COLUMN \"NOTE\" VARCHAR(30) DEFAULT 'none' NOT NULL", sql);
		run(sql);
		assertEquals("30", one("SELECT CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_NAME='NOTE'"));
	}

	@Test
	public void existAndDrop() throws Exception {
		assertTrue(column("name").exist());
		// A column with no catalog row does not exist.
		assertFalse(column("nope").exist());
		column("name").drop();
		assertEquals("0", one("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME='T' AND COLUMN_NAME='NAME'"));
	}
}
