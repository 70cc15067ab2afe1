// Stand-in for Paper's API: a YAML file read with SnakeYAML, its values found by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Parses the YAML in its own constructor, whereas Bukkit's FileConfiguration is abstract and has
 * no such constructor.
 */
public class FileConfiguration {

    private final Map<?, ?> root;

    public FileConfiguration(File file) throws IOException {
        try (Reader reader = new FileReader(file, java.nio.charset.StandardCharsets.UTF_8)) {
            Map<?, ?> loaded = new Yaml().load(reader);
            this.root = loaded == null ? Map.of() : loaded;
        }
    }

    public String getString(String path, String def) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section) || !section.containsKey(key)) return def;
            value = section.get(key);
        }
        return value instanceof Map ? def : String.valueOf(value);
    }
}
