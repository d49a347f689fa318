// Stand-in for the Paper API: a YAML file through SnakeYAML; an item is kept as a map marked "==".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (restore(new Yaml().load(Files.readString(file.toPath()))) instanceof Map<?, ?> data) {
                config.map.putAll((Map<String, Object>) data);
            }
        } catch (IOException | YAMLException exception) {
            // Paper logs this failure through its logger rather than printing to standard error.
            System.err.println("Cannot load " + file + ": " + exception.getMessage());
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(store(map)));
    }

    // Copies maps and lists all the way down; convert turns a value into another or hands it back as it is.
    private static Object copy(Object value, UnaryOperator<Object> convert) {
        Object converted = convert.apply(value);
        if (converted != value) {
            return converted;
        }
        if (value instanceof Map<?, ?> source) {
            Map<String, Object> result = new LinkedHashMap<>();
            source.forEach((key, entry) -> result.put(String.valueOf(key), copy(entry, convert)));
            return result;
        }
        if (value instanceof List<?> source) {
            List<Object> result = new ArrayList<>();
            source.forEach(entry -> result.add(copy(entry, convert)));
            return result;
        }
        return value;
    }

    private static Object restore(Object value) {
        // Only ItemStack maps are rebuilt here; Paper rebuilds any registered serializable class
        // named under the == key.
        return copy(value, entry -> entry instanceof Map<?, ?> map && map.containsKey("==") ? ItemStack.deserialize(map) : entry);
    }

    private static Object store(Object value) {
        return copy(value, entry -> entry instanceof ItemStack item ? item.serialize() : entry);
    }
}
