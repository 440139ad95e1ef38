package com.ixvivex.bukkit.manager;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.util.MessageUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.entity.Player;

/**
 * Manages teleport cooldowns using JSON file storage
 *
 */
public class CooldownManager {

    private final TP plugin;
    private final File cooldownFile;
    private final Gson gson;
    
    // Cooldown storage
    // UUID -> Home Name -> Expiry Timestamp (Epoch)
    private final Map<UUID, Map<String, Long>> homeCooldowns;
    
    // UUID -> Expiry Timestamp (Epoch)
    private final Map<UUID, Long> playerTeleportCooldowns;
    
    // UUID -> Expiry Timestamp (Epoch)
    private final Map<UUID, Long> deathTeleportCooldowns;

    /**
     * Constructs a new CooldownManager
     *
     * @param plugin The main plugin instance
     */
    public CooldownManager(TP plugin) {
        this.plugin = plugin;
        // Single file inside the plugin data folder; save() creates the folder if it is missing.
        this.cooldownFile = new File(plugin.getDataFolder(), "cooldowns.json");
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.homeCooldowns = new HashMap<>();
        this.playerTeleportCooldowns = new HashMap<>();
        this.deathTeleportCooldowns = new HashMap<>();
        // Loads on construction, so the maps already hold stored cooldowns before any other call.
        load();
    }

    /**
     * Loads cooldown data from file
     */
    public void load() {
        try {
            if (!cooldownFile.exists()) {
                plugin.getLogger().info("No cooldown data file found, starting fresh.");
                return;
            }

            try (FileReader reader = new FileReader(cooldownFile, StandardCharsets.UTF_8)) {
                JsonObject json = gson.fromJson(reader, JsonObject.class);

                // Gson yields null for an empty file; that is treated like no file, and nothing is
                // logged.
                if (json == null) {
                    return;
                }

                long now = System.currentTimeMillis();

                // Load home cooldowns
                if (json.has("homeCooldowns")) {
                    Type type = new TypeToken<Map<String, Map<String, Long>>>(){}.getType();
                    Map<String, Map<String, Long>> loaded = gson.fromJson(json.get("homeCooldowns"), type);
                    if (loaded != null) {
                        for (Map.Entry<String, Map<String, Long>> entry : loaded.entrySet()) {
                            try {
                                UUID uuid = UUID.fromString(entry.getKey());
                                Map<String, Long> cooldowns = new HashMap<>();
                                for (Map.Entry<String, Long> cd : entry.getValue().entrySet()) {
                                    // Keeps only expiries still in the future, so stale cooldowns
                                    // from an earlier run disappear on load.
                                    if (cd.getValue() > now) { // Only load active cooldowns
                                        cooldowns.put(cd.getKey(), cd.getValue());
                                    }
                                }
                                // Players whose homes all expired get no inner map at all.
                                if (!cooldowns.isEmpty()) {
                                    homeCooldowns.put(uuid, cooldowns);
                                }
                            } catch (IllegalArgumentException ignored) {}
                        }
                    }
                }

                // Load player teleport cooldowns
                if (json.has("playerTeleportCooldowns")) {
                    Type type = new TypeToken<Map<String, Long>>(){}.getType();
                    Map<String, Long> loaded = gson.fromJson(json.get("playerTeleportCooldowns"), type);
                    if (loaded != null) {
                        for (Map.Entry<String, Long> entry : loaded.entrySet()) {
                            try {
                                UUID uuid = UUID.fromString(entry.getKey());
                                if (entry.getValue() > now) {
                                    playerTeleportCooldowns.put(uuid, entry.getValue());
                                }
                            } catch (IllegalArgumentException ignored) {}
                        }
                    }
                }

                // Load death teleport cooldowns
                if (json.has("deathTeleportCooldowns")) {
                    Type type = new TypeToken<Map<String, Long>>(){}.getType();
                    Map<String, Long> loaded = gson.fromJson(json.get("deathTeleportCooldowns"), type);
                    if (loaded != null) {
                        for (Map.Entry<String, Long> entry : loaded.entrySet()) {
                            try {
                                UUID uuid = UUID.fromString(entry.getKey());
                                if (entry.getValue() > now) {
                                    deathTeleportCooldowns.put(uuid, entry.getValue());
                                }
                            } catch (IllegalArgumentException ignored) {}
                        }
                    }
                }
                
                int totalCooldowns = homeCooldowns.values().stream().mapToInt(Map::size).sum()
                        + playerTeleportCooldowns.size() + deathTeleportCooldowns.size();
                plugin.getLogger().info("Loaded " + totalCooldowns + " active cooldowns from file.");

            } catch (IOException e) {
                plugin.getLogger().log(Level.WARNING, "Error reading cooldown file!", e);
            }

        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Error loading cooldowns!", e);
        }
    }

    /**
     * Saves cooldown data to file
     */
    public void save() {
        try {
            if (!plugin.getDataFolder().exists()) {
                plugin.getDataFolder().mkdirs();
            }

            long now = System.currentTimeMillis();
            JsonObject json = new JsonObject();

            // Serialize home cooldowns
            Map<String, Map<String, Long>> homeData = new HashMap<>();
            for (Map.Entry<UUID, Map<String, Long>> entry : homeCooldowns.entrySet()) {
                Map<String, Long> validCooldowns = new HashMap<>();
                for (Map.Entry<String, Long> cd : entry.getValue().entrySet()) {
                    if (cd.getValue() > now) {
                        validCooldowns.put(cd.getKey(), cd.getValue());
                    }
                }
                // Players left with no active home cooldowns are omitted from the file.
                if (!validCooldowns.isEmpty()) {
                    homeData.put(entry.getKey().toString(), validCooldowns);
                }
            }
            json.add("homeCooldowns", gson.toJsonTree(homeData));

            // Serialize player teleport cooldowns
            Map<String, Long> playerData = new HashMap<>();
            for (Map.Entry<UUID, Long> entry : playerTeleportCooldowns.entrySet()) {
                if (entry.getValue() > now) {
                    playerData.put(entry.getKey().toString(), entry.getValue());
                }
            }
            json.add("playerTeleportCooldowns", gson.toJsonTree(playerData));

            // Serialize death teleport cooldowns
            Map<String, Long> deathData = new HashMap<>();
            for (Map.Entry<UUID, Long> entry : deathTeleportCooldowns.entrySet()) {
                if (entry.getValue() > now) {
                    deathData.put(entry.getKey().toString(), entry.getValue());
                }
            }
            json.add("deathTeleportCooldowns", gson.toJsonTree(deathData));

            // Opening FileWriter truncates the file before writing; an error partway through can
            // leave it incomplete.
            try (FileWriter writer = new FileWriter(cooldownFile, StandardCharsets.UTF_8)) {
                gson.toJson(json, writer);
            }

            // Successful saves are logged only in debug mode, since save() runs on most changes.
            if (plugin.getPluginConfig().isDebugMode()) {
                plugin.getLogger().info("Cooldown data saved successfully.");
            }

        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Error saving cooldown data!", e);
        }
    }

    /**
     * Starts a cooldown for a player on a home
     *
     * @param playerUUID The player's UUID
     * @param homeName The home name
     */
    public void startHomeCooldown(UUID playerUUID, String homeName) {
        if (!plugin.getPluginConfig().isEnableCooldownSystem()) {
            return;
        }

        long durationSeconds = plugin.getPluginConfig().getDefaultCooldownSeconds();
        // Seconds to milliseconds: 300 s gives an expiry 300000 ms from now. An existing cooldown
        // on the same home is overwritten, not extended.
        long expiryTime = System.currentTimeMillis() + (durationSeconds * 1000);

        homeCooldowns.computeIfAbsent(playerUUID, k -> new HashMap<>()).put(homeName, expiryTime);
        save();
    }

    /**
     * Checks if a home is on cooldown for a player
     *
     * @param playerUUID The player's UUID
     * @param homeName The home name
     * @return True if on cooldown, false otherwise
     */
    public boolean isOnCooldown(UUID playerUUID, String homeName) {
        if (!plugin.getPluginConfig().isEnableCooldownSystem()) {
            return false;
        }

        Map<String, Long> userCooldowns = homeCooldowns.get(playerUUID);
        if (userCooldowns == null) return false;

        Long expiryTime = userCooldowns.get(homeName);
        if (expiryTime == null) return false;

        // Strictly greater: at exactly the expiry instant the home still counts as on cooldown,
        // whereas load and save already drop it.
        if (System.currentTimeMillis() > expiryTime) {
            userCooldowns.remove(homeName);
            return false;
        }

        return true;
    }

    /**
     * Gets the remaining cooldown time in seconds
     *
     * @param playerUUID The player's UUID
     * @param homeName The home name
     * @return Remaining seconds, or 0 if not on cooldown
     */
    public long getRemainingSeconds(UUID playerUUID, String homeName) {
        Map<String, Long> userCooldowns = homeCooldowns.get(playerUUID);
        if (userCooldowns == null) return 0;

        Long expiryTime = userCooldowns.get(homeName);
        if (expiryTime == null) return 0;

        // Integer division truncates: 1999 ms left gives 1, and under one second gives 0.
        long remaining = (expiryTime - System.currentTimeMillis()) / 1000;
        return Math.max(0, remaining);
    }

    /**
     * Gets the cooldown expiry timestamp
     *
     * @param playerUUID The player's UUID
     * @param homeName The home name
     * @return Expiry timestamp in milliseconds, or null if not on cooldown
     */
    public Long getCooldownExpiry(UUID playerUUID, String homeName) {
        Map<String, Long> userCooldowns = homeCooldowns.get(playerUUID);
        if (userCooldowns == null) return null;

        Long expiry = userCooldowns.get(homeName);
        if (expiry != null && System.currentTimeMillis() > expiry) {
            userCooldowns.remove(homeName);
            return null;
        }
        return expiry;
    }

    /**
     * Reduces the cooldown for a player on a specific home
     *
     * @param playerUUID The player's UUID
     * @param homeName The home name
     * @param secondsToReduce Number of seconds to reduce
     */
    public void reduceCooldown(UUID playerUUID, String homeName, long secondsToReduce) {
        Map<String, Long> userCooldowns = homeCooldowns.get(playerUUID);
        if (userCooldowns == null) return;

        Long expiryTime = userCooldowns.get(homeName);
        if (expiryTime == null) return;

        // Moves the absolute expiry earlier; 45 s removes 45000 ms.
        long newExpiryTime = expiryTime - (secondsToReduce * 1000L);
        long now = System.currentTimeMillis();

        // An expiry at or before now deletes the entry instead of storing a past timestamp.
        if (newExpiryTime <= now) {
            userCooldowns.remove(homeName);
        } else {
            userCooldowns.put(homeName, newExpiryTime);
        }
        // Saves even when the entry was removed rather than shortened.
        save();
    }

    /**
     * Reduces the cooldown by a percentage
     *
     * @param playerUUID The player's UUID
     * @param homeName The home name
     * @param percentage The percentage to reduce (0.5 = 50%)
     */
    public void reduceCooldownByPercentage(UUID playerUUID, String homeName, double percentage) {
        long remainingSeconds = getRemainingSeconds(playerUUID, homeName);
        if (remainingSeconds <= 0) return;

        // Truncated to whole seconds: 90 s at 0.5 removes 45 s, while 1 s at 0.5 removes 0 s and
        // leaves the cooldown unchanged.
        long secondsToReduce = (long)(remainingSeconds * percentage);
        reduceCooldown(playerUUID, homeName, secondsToReduce);
    }

    /**
     * Clears cooldown for a player's home
     *
     * @param playerUUID The player's UUID
     * @param homeName The home name
     */
    public void clearCooldown(UUID playerUUID, String homeName) {
        // Saves only when the player has a home map, even if that home was not in it.
        Map<String, Long> userCooldowns = homeCooldowns.get(playerUUID);
        if (userCooldowns != null) {
            userCooldowns.remove(homeName);
            save();
        }
    }

    /**
     * Starts a global teleport cooldown for a player
     *
     * @param playerUUID The player's UUID
     */
    public void startPlayerTeleportCooldown(UUID playerUUID) {
        if (!plugin.getPluginConfig().isEnableCooldownSystem()) {
            return;
        }

        long durationSeconds = plugin.getPluginConfig().getPlayerTeleportCooldownSeconds();
        long expiryTime = System.currentTimeMillis() + (durationSeconds * 1000);

        // One entry per player, independent of homes; a new start replaces any running one.
        playerTeleportCooldowns.put(playerUUID, expiryTime);
        save();
    }

    /**
     * Checks if a player is on a global teleport cooldown
     *
     * @param playerUUID The player's UUID
     * @return True if on cooldown, false otherwise
     */
    public boolean isPlayerTeleportOnCooldown(UUID playerUUID) {
        if (!plugin.getPluginConfig().isEnableCooldownSystem()) {
            return false;
        }

        Long expiryTime = playerTeleportCooldowns.get(playerUUID);
        if (expiryTime == null) return false;

        // Lazy removal without saving, as in isOnCooldown.
        if (System.currentTimeMillis() > expiryTime) {
            playerTeleportCooldowns.remove(playerUUID);
            return false;
        }

        return true;
    }

    /**
     * Gets the remaining cooldown time for a player's global teleport
     *
     * @param playerUUID The player's UUID
     * @return Remaining seconds, or 0 if not on cooldown
     */
    public long getRemainingPlayerTeleportSeconds(UUID playerUUID) {
        Long expiryTime = playerTeleportCooldowns.get(playerUUID);
        if (expiryTime == null) return 0;

        long remaining = (expiryTime - System.currentTimeMillis()) / 1000;
        return Math.max(0, remaining);
    }

    /**
     * Reduces the global teleport cooldown for a player
     *
     * @param playerUUID The player's UUID
     * @param secondsToReduce Number of seconds to reduce
     */
    public void reducePlayerTeleportCooldown(UUID playerUUID, long secondsToReduce) {
        Long expiryTime = playerTeleportCooldowns.get(playerUUID);
        if (expiryTime == null) return;

        long newExpiryTime = expiryTime - (secondsToReduce * 1000L);
        long now = System.currentTimeMillis();

        if (newExpiryTime <= now) {
            playerTeleportCooldowns.remove(playerUUID);
        } else {
            playerTeleportCooldowns.put(playerUUID, newExpiryTime);
        }
        save();
    }

    /**
     * Reduces the global teleport cooldown by a percentage
     *
     * @param playerUUID The player's UUID
     * @param percentage The percentage to reduce (0.5 = 50%)
     */
    public void reducePlayerTeleportCooldownByPercentage(UUID playerUUID, double percentage) {
        long remainingSeconds = getRemainingPlayerTeleportSeconds(playerUUID);
        if (remainingSeconds <= 0) return;

        // Truncated to whole seconds, as in reduceCooldownByPercentage.
        long secondsToReduce = (long)(remainingSeconds * percentage);
        reducePlayerTeleportCooldown(playerUUID, secondsToReduce);
    }

    /**
     * Starts a death teleport cooldown for a player
     *
     * @param playerUUID The player's UUID
     */
    public void startDeathTeleportCooldown(UUID playerUUID) {
        if (!plugin.getPluginConfig().isEnableCooldownSystem()) {
            return;
        }

        long durationSeconds = plugin.getPluginConfig().getDeathTeleportCooldownSeconds();
        long expiryTime = System.currentTimeMillis() + (durationSeconds * 1000);

        deathTeleportCooldowns.put(playerUUID, expiryTime);
        save();
    }

    /**
     * Checks if a player is on a death teleport cooldown
     *
     * @param playerUUID The player's UUID
     * @return True if on cooldown, false otherwise
     */
    public boolean isDeathTeleportOnCooldown(UUID playerUUID) {
        if (!plugin.getPluginConfig().isEnableCooldownSystem()) {
            return false;
        }

        Long expiryTime = deathTeleportCooldowns.get(playerUUID);
        if (expiryTime == null) return false;

        if (System.currentTimeMillis() > expiryTime) {
            deathTeleportCooldowns.remove(playerUUID);
            return false;
        }

        return true;
    }

    /**
     * Gets the remaining death teleport cooldown time
     *
     * @param playerUUID The player's UUID
     * @return Remaining seconds, or 0
     */
    public long getRemainingDeathTeleportSeconds(UUID playerUUID) {
        Long expiryTime = deathTeleportCooldowns.get(playerUUID);
        if (expiryTime == null) return 0;

        long remaining = (expiryTime - System.currentTimeMillis()) / 1000;
        return Math.max(0, remaining);
    }

    /**
     * Reduces death teleport cooldown by percentage
     *
     * @param playerUUID The player's UUID
     * @param percentage The percentage to reduce (0.5 = 50%)
     */
    public void reduceDeathTeleportCooldownByPercentage(UUID playerUUID, double percentage) {
        Long expiryTime = deathTeleportCooldowns.get(playerUUID);
        if (expiryTime == null) return;

        long remainingSeconds = getRemainingDeathTeleportSeconds(playerUUID);
        if (remainingSeconds <= 0) return;

        // The percentage applies to whole remaining seconds, but the subtraction is from the exact
        // millisecond expiry.
        long secondsToReduce = (long)(remainingSeconds * percentage);
        long newExpiryTime = expiryTime - (secondsToReduce * 1000L);
        long now = System.currentTimeMillis();

        if (newExpiryTime <= now) {
            deathTeleportCooldowns.remove(playerUUID);
        } else {
            deathTeleportCooldowns.put(playerUUID, newExpiryTime);
        }
        save();
    }

    /**
     * Clears all cooldowns for a player
     *
     * @param playerUUID The player's UUID
     */
    public void clearAllCooldowns(UUID playerUUID) {
        // Removes every home cooldown for the player at once, together with both per-player
        // cooldowns.
        homeCooldowns.remove(playerUUID);
        playerTeleportCooldowns.remove(playerUUID);
        deathTeleportCooldowns.remove(playerUUID);
        save();
    }

    /**
     * Updates all cooldowns (removes expired ones)
     */
    public void updateAllCooldowns() {
        long now = System.currentTimeMillis();
        boolean changed = false;

        // Update home cooldowns
        Iterator<Map.Entry<UUID, Map<String, Long>>> playerIter = homeCooldowns.entrySet().iterator();
        while (playerIter.hasNext()) {
            Map.Entry<UUID, Map<String, Long>> playerEntry = playerIter.next();
            Map<String, Long> cooldowns = playerEntry.getValue();
            
            // Removal goes through the iterators, which is the only way to delete entries while
            // iterating a HashMap without a ConcurrentModificationException.
            Iterator<Map.Entry<String, Long>> cooldownIter = cooldowns.entrySet().iterator();
            while (cooldownIter.hasNext()) {
                Map.Entry<String, Long> cooldownEntry = cooldownIter.next();
                if (now > cooldownEntry.getValue()) {
                    cooldownIter.remove();
                    changed = true;
                }
            }
            // Also drops inner maps emptied earlier by other removals; that alone does not set
            // changed, since the file never contains empty maps anyway.
            if (cooldowns.isEmpty()) {
                playerIter.remove();
            }
        }

        // Update teleport cooldowns
        Iterator<Map.Entry<UUID, Long>> tpIter = playerTeleportCooldowns.entrySet().iterator();
        while (tpIter.hasNext()) {
            Map.Entry<UUID, Long> entry = tpIter.next();
            if (now > entry.getValue()) {
                tpIter.remove();
                changed = true;
            }
        }

        // Update death cooldowns
        Iterator<Map.Entry<UUID, Long>> deathIter = deathTeleportCooldowns.entrySet().iterator();
        while (deathIter.hasNext()) {
            Map.Entry<UUID, Long> entry = deathIter.next();
            if (now > entry.getValue()) {
                deathIter.remove();
                changed = true;
            }
        }
        
        if (changed) {
            save();
        }
    }

    /**
     * Formats remaining time as a human-readable string
     *
     * @param seconds Total seconds
     * @return Formatted string
     */
    public static String formatTime(long seconds) {
        return MessageUtil.formatTime(seconds);
    }

    /**
     * Sends a cooldown message to a player
     *
     * @param player The player
     * @param homeName The home name
     * @param remainingSeconds Remaining cooldown time
     */
    public void sendCooldownMessage(Player player, String homeName, long remainingSeconds) {
        if (!plugin.getPluginConfig().isShowCooldownMessages()) {
            return;
        }

        String timeStr = formatTime(remainingSeconds);
        MessageUtil.sendError(player, "Home '" + homeName + "' is on cooldown. Remaining: " + timeStr);
    }

    /**
     * Gets the total number of active cooldowns
     *
     * @return Count of active cooldowns
     */
    public int getTotalActiveCooldowns() {
        return homeCooldowns.values().stream().mapToInt(Map::size).sum() 
             + playerTeleportCooldowns.size() 
             + deathTeleportCooldowns.size();
    }
}
