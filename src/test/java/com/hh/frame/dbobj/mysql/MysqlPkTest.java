/*
 * Checks MysqlPk and the MysqlConsUtil helpers it feeds, on a composite primary key with a prefix
 * part that a foreign key in table c references. It covers properties and references, create SQL,
 * cascade and plain drop. The unique and foreign-key branches reached through the same handle type
 * are also tested, as is a cascade across schemas.
 */
package com.hh.frame.dbobj.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.enumerate.ConsTypeEnum;
import com.hh.frame.dbobj.mysql.utils.MysqlConsUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class MysqlPkTest extends MysqlFixture {
	private MysqlPk pk;

	@Before
	public void tables() throws Exception {
		// The key uses b(10), uk_u uses u(5), and fk_c in c references p(a), giving a prefix case,
		// a unique case and a referencing case.
		exec("create table p(a int not null, b varchar(30) not null, u varchar(20), primary key(a, b(10)), unique key uk_u(u(5)))",
				"create table c(id int, pa int, constraint fk_c foreign key(pa) references p(a))");
		pk = new MysqlPk(conn, s, "P", "PRIMARY", false);
	}

	@Test
	public void properties() throws Exception {
		assertEquals(Arrays.asList("a", "b"), pk.getColumnNameList());
		assertEquals(Arrays.asList("a", "b"), MysqlConsUtil.getColnmnNameByPk(pk, s));
		assertEquals("PRIMARY KEY", pk.getProp().get("CONSTRAINT_TYPE"));
		assertEquals("p", MysqlConsUtil.getMgProp(pk, s).get("TABLE_NAME"));
		// The lengths follow key order: a is indexed whole (null), b by 10 characters.
		assertEquals("null,10", pk.getMgProp().get("keyLength"));
		// fk_c points at p(a), so the key counts as referenced, and getBeRefMap reports that key's
		// table, name and column.
		assertTrue(pk.beRef());
		assertEquals("c fk_c pa", String.join(" ", pk.getBeRefMap().get(0).get("TABLE_NAME"),
				pk.getBeRefMap().get(0).get("CONSTRAINT_NAME"), pk.getBeRefMap().get(0).get("COLUMN_NAME")));
	}

	@Test
	public void createSqlDropCascadeAndDrop() throws Exception {
		String sql = pk.getCreateSql();
		assertEquals("ALTER TABLE `" + s + "`.`p` ADD PRIMARY KEY(`a`,`b`(10))", sql);
		// dropCascade removes fk_c before the key, so afterwards nothing references p.
		pk.dropCascade();
		assertFalse(pk.exist());
		assertFalse(pk.beRef());
		// Replaying the SQL restores only the key; fk_c stays gone, which lets plain drop succeed
		// next.
		exec(sql);
		assertTrue(pk.exist());
		pk.drop();
		assertFalse(pk.exist());
	}

	/** MysqlConsUtil's unique and foreign-key branches, called with a MysqlPk handle for those constraints. */
	@Test
	public void uniqueAndForeignKeyBranches() throws Exception {
		// The handles are built from a table name and a constraint name, so a MysqlPk can stand
		// for a unique key or a foreign key here.
		MysqlPk uk = new MysqlPk(conn, s, "p", "uk_u", false);
		MysqlPk fk = new MysqlPk(conn, s, "c", "fk_c", false);
		assertEquals("ALTER TABLE `" + s + "`.`p` ADD UNIQUE `uk_u`(`u`(5))", MysqlConsUtil.getConsCreateSql(uk, s, ConsTypeEnum.U));
		assertEquals("p", MysqlConsUtil.getFkeyReftable(fk, s));
		assertEquals(Arrays.asList("a"), MysqlConsUtil.getFkeyRefCol(fk, s));
		String fkSql = MysqlConsUtil.getConsCreateSql(fk, s, ConsTypeEnum.R);
		assertEquals("ALTER TABLE `" + s + "`.`c` ADD CONSTRAINT `fk_c` FOREIGN KEY(`pa`) REFERENCES `p`(`a`)", fkSql);
		MysqlConsUtil.dropCons(uk, s, ConsTypeEnum.U);
		MysqlConsUtil.dropCons(fk, s, ConsTypeEnum.R);
		assertFalse(MysqlConsUtil.consExist(uk, s, ConsTypeEnum.U));
		assertFalse(MysqlConsUtil.consExist(fk, s, ConsTypeEnum.R));
		// Re-adding fk_c works because p's primary key, which indexes a, is still in place.
		exec(fkSql);
		assertTrue(MysqlConsUtil.consExist(fk, s, ConsTypeEnum.R));
		// a foreign key on the primary key's column has no index of its own name
		exec("create table c2(pa int primary key, constraint fk_p foreign key(pa) references p(a))");
		assertEquals("ALTER TABLE `" + s + "`.`c2` ADD CONSTRAINT `fk_p` FOREIGN KEY(`pa`) REFERENCES `p`(`a`)",
				MysqlConsUtil.getConsCreateSql(new MysqlPk(conn, s, "c2", "fk_p", false), s, ConsTypeEnum.R));
	}

	@Test
	public void dropCascadeOfForeignKeyInOtherSchema() throws Exception {
		// The referencing table lives in a second schema, so dropCascade must find foreign keys
		// outside the key's own schema.
		exec("drop database if exists " + s + "_o", "create database " + s + "_o",
				"create table " + s + "_o.c(pa int, constraint fk_c foreign key(pa) references " + s + ".p(a))");
		try {
			pk.dropCascade();
			assertFalse(pk.exist());
		} finally {
			// The extra schema is dropped in finally because the fixture's close removes only its
			// own schema.
			exec("drop database " + s + "_o");
		}
	}
}
