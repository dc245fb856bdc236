/*
 * Stand-in for the installer host's access to the Windows registry (the installer itself is not
 * rebuilt): keys and their named values are kept in memory for the run.
 */
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;

public class SimpleRegistryManager {

	private final Map<String, Map<String, Object>> keys = new HashMap<String, Map<String, Object>>();

	public boolean setRegistryKeyValue(String key, String name, Object value) {
		keys.computeIfAbsent(key, k -> new HashMap<String, Object>()).put(name, value);
		return true;
	}

	public Object getRegistryKeyValue(String key, String name) {
		Map<String, Object> values = keys.get(key);
		return values == null ? null : values.get(name);
	}

	/** Deletes the key with its values and subkeys; false if it did not exist. */
	public boolean deleteRegistryKey(String key) {
		boolean existed = keys.remove(key) != null;
		return keys.keySet().removeIf(k -> k.startsWith(key + "\\")) || existed;
	}

	public boolean deleteRegistryKeyValue(String key, String name) {
		Map<String, Object> values = keys.get(key);
		if (values == null || !values.containsKey(name))
			return false;
		values.remove(name);
		return true;
	}
}
