package com.hh.frame.common.util.db.dataset;

import java.util.Map;
import java.util.Objects;

/**
 * Replacement for the maker's common map helper, which can't be had: only the members this
 * library calls.
 */
public class MapUtil {

	/** Removes each entry whose value equals the default given for its key. */
	public static void removeSameValue(Map<String, String> map, Map<String, String> defaults) {
		for (Map.Entry<String, String> def : defaults.entrySet()) {
			if (map.containsKey(def.getKey()) && Objects.equals(map.get(def.getKey()), def.getValue())) {
				map.remove(def.getKey());
			}
		}
	}
}
