package org.dortarix.plugins.Cops;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class NewYAML {

	private YamlConfiguration yamlFile;
	private File file;

	/*
	 * Constructor Builds class Takes in the YAML file as parameter
	 */
	public NewYAML(File f) {
		file = f;
	}

	public YamlConfiguration newYaml() {
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		yamlFile = YamlConfiguration.loadConfiguration(file);
		return yamlFile;

	}

	/*
	 * Method: deleteYaml File: NewYAML Type: boolean Access: public Description:
	 * Deletes the YAML file
	 */
	public boolean deleteYaml() {
		return file.delete();
	}

	/*
	 * Method: getFile File: NewYAML Type: File Access: public Description:
	 * Return the file being used by this class
	 */
	public File getFile() {
		return file;
	}

	/*
	 * Method: exists File: NewYAML Type: boolean Access: public Description:
	 * Checks to see if a configuration section exists inside the YAML file
	 */
	public boolean exists(ConfigurationSection cs) {
		// Checks if the root of the file holds a configuration section at the
		// section's full path
		if (cs.getRoot().isConfigurationSection(cs.getCurrentPath()))
			return true;

		// If the specified section is not found it will return false.
		return false;
	}
}
