package com.hh.frame.common.util.db.dataset;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Replacement for the maker's common list helper, which can't be had: only the members this
 * library calls.
 */
public class ListUtil {

	/** An insertion-ordered, mutable set of the list's items. */
	public static <T> Set<T> toSet(List<T> list) {
		return new LinkedHashSet<>(list);
	}
}
