/*
 * Checks SqlserverSession's name listing for each object type. For every xtype code the catalog
 * holds one object in dbo (schema 1) and one in schema other (2), and each listing must return
 * only the dbo object of its type.
 */
package com.hh.frame.dbobj.sqlserver;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.Collections;

import org.junit.Test;

public class SqlserverSessionTest {

	@Test
	public void objectNamesOfEachType() throws Exception {
		try (Connection conn = Catalog.open()) {
			Catalog.insert(conn, "sys.schemas", 2, "other");
			// Names are the lower-case code plus 1 for dbo and plus 2 for schema other, for
			// example v1 and v2. Ids are 1 to 9 and 20 to 28.
			String[] types = { "U", "V", "FN", "P", "TR", "SN", "SO", "R", "D" };
			for (int i = 0; i < types.length; i++) {
				Catalog.insert(conn, "sysobjects", i + 1, types[i].toLowerCase() + "1", types[i], types[i], 1, 0, 0);
				Catalog.insert(conn, "sysobjects", 20 + i, types[i].toLowerCase() + "2", types[i], types[i], 2, 0, 0);
			}
			// dc1 has type D but parent object 1, so it must not be listed among the defaults,
			// which give d1 alone.
			Catalog.insert(conn, "sysobjects", 30, "dc1", "D", "D", 1, 1, 0);
			// Only u1 is also described in sys.objects. Both table listings must give u1 alone.
			Catalog.insert(conn, "sys.objects", 1, "u1", 1, "U", "USER_TABLE", 0);
			SqlserverSession session = new SqlserverSession(conn, "dbo");
			assertEquals(Collections.singleton("u1"), session.getMgTableNames());
			assertEquals(Collections.singleton("v1"), session.getViewNames());
			assertEquals(Collections.singleton("fn1"), session.getFunNames());
			assertEquals(Collections.singleton("p1"), session.getProcNames());
			assertEquals(Collections.singleton("tr1"), session.getTriggerNames());
			assertEquals(Collections.singleton("sn1"), session.getSynNames());
			assertEquals(Collections.singleton("so1"), session.getSeqNames());
			assertEquals(Collections.singleton("r1"), session.getRuleNames());
			assertEquals(Collections.singleton("d1"), session.getDefaultNames());
			assertEquals(Collections.singleton("u1"), session.getObjNames("U"));
		}
	}
}
