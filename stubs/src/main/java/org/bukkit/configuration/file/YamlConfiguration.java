// Stand-in for the server API's YamlConfiguration, read with SnakeYAML. A missing or broken file gives an
// empty configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            // Every IOException gives an empty configuration silently, while the server API logs
            // read errors other than a missing file.
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object loaded = new Yaml().load(reader);
            if (loaded instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet()) {
                    config.values.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
        } catch (RuntimeException e) {
            Bukkit.getServer().getLogger().log(Level.SEVERE, "Cannot load configuration: " + e.getMessage());
        }
        return config;
    }
}
