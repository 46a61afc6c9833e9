/*
 * Checks MysqlOther, a handle that picks its catalog query and DDL by a type string. Each
 * supported kind is read and recreated, then a name containing a quote, then a type the handle
 * does not support.
 */
package com.hh.frame.dbobj.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;

import org.junit.Test;

public class MysqlOtherTest extends MysqlFixture {

	@Test
	public void propertiesCreateSqlExistAndDropOfEachType() throws Exception {
		exec("create table t(a int)", "create view v as select a from t",
				"create trigger tr before insert on t for each row set new.a = 1",
				"create function f() returns int return 1", "create procedure p() select 1");
		// Each row holds the type string, the name passed in upper case, and the property key
		// whose value must be the lower-case stored name.
		String[][] objs = {{"view", "V", "TABLE_NAME"}, {"trigger", "TR", "TRIGGER_NAME"}, {"function", "F", "name"}, {"procedure", "P", "name"}};
		for (String[] o : objs) {
			MysqlOther other = new MysqlOther(conn, s, o[1], o[0]);
			assertEquals(o[0], o[1].toLowerCase(), other.getProp().get(o[2]));
			// Each kind has exactly one object in the schema, so one row per kind is expected.
			assertEquals(o[0], 1, other.getAllProp().size());
			assertTrue(o[0], other.getCreateSql().toUpperCase().startsWith("CREATE "));
			recreate(other);
		}
	}

	@Test
	public void nameWithQuoteIsEscapedOncePerCall() throws Exception {
		// A quote inside the name must be escaped once for each generated statement, or the
		// lookup, drop or replay would fail.
		exec("create view `o'v` as select 1 a");
		recreate(new MysqlOther(conn, s, "o'v", "view"));
	}

	@Test
	public void unknownTypeHasNoCreateSqlAndCannotBeDropped() throws Exception {
		// table is not a supported type: getCreateSql gives null, and drop throws an SQLException
		// naming the type.
		MysqlOther other = new MysqlOther(conn, s, "t", "table");
		assertNull(other.getCreateSql());
		try {
			other.drop();
			fail();
		} catch (SQLException e) {
			assertEquals("unsupported object type: table", e.getMessage());
		}
	}
}
