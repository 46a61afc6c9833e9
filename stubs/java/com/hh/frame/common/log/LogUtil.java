package com.hh.frame.common.log;

import org.apache.logging.log4j.Logger;

/**
 * Replacement for the maker's common log helper, which can't be had: only the members this
 * library calls.
 */
public class LogUtil {

	/** Logs the statement at debug level, formatted when args are given. */
	public static void debug(Logger logger, String sql, Object... args) {
		logger.debug(args == null || args.length == 0 ? sql : String.format(sql, args));
	}
}
