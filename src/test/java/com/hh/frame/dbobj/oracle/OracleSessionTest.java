/*
 * Checks the session listings of the user's objects by kind, all read from dictionary rows, plus
 * type-on-type dependencies and summed table segment sizes.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OracleSessionTest extends OracleBase {

	@Test
	public void listsTheUsersObjects() throws Exception {
		// Functions, procedures, packages, package bodies, triggers and type bodies are told apart
		// only by object type in user_objects; the other kinds each have their own view.
		sql("insert into user_views values('V1','select 1 from dual')", "insert into user_mviews values('MV1')",
				"insert into user_types values('TY1')", "insert into user_sequences values('S1',1,9,1,'N','N',0,1)",
				"insert into user_objects values('F1','FUNCTION','VALID'),('P1','PROCEDURE','VALID'),"
						+ "('K1','PACKAGE','VALID'),('KB1','PACKAGE BODY','VALID'),('TR1','TRIGGER','VALID'),"
						+ "('TB1','TYPE BODY','VALID'),('T1','TABLE','VALID'),('NT1','TABLE','VALID')",
				"insert into user_db_links values('L1','U','h')", "insert into user_synonyms values('SY1',null,'T1',null)",
				"insert into user_jobs values(5,null,null,'N','sysdate+1','x;')",
				"insert into user_nested_tables values('NT1','T1','C1')");
		OracleSession s = new OracleSession(conn);
		// The table list includes the nested table NT1, while the last list leaves it out and
		// keeps only T1. Jobs are listed by number.
		assertEquals("[V1] [MV1] [TY1] [S1] [F1] [P1] [K1] [KB1] [L1] [SY1] [TR1] [TB1] [5] [T1, NT1] [T1]",
				s.getViewNames() + " " + s.getMtViewNames() + " " + s.getTypeNames() + " " + s.getSeqNames() + " "
						+ s.getFunNames() + " " + s.getProcNames() + " " + s.getPackageNames() + " "
						+ s.getPackBodyNames() + " " + s.getDbLinkNames() + " " + s.getSynonymNames() + " "
						+ s.getTriggerNames() + " " + s.getTypebodyNames() + " " + s.getJobNames() + " "
						+ s.getTableNames() + " " + s.getMgTableNames());
	}

	@Test
	public void typeDependenciesAndTableSizes() throws Exception {
		sql("insert into user_dependencies values('TY1','TYPE','TY0','TYPE'),('V1','VIEW','T1','TABLE')",
				"insert into user_tables values('T1'),('T2')",
				"insert into user_segments values('T1','TABLE PARTITION',100),('T1','TABLE PARTITION',50)");
		OracleSession s = new OracleSession(conn);
		// Only the TYPE-on-TYPE dependency comes back; the view's dependency on a table is left
		// out.
		assertEquals("[{NAME=TY1, REFERENCED_NAME=TY0, REFERENCED_TYPE=TYPE}]", s.getReferencedNameList().toString());
		// The two partition segments of T1 sum to 100 + 50 = 150, and T2, which has no segment
		// rows, maps to 0.
		assertEquals(150L, (long) s.getTableTotalSize().get("T1"));
		assertEquals(0L, (long) s.getTableTotalSize().get("T2"));
	}
}
