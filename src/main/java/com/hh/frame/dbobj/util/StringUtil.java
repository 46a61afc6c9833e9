/*
 * Null-tolerant escaping for names and literals placed in SQL text, done by doubling the quote
 * character, plus a null-aware array lookup.
 */
package com.hh.frame.dbobj.util;

/**
   <pre>
 * 字符串转义工具
 * </pre>
 */
public class StringUtil {

	/**
	 * 单引号字符串中的值: ' 转为 ''
	 */
	public static String sqlQuotTrans(String str) {
		return str == null ? null : str.replace("'", "''");
	}

	/**
	 * mysql单引号字符串中的值: \ 转为 \\, ' 转为 ''
	 */
	public static String mysqlSymbolTransAfterWhere(String str) {
		// Backslashes are doubled first, then quotes: a\'b becomes a\\''b.
		return str == null ? null : str.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * mysql反引号中的名称: ` 转为 ``
	 */
	public static String mysqlSymbolTransBeforeWhere(String str) {
		return str == null ? null : str.replace("`", "``");
	}

	/**
	 * sqlserver双引号中的名称: " 转为 ""
	 */
	public static String sqlserverSymbolTransBeforeWhere(String str) {
		return str == null ? null : str.replace("\"", "\"\"");
	}

	/**
	 * 数组中是否包含该值
	 */
	public static boolean contains(String[] array, String str) {
		if (array == null) {
			return false;
		}
		for (String s : array) {
			// Compares with equals, so a null str matches only a null element.
			if (s == null ? str == null : s.equals(str)) {
				return true;
			}
		}
		return false;
	}
}
