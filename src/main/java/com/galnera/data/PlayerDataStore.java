package com.galnera.data;

import com.galnera.GalneRa;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps every player record in memory. data.yml is read only by load and written only by save, so
 * changes made in between are lost unless save runs.
 */
public class PlayerDataStore {
    private final GalneRa plugin;
    private final File dataFile;
    private FileConfiguration dataConfig;
    private final Map<UUID, PlayerRecord> records = new HashMap<>();

    public PlayerDataStore(GalneRa plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
    }

    public void load() {
        if (!dataFile.exists()) {
            dataFile.getParentFile().mkdirs();
            try {
                dataFile.createNewFile();
            } catch (IOException ignored) {
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        // Cleared before reading so a reload drops players who are no longer in the file.
        records.clear();
        ConfigurationSection section = dataConfig.getConfigurationSection("players");
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            UUID uuid;
            try {
                // A key that is not a UUID is skipped, and because save rewrites the whole players
                // section, it is gone after the next save.
                uuid = UUID.fromString(key);
            } catch (IllegalArgumentException ex) {
                continue;
            }
            String path = "players." + key;
            String name = dataConfig.getString(path + ".name", "Unknown");
            long seconds = dataConfig.getLong(path + ".time-seconds", 0L);
            List<String> claimed = dataConfig.getStringList(path + ".claimed-rewards");
            // The claimed list becomes a set, so a reward id listed twice counts once.
            PlayerRecord record = new PlayerRecord(uuid, name, seconds, new HashSet<>(claimed));
            records.put(uuid, record);
        }
    }

    public void save() {
        // save can run before load, and then starts from an empty configuration.
        if (dataConfig == null) {
            dataConfig = new YamlConfiguration();
        }
        // The section is cleared first so records missing from memory also disappear from the
        // file.
        dataConfig.set("players", null);
        for (PlayerRecord record : records.values()) {
            String path = "players." + record.uuid();
            dataConfig.set(path + ".name", record.name());
            dataConfig.set(path + ".time-seconds", record.timeSeconds());
            dataConfig.set(path + ".claimed-rewards", new ArrayList<>(record.claimedRewards()));
        }
        try {
            dataConfig.save(dataFile);
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not save " + dataFile.getName(), exception);
        }
    }

    /**
     * A known player whose name changed gets a new record with the new name, keeping the same time
     * and claims.
     */
    public PlayerRecord getOrCreate(UUID uuid, String name) {
        PlayerRecord record = records.get(uuid);
        if (record == null) {
            record = new PlayerRecord(uuid, name, 0L, new HashSet<>());
            records.put(uuid, record);
        } else if (!Objects.equals(record.name(), name)) {
            record = record.withName(name);
            records.put(uuid, record);
        }
        return record;
    }

    public Collection<PlayerRecord> getAll() {
        // This is a live view of the map, so later puts and resets show through it.
        return records.values();
    }

    public Optional<PlayerRecord> get(UUID uuid) {
        return Optional.ofNullable(records.get(uuid));
    }

    public void set(PlayerRecord record) {
        records.put(record.uuid(), record);
    }

    public void reset(UUID uuid, String name) {
        // Replaces any existing record, wiping time and claimed rewards.
        records.put(uuid, new PlayerRecord(uuid, name, 0L, new HashSet<>()));
    }
}
