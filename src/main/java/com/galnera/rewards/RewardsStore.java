/*
 * Keeps reward definitions in rewards.yml inside the plugin's data folder, using Bukkit's YAML
 * configuration. load must run first, and readRewards returns an empty map until it has. Items are
 * read either as serialized ItemStacks or as hand-written maps built through ItemFactory.
 * saveRewards rewrites the whole rewards section from the given map and writes it as ItemStacks,
 * so hand-written entries come back in serialized form after the next save.
 */
package com.galnera.rewards;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class RewardsStore {

    private final File file;
    private FileConfiguration config;

    public RewardsStore(File dataFolder) {
        this.file = new File(dataFolder, "rewards.yml");
    }

    public void load() {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                // A failure to create the file is swallowed, and loading then proceeds on whatever
                // exists.
                file.createNewFile();
            } catch (IOException ignored) {
            }
        }
        config = YamlConfiguration.loadConfiguration(file);
    }

    public Map<String, RewardDefinition> readRewards(ItemFactory itemFactory) {
        Map<String, RewardDefinition> result = new LinkedHashMap<>();
        if (config == null) return result;
        ConfigurationSection root = config.getConfigurationSection("rewards");
        if (root == null) return result;

        // Only the direct children are read; each key becomes the reward id and the default
        // display name.
        for (String key : root.getKeys(false)) {
            String path = "rewards." + key + ".";
            // A missing time of 0 makes the reward claimable right away.
            long time = config.getLong(path + "time-seconds", 0L);
            String display = config.getString(path + "display", key);
            String message = config.getString(path + "message", "");
            List<ItemStack> items = new ArrayList<>();
            Object raw = config.get(path + "items");
            // A non-list value gives an empty item list, and entries of any other type are dropped
            // silently.
            if (raw instanceof List<?> list) {
                for (Object entry : list) {
                    if (entry instanceof ItemStack item) {
                        items.add(item);
                    } else if (entry instanceof Map<?, ?> definition) {
                        RewardItem rewardItem = toRewardItem(definition);
                        // Both an unknown type and a factory result of null drop the entry.
                        ItemStack built = rewardItem == null ? null : itemFactory.create(rewardItem);
                        if (built != null) {
                            items.add(built);
                        }
                    }
                }
            }
            List<String> commands = config.getStringList(path + "commands");
            result.put(key, new RewardDefinition(key, time, display, message, items, commands));
        }
        return result;
    }

    // A hand-written entry of a reward's items: type, id, amount, name, lore, enchantments (name:level), potion.
    // An unknown type gives null, as an unknown id does in ItemFactory.
    private RewardItem toRewardItem(Map<?, ?> definition) {
        PotionDefinition potion = null;
        if (definition.get("potion") instanceof Map<?, ?> map) {
            // A missing type becomes the text "null", and only real Boolean true sets the flags,
            // so the string "true" counts as false.
            potion = new PotionDefinition(String.valueOf(map.get("type")),
                    Boolean.TRUE.equals(map.get("extended")), Boolean.TRUE.equals(map.get("upgraded")));
        }
        ItemType type;
        try {
            // A missing type means VANILLA, and English upper-casing makes "vanilla" match however
            // the server's locale is set.
            type = ItemType.valueOf(Objects.toString(definition.get("type"), "VANILLA").toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException unknownType) {
            return null;
        }
        // A missing or non-numeric amount gives 1, and fractions truncate, so 2.7 becomes 2.
        int amount = definition.get("amount") instanceof Number number ? number.intValue() : 1;
        return new RewardItem(type, String.valueOf(definition.get("id")), amount, Objects.toString(definition.get("name"), null),
                toStrings(definition.get("lore")), toStrings(definition.get("enchantments")), potion);
    }

    private List<String> toStrings(Object value) {
        // A non-list gives null rather than an empty list, and elements are turned into strings,
        // so 3 becomes "3".
        return value instanceof List<?> list ? list.stream().map(String::valueOf).toList() : null;
    }

    public void saveRewards(Map<String, RewardDefinition> rewards) {
        if (config == null) {
            // This lets a save succeed even if load never ran.
            config = new YamlConfiguration();
        }
        // Clearing the section first means that ids missing from the map are removed from the
        // file.
        config.set("rewards", null);
        for (RewardDefinition reward : rewards.values()) {
            String path = "rewards." + reward.id() + ".";
            config.set(path + "time-seconds", reward.timeSeconds());
            config.set(path + "display", reward.display());
            config.set(path + "message", reward.message());
            config.set(path + "items", reward.items());
            config.set(path + "commands", reward.commands());
        }
        try {
            config.save(file);
        } catch (IOException exception) {
            // An I/O failure reaches the caller as an unchecked exception.
            throw new UncheckedIOException(exception);
        }
    }
}
