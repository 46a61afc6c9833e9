/*
 * Exercises a column object against hand-filled user_tab_columns and user_col_comments rows for
 * table T: properties, comments, nullability, the column bean, constraint membership, and add and
 * drop SQL. The setup also creates the real table, so generated statements can be run and their
 * effect counted in information_schema.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.bean.ColDefineBean;

import org.junit.Before;
import org.junit.Test;

public class OracleColumnTest extends OracleBase {
	private OracleColumn id;
	private OracleColumn name;

	@Before
	public void table() throws Exception {
		// The dictionary rows match the real table: ID is NUMBER with precision 10, scale 0 and
		// nullable 'N'; NAME is VARCHAR2 of length 20 and nullable. Only NAME gets a comment.
		sql("create table T(ID NUMBER(10) not null, NAME VARCHAR2(20))",
				"insert into user_tab_columns values('T','ID','NUMBER',null,22,10,0,'N',1,null),"
						+ "('T','NAME','VARCHAR2',null,20,null,null,'Y',2,null)",
				"insert into user_col_comments values('T','NAME','the name')");
		id = new OracleColumn(conn, "t", "id");
		name = new OracleColumn(conn, "t", "name");
	}

	@Test
	public void propsNullableBeanAndExist() throws Exception {
		assertEquals("VARCHAR2", name.getProp().get("DATA_TYPE"));
		assertEquals(1, name.getAllProp().size());
		assertEquals("the name", name.getAllProp().get(0).get("COMMENTS"));
		assertEquals("the name", name.getComment("NAME"));
		assertNull(name.getComment("none"));
		assertTrue(name.isNull());
		assertFalse(id.isNull());
		ColDefineBean bean = name.getBean();
		assertEquals("NAME VARCHAR2(20) the name",
				bean.getName() + " " + bean.getType() + bean.getDefine() + " " + bean.getComment());
		bean = id.getBean();
		// Precision 10 with scale 0 is written as NUMBER(10,0), and the non-nullable column
		// carries nullable=N in its bean properties.
		assertEquals("NUMBER(10,0) {nullable=N}", bean.getType() + bean.getDefine() + " " + bean.getProp());
		assertTrue(id.exist());
		assertFalse(new OracleColumn(conn, "t", "none").exist());
		assertNull(new OracleColumn(conn, "t", "none").getBean());
	}

	@Test
	public void constraintNamesOfTheColumn() throws Exception {
		cons("PK_T", "P", "T", null, null, "ID");
		cons("CK_T", "C", "T", "ID > 0", null, "ID");
		cons("UK_T", "U", "T", null, null, "NAME");
		// UK_O sits on another table that also has an ID column, so finding exactly two names for
		// ID shows that only constraints of table T are gathered.
		cons("UK_O", "U", "O", null, null, "ID");
		assertEquals(2, id.getConsNameSet().size());
		assertTrue(id.getConsNameSet().contains("CK_T") && id.getConsNameSet().contains("PK_T"));
		assertEquals("[UK_T]", name.getConsNameSet().toString());
	}

	@Test
	public void addColumnSqlRunsAndDrop() throws Exception {
		sql("insert into user_tab_columns values('T','AGE','NUMBER',null,22,3,0,'N',3,'0')");
		OracleColumn age = new OracleColumn(conn, "t", "age");
		// The '0' default and 'N' nullable flag in the AGE row become default 0 not null; NAME has
		// neither, so nothing follows its type.
		assertEquals("alter table \"T\" add \"AGE\" NUMBER(3,0) default 0 not null", age.getCreateSql());
		assertEquals("alter table \"T\" add \"NAME\" VARCHAR2(20)", name.getCreateSql());
		sql(age.getCreateSql());
		String query = "select count(*) from information_schema.columns where table_name='T'";
		assertEquals("3", one(query));
		name.drop();
		assertEquals("2", one(query));
	}
}
