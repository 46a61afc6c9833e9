package com.hh.frame.common.util.db.dataset;

import java.util.ArrayList;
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

	/** The named column of a selectStrList result, label row included. */
	public static List<String> getColumn(List<List<String>> data, String label) {
		List<String> column = new ArrayList<>();
		if (data.isEmpty()) {
			return column;
		}
		int index = -1;
		for (int i = 0; i < data.get(0).size(); i++) {
			if (data.get(0).get(i).equalsIgnoreCase(label)) {
				index = i;
			}
		}
		for (List<String> row : data) {
			column.add(index < 0 ? null : row.get(index));
		}
		return column;
	}
}
