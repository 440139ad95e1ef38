package com.ixvivex.bukkit.manager;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.data.HomeLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

/**
 * Manages player death locations for return-to-death teleport feature
 */
public class DeathLocationManager {

    private final TP plugin;
    private final File dataFile;
    private final Gson gson;

    // Map: playerUUID -> death location
    private Map<UUID, HomeLocation> deathLocations;

    // Map: playerUUID -> cooldown expiry timestamp
    private Map<UUID, Long> cooldowns;

    /**
     * The maps are created before load() because load() leaves them as they are when the file
     * parses to null (Gson returns null for an empty file), so they must already exist.
     */
    public DeathLocationManager(TP plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "death_locations.json");
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.deathLocations = new HashMap<>();
        this.cooldowns = new HashMap<>();
        load();
    }

    /**
     * Record a death location for a player
     * Overwrites any previous death location
     */
    public void recordDeathLocation(UUID playerUUID, Location location) {
        HomeLocation deathLoc = HomeLocation.fromBukkitLocation(location);
        deathLocations.put(playerUUID, deathLoc);
        // The whole file is rewritten on every death, cooldowns included, so on-disk cooldowns are
        // refreshed here as well.
        save();
    }

    /**
     * Check if player has a death location recorded
     */
    public boolean hasDeathLocation(UUID playerUUID) {
        return deathLocations.containsKey(playerUUID);
    }

    /**
     * Get a player's last death location
     */
    public HomeLocation getDeathLocation(UUID playerUUID) {
        return deathLocations.get(playerUUID);
    }

    /**
     * Check if player is on death-teleport cooldown
     */
    public boolean isOnCooldown(UUID playerUUID) {
        Long expiry = cooldowns.get(playerUUID);
        if (expiry == null) {
            return false;
        }
        // Expiry is absolute epoch millis, so it stays valid across restarts once saved. The
        // expired entry is removed only in memory; the file keeps it until the next save().
        if (System.currentTimeMillis() >= expiry) {
            cooldowns.remove(playerUUID);
            return false;
        }
        return true;
    }

    /**
     * Get remaining cooldown seconds for death-teleport
     */
    public long getRemainingCooldownSeconds(UUID playerUUID) {
        Long expiry = cooldowns.get(playerUUID);
        if (expiry == null) {
            return 0;
        }
        // Integer division truncates, so 2,500 ms left reports 2 s. An expiry already passed
        // clamps to 0.
        long remaining = (expiry - System.currentTimeMillis()) / 1000;
        return Math.max(0, remaining);
    }

    /**
     * Start death-teleport cooldown for a player
     */
    public void startCooldown(UUID playerUUID) {
        long cooldownSeconds = plugin.getPluginConfig().getDeathTeleportCooldownSeconds();
        // For 300 configured seconds the expiry is now + 300,000 ms. This method does not call
        // save(), so the entry reaches disk with the next save, at the latest when the plug-in
        // is disabled.
        long expiryTime = System.currentTimeMillis() + (cooldownSeconds * 1000);
        cooldowns.put(playerUUID, expiryTime);
        // Note: No auto-remove task needed - isOnCooldown() checks expiry on access
        // and removes expired entries automatically
    }

    /**
     * Accelerate death-teleport cooldown
     * @param playerUUID the player's UUID
     * @param secondsToReduce seconds to reduce from cooldown
     * @return actual seconds reduced
     */
    public long accelerateCooldown(UUID playerUUID, long secondsToReduce) {
        Long expiry = cooldowns.get(playerUUID);
        if (expiry == null) {
            return 0;
        }

        // Whole seconds, truncated: with 45,800 ms left and 60 requested, currentRemaining is 45,
        // so 45 s come off and 800 ms stay on the clock. A cooldown under one second gives 0 and
        // is left alone. A negative secondsToReduce is returned unchanged without touching the
        // map.
        long currentRemaining = (expiry - System.currentTimeMillis()) / 1000;
        long actualReduction = Math.min(secondsToReduce, currentRemaining);

        if (actualReduction > 0) {
            long newExpiry = expiry - (actualReduction * 1000);
            if (newExpiry <= System.currentTimeMillis()) {
                cooldowns.remove(playerUUID);
            } else {
                cooldowns.put(playerUUID, newExpiry);
            }
        }

        return actualReduction;
    }

    /**
     * Accelerate cooldown by a percentage
     * @param playerUUID the player's UUID
     * @param percentage percentage to reduce (0.0 to 1.0)
     */
    public void accelerateCooldownByPercentage(UUID playerUUID, double percentage) {
        long remainingSeconds = getRemainingCooldownSeconds(playerUUID);
        if (remainingSeconds <= 0) {
            return;
        }

        // The cast truncates, so 45 s at 0.5 reduces by 22, not 23.
        long secondsToReduce = (long) (remainingSeconds * percentage);
        accelerateCooldown(playerUUID, secondsToReduce);
    }

    /**
     * Clear a player's death location (after returning to death location)
     */
    public void clearDeathLocation(UUID playerUUID) {
        deathLocations.remove(playerUUID);
        save();
    }

    /**
     * Load death locations from file
     */
    public void load() {
        if (!dataFile.exists()) {
            this.deathLocations = new HashMap<>();
            this.cooldowns = new HashMap<>();
            return;
        }

        try (Reader reader = new FileReader(dataFile)) {
            Type type = new TypeToken<DeathData>(){}.getType();
            DeathData data = gson.fromJson(reader, type);

            if (data != null) {
                // Either key may be absent from older or hand-edited files, so each map falls back
                // to empty on its own.
                this.deathLocations = data.locations != null ? data.locations : new HashMap<>();
                this.cooldowns = data.cooldowns != null ? data.cooldowns : new HashMap<>();
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON, starts both maps empty. The unreadable file
            // is replaced at the next save().
            plugin.getLogger().warning("Failed to load death locations: " + e.getMessage());
            this.deathLocations = new HashMap<>();
            this.cooldowns = new HashMap<>();
        }
    }

    /**
     * Save death locations to file
     */
    public void save() {
        try {
            if (!dataFile.getParentFile().exists()) {
                dataFile.getParentFile().mkdirs();
            }

            DeathData data = new DeathData();
            data.locations = deathLocations;
            data.cooldowns = cooldowns;

            // FileWriter truncates the file before writing, so a failed write can leave it partial
            // or empty.
            try (Writer writer = new FileWriter(dataFile)) {
                gson.toJson(data, writer);
            }
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to save death locations: " + e.getMessage());
        }
    }

    /**
     * JSON serialization structure
     */
    private static class DeathData {
        /**
         * These field names are the JSON keys in death_locations.json, so renaming them makes
         * existing files load as empty maps.
         */
        Map<UUID, HomeLocation> locations;
        Map<UUID, Long> cooldowns;
    }
}
