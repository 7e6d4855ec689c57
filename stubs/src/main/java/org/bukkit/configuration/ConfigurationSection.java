// Stand-in for Bukkit's ConfigurationSection: nested values reached by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationSection {
	private final String path;
	private ConfigurationSection root = this;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public ConfigurationSection(String path) {
		this.path = path;
	}

	public String getCurrentPath() {
		return path;
	}

	public ConfigurationSection getRoot() {
		return root;
	}

	public Object get(String path) {
		if (path.isEmpty())
			return this;
		int dot = path.indexOf('.');
		if (dot < 0)
			return values.get(path);
		Object child = values.get(path.substring(0, dot));
		return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1)) : null;
	}

	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			values.put(path, value instanceof Map ? section(path, (Map<?, ?>) value) : value);
			return;
		}
		String key = path.substring(0, dot);
		if (!(values.get(key) instanceof ConfigurationSection))
			values.put(key, section(key, new LinkedHashMap<String, Object>()));
		((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
	}

	private ConfigurationSection section(String key, Map<?, ?> map) {
		ConfigurationSection child = new ConfigurationSection(path.isEmpty() ? key : path + "." + key);
		child.root = root;
		for (Map.Entry<?, ?> e : map.entrySet())
			child.set(String.valueOf(e.getKey()), e.getValue());
		return child;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : values.entrySet())
			map.put(e.getKey(), e.getValue() instanceof ConfigurationSection ? ((ConfigurationSection) e.getValue()).toMap() : e.getValue());
		return map;
	}

	public boolean isConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		return isConfigurationSection(path) ? (ConfigurationSection) get(path) : null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		return getInt(path, 0);
	}

	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List)
			for (Object o : (List<?>) value)
				list.add(String.valueOf(o));
		return list;
	}

	public List<Long> getLongList(String path) {
		List<Long> list = new ArrayList<Long>();
		Object value = get(path);
		if (value instanceof List)
			for (Object o : (List<?>) value)
				list.add(((Number) o).longValue());
		return list;
	}
}
