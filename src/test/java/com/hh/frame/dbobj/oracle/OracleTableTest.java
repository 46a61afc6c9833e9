/*
 * Exercises a table object against table T, which exists in H2 and is also described in the user
 * dictionary views. It covers existence, size, nested and object-table properties, row reads with
 * row-number paging, column and constraint names, column beans built by type rules, and create,
 * truncate and drop, including cascade.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.bean.ColDefineBean;

import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;

public class OracleTableTest extends OracleBase {
	private OracleTable t;

	@Before
	public void table() throws Exception {
		sql("create table T(ID NUMBER(10) primary key, NAME VARCHAR2(20))", "insert into T values(1,'a'),(2,'b'),(3,'c')",
				"insert into user_objects values('T','TABLE','VALID')", "insert into user_tables values('T')",
				"insert into user_segments values('T','TABLE',65536)", "insert into user_tab_comments values('T','people')",
				"insert into user_tab_columns values('T','ID','NUMBER',null,22,10,0,'N',1,null),"
						+ "('T','NAME','VARCHAR2',null,20,null,null,'Y',2,null)");
		t = new OracleTable(conn, "t");
	}

	@Test
	public void existPropsSizeRowCountAndComment() throws Exception {
		assertTrue(t.exist());
		assertEquals("VALID", t.getProp().get("STATUS"));
		assertEquals(65536, t.getBytes());
		assertEquals(0, new OracleTable(conn, "none").getBytes());
		sql("insert into user_segments values('P','TABLE PARTITION',8),('P','TABLE SUBPARTITION',8)");
		// Both the partition and the subpartition segment of P count, so 8 + 8 = 16.
		assertEquals(16, new OracleTable(conn, "p").getBytes());
		assertEquals(3, t.countLineNum());
		assertEquals("people", t.getComment());
		assertNull(new OracleTable(conn, "none").getComment());
		sql("insert into user_objects values('NT','TABLE','VALID')", "insert into user_nested_tables values('NT','T','C1')");
		// A table listed in user_nested_tables is reported as not existing, even though it has a
		// TABLE row in user_objects.
		assertFalse(new OracleTable(conn, "nt").exist());
		assertFalse(new OracleTable(conn, "none").exist());
	}

	@Test
	public void mgPropOfNestedAndObjectTables() throws Exception {
		assertTrue(t.getMgProp().isEmpty());
		sql("insert into user_nested_tables values('NT1','T','C1'),('NT2','T','C2')",
				"insert into user_dependencies values('OT','TABLE','TY','TYPE')");
		// Each nested table of T becomes 'NESTED TABLE column STORE AS table', and the entries are
		// joined with commas.
		assertEquals("{nestedInformation=NESTED TABLE C1 STORE AS NT1,NESTED TABLE C2 STORE AS NT2}",
				t.getMgProp().toString());
		// A TABLE-on-TYPE dependency marks OT as a table of type TY.
		assertEquals("{tableRelType=TY}", new OracleTable(conn, "ot").getMgProp().toString());
	}

	@Test
	public void rowsAllAndByRownumPage() throws Exception {
		assertEquals("[[ID, NAME], [1, a], [2, b], [3, c]]", t.selectRowStr().toString());
		// The header row is counted, so three data rows give a size of 4.
		assertEquals(4, t.selectRow().size());
		// The first argument skips rows and the second caps how many follow: (1, 2) gives rows 2
		// and 3, and (2, 5) gives only row 3, because the table has three rows.
		assertEquals("[[ID, NAME, RN], [2, b, 2], [3, c, 3]]", t.selectRowStr(1, 2).toString());
		assertEquals("[[ID, NAME, RN], [3, c, 3]]", t.selectRow(2, 5).toString());
	}

	@Test
	public void columnIndexAndConstraintNames() throws Exception {
		cons("PK_T", "P", "T", null, null, "ID");
		cons("FK_T", "R", "T", null, "PK_X", "ID");
		cons("UK_T", "U", "T", null, null, "NAME");
		cons("CK_T", "C", "T", "ID > 0", null, "ID");
		sql("insert into user_indexes values('PK_T','NORMAL','T','UNIQUE','VALID'),('IX_T','NORMAL','T','NONUNIQUE','VALID'),"
				+ "('SYS_IL1','LOB','T','UNIQUE','VALID')");
		assertEquals("[ID, NAME]", t.getColumnNameList().toString());
		// The unique PK_T index and the LOB index SYS_IL1 are left out, so only IX_T is listed.
		assertEquals("[IX_T]", t.getIndexNameSet().toString());
		assertEquals(4, t.getConsNameSet().size());
		assertEquals("PK_T [FK_T] [UK_T] [CK_T]", t.getPkName() + " " + t.getFkNameSet() + " " + t.getUkNameSet() + " "
				+ t.getCkNameSet());
		assertNull(new OracleTable(conn, "none").getPkName());
	}

	@Test
	public void columnBeansFollowTypeRulesAndCommentsByName() throws Exception {
		// The R rows cover the type rules: NUMBER with no precision, NUMBER with scale 0 only,
		// NUMBER with precision and scale, NVARCHAR2, FLOAT at precision 126 and 63, an owned user
		// type, and VARCHAR2. Comments go in reverse column order, so only a match by name puts n
		// on N1 and v on V1.
		sql("insert into user_tab_columns values('R','N1','NUMBER',null,22,null,null,'Y',1,null),"
				+ "('R','N2','NUMBER',null,22,null,0,'N',2,'0'),('R','N3','NUMBER',null,22,10,2,'Y',3,null),"
				+ "('R','S1','NVARCHAR2',null,40,null,null,'Y',4,null),('R','F1','FLOAT',null,22,126,null,'Y',5,null),"
				+ "('R','F2','FLOAT',null,22,63,null,'Y',6,null),('R','U1','ADDR','APP',1,null,null,'Y',7,null),"
				+ "('R','V1','VARCHAR2',null,20,null,null,'Y',8,null)",
				"insert into user_col_comments select 'R', column_name, decode(column_name, 'N1', 'n', 'V1', 'v')"
						+ " from user_tab_columns where table_name='R' order by column_id desc");
		StringBuilder sb = new StringBuilder();
		for (ColDefineBean b : new OracleTable(conn, "r").getColumnBeanList()) {
			sb.append(b.getName()).append(' ').append(b.getType()).append(b.getDefine()).append(' ').append(b.getDefValue())
					.append(' ').append(b.getComment()).append(' ').append(b.getProp()).append('\n');
		}
		// Scale 0 with no precision gives INT, NVARCHAR2 of length 40 shows 20, FLOAT 126 prints
		// bare while 63 is kept, and the owned type is quoted and marked with dataTypeOwner.
		assertEquals("N1 NUMBER null n {}\nN2 INT 0 null {nullable=N}\nN3 NUMBER(10,2) null null {}\n"
				+ "S1 NVARCHAR2(20) null null {}\nF1 FLOAT null null {}\nF2 FLOAT(63) null null {}\n"
				+ "U1 \"ADDR\" null null {dataTypeOwner=USER}\nV1 VARCHAR2(20) null v {}\n", sb.toString());
	}

	@Test
	public void createSqlCreateTruncateAndDrops() throws Exception {
		sql("insert into user_tab_columns values('NEWT','ID','NUMBER',null,22,10,0,'N',1,'7'),"
				+ "('NEWT','NAME','VARCHAR2',null,20,null,null,'Y',2,null)");
		OracleTable newt = new OracleTable(conn, "newt");
		// The '7' default and 'N' flag of ID become DEFAULT 7 NOT NULL, and each column sits on
		// its own tab-indented line.
		assertEquals("CREATE TABLE \"NEWT\" (\n\t\"ID\" NUMBER(10,0) DEFAULT 7 NOT NULL,\n\t\"NAME\" VARCHAR2(20)\n)",
				newt.getCreateSql());
		newt.create();
		sql("insert into NEWT(NAME) values('x')");
		// Only NAME is inserted, so ID takes the default 7 of the created table.
		assertEquals("7", one("select ID from NEWT"));
		newt.truncate();
		assertNull(one("select ID from NEWT"));
		newt.drop();
		String query = "select table_name from information_schema.tables where table_name in ('NEWT','T')";
		assertEquals("T", one(query));
		sql("create table C(R INT references T(ID))");
		try {
			// Once C references T, a plain drop must fail, and dropCascade then removes T.
			t.drop();
			throw new AssertionError("dropped a referenced table");
		} catch (SQLException e) {
			t.dropCascade();
		}
		assertNull(one(query));
	}
}
