// Stand-in for Bukkit's YamlConfiguration: loads YAML through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	public static YamlConfiguration loadConfiguration(File file) {
		try {
			Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8);
			try {
				return loadConfiguration(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return new YamlConfiguration();
		}
	}

	public static YamlConfiguration loadConfiguration(Reader in) {
		YamlConfiguration config = new YamlConfiguration();
		Object map = new Yaml().load(in);
		if (map instanceof Map)
			for (Map.Entry<?, ?> e : ((Map<?, ?>) map).entrySet())
				config.set(String.valueOf(e.getKey()), e.getValue());
		return config;
	}
}
