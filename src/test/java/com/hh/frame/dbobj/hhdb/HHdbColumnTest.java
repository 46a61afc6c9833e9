/*
 * Creates table tc with three columns, one of them commented. It checks what HHdbColumn reports
 * for a column: catalog type and alias, position, nullability, comment, definition bean and the
 * constraints the column belongs to. It then checks that the add-column text restores a dropped
 * column.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.bean.ColDefineBean;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbColumnTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		open("t4_col", "create table tc(id int primary key, name varchar(20) not null default 'n', amount numeric);"
				+ " comment on column tc.name is 'the name'");
	}

	private static HHdbColumn column(String name) {
		return new HHdbColumn(conn, "t4_col", "tc", name, true, "pg");
	}

	@Test
	public void properties() throws Exception {
		HHdbColumn name = column("name");
		assertEquals("character varying", name.getProp().get("data_type"));
		// getAllProp holds one map per column of tc, three here, and index 1 is name with its
		// comment.
		assertEquals(3, name.getAllProp().size());
		assertEquals("the name", name.getAllProp().get(1).get("comment"));
		assertEquals("varchar", name.getColType());
		// The position is a string counted from 1, so name, the second column, gives "2".
		assertEquals("2", name.getColPosition());
		assertFalse(name.isNull());
		assertTrue(column("amount").isNull());
		assertEquals("the name", name.getComment("name"));
		ColDefineBean bean = name.getBean();
		assertEquals("(20)", bean.getDefine());
		assertEquals("NO", bean.getProp().get("isNull"));
		assertEquals("the name", bean.getComment());
		// Only id takes part in a constraint, the implicit primary key tc_pkey; name belongs to
		// none, so its set is empty.
		assertEquals(Collections.singleton("tc_pkey"), column("id").getConsNameSet());
		assertTrue(name.getConsNameSet().isEmpty());
	}

	@Test
	public void addSqlExistDrop() throws Exception {
		HHdbColumn amount = column("amount");
		String sql = amount.getCreateSql();
		assertEquals("alter table \"t4_col\".\"tc\" add column \"amount\" numeric", sql);
		// Default and NOT NULL follow the type, and the default is in the server's own cast form,
		// 'n'::character varying.
		assertEquals("alter table \"t4_col\".\"tc\" add column \"name\" character varying(20) DEFAULT 'n'::character varying NOT NULL",
				column("name").getCreateSql());
		assertTrue(amount.exist());
		amount.drop();
		assertFalse(amount.exist());
		exec(sql);
		assertTrue(amount.exist());
	}
}
