/*
 * Keeps every player's homes in memory, keyed by UUID, and persists them with the home-limit
 * settings to homes.json through Gson. load() fills the map from disk, and each change to a home
 * or a limit rewrites the whole file through save(). Adding a home first asks getEffectiveLimit()
 * for the cap, then leaves the count check to PlayerData.addHome. Cooldown expiry times live in
 * two further maps that save() never writes, so they last only as long as this object.
 */
package com.ixvivex.bukkit.data;

import com.ixvivex.bukkit.TP;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

public class HomeStorage {
    private final TP plugin;
    private final File dataFile;
    private final Gson gson;
    private final Map<UUID, PlayerData> playerDataMap;
    /**
     * Nullable. It is written back only when load() found it in the file, so an absent key stays
     * absent across saves.
     */
    private Integer globalLimit;
    /**
     * Both limits start from the plugin config in the constructor and are overridden by values
     * found in homes.json on load().
     */
    private int adminLimit;
    private int defaultLimit;
    /**
     * For each player, maps a home name to its expiry time, held in memory only.
     */
    private final Map<UUID, Map<String, Long>> cooldownData;
    private final Map<UUID, Long> playerTeleportCooldown;
    
    public HomeStorage(TP plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "homes.json");
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.playerDataMap = new HashMap<>();
        this.cooldownData = new HashMap<>();
        this.playerTeleportCooldown = new HashMap<>();
        // Reads PluginConfig at construction time, so that config should already be loaded, or
        // these limits start at 0.
        this.adminLimit = plugin.getPluginConfig().getAdminHomeLimit();
        this.defaultLimit = plugin.getPluginConfig().getDefaultHomeLimit();
    }
    
    /**
     * Entries are put into the existing map without clearing it first, so calling this again
     * merges the file's contents over the data already held.
     */
    public void load() {
        try {
            if (!plugin.getDataFolder().exists()) {
                if (!plugin.getDataFolder().mkdirs()) {
                    plugin.getLogger().warning("Could not create data folder!");
                }
            }
            
            if (!dataFile.exists()) {
                plugin.getLogger().info("No existing data file found. Creating new one.");
                // On a first run this writes a file holding only the current limits and an empty
                // players array.
                save();
                return;
            }
            
            try (FileReader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
                JsonObject json = gson.fromJson(reader, JsonObject.class);
                
                // Gson returns null for an empty file. The method returns without writing
                // anything, so the file is rewritten only on the next save().
                if (json == null) {
                    plugin.getLogger().warning("Data file is empty or invalid. Creating new one.");
                    return;
                }
                
                if (json.has("globalLimit")) {
                    // A non-numeric value here throws, which skips the rest of loading and goes to
                    // the outer catch.
                    globalLimit = json.get("globalLimit").getAsInt();
                }
                
                if (json.has("adminLimit")) {
                    adminLimit = json.get("adminLimit").getAsInt();
                }
                
                if (json.has("defaultLimit")) {
                    defaultLimit = json.get("defaultLimit").getAsInt();
                }
                
                if (json.has("players")) {
                    JsonArray playersArray = json.getAsJsonArray("players");
                    // Entries that PlayerData.fromJson rejects and non-object elements are
                    // skipped, and a repeated UUID keeps the later entry.
                    for (JsonElement playerElement : playersArray) {
                        if (!playerElement.isJsonObject()) {
                            continue;
                        }
                        JsonObject playerJson = playerElement.getAsJsonObject();
                        PlayerData playerData = PlayerData.fromJson(playerJson);
                        if (playerData != null) {
                            playerDataMap.put(playerData.getPlayerUUID(), playerData);
                        }
                    }
                }
                
                plugin.getLogger().info("Loaded home data for " + playerDataMap.size() + " players");
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Error reading data file!", e);
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Error loading home storage!", e);
            // Kept aside as homes.json.broken, so the next save does not overwrite the homes that
            // could not be read.
            dataFile.renameTo(new File(plugin.getDataFolder(), "homes.json.broken"));
        }
    }
    
    /**
     * Builds the document afresh from memory and overwrites homes.json, with players in HashMap
     * iteration order. Any failure is only logged.
     */
    public void save() {
        try {
            if (!plugin.getDataFolder().exists()) {
                plugin.getDataFolder().mkdirs();
            }
            
            JsonObject json = new JsonObject();
            
            if (globalLimit != null) {
                json.addProperty("globalLimit", globalLimit);
            }
            
            json.addProperty("adminLimit", adminLimit);
            json.addProperty("defaultLimit", defaultLimit);
            
            JsonArray playersArray = new JsonArray();
            for (PlayerData playerData : playerDataMap.values()) {
                playersArray.add(playerData.toJson());
            }
            
            json.add("players", playersArray);
            
            try (FileWriter writer = new FileWriter(dataFile, StandardCharsets.UTF_8)) {
                gson.toJson(json, writer);
            }
            
            if (plugin.getPluginConfig().isDebugMode()) {
                plugin.getLogger().info("Home data saved successfully");
            }
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Error saving home storage!", e);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Unexpected error while saving!", e);
        }
    }
    
    public boolean addHome(UUID playerUUID, String homeName, HomeLocation location, boolean isAdmin) {
        // Creates an empty record for an unknown player before the limit check. A rejected first
        // home therefore still leaves that player in the map, and the record is written on a later
        // save.
        PlayerData playerData = playerDataMap.computeIfAbsent(playerUUID, k -> new PlayerData(playerUUID));
        int limit = getEffectiveLimit(playerUUID, isAdmin);
        
        // A false result means the name is new and the player already holds limit homes, and
        // nothing is saved in that case.
        if (!playerData.addHome(homeName, location, limit)) {
            return false;
        }
        
        save();
        return true;
    }
    
    public boolean deleteHome(UUID playerUUID, String homeName) {
        PlayerData playerData = playerDataMap.get(playerUUID);
        if (playerData != null && playerData.removeHome(homeName)) {
            save();
            return true;
        }
        return false;
    }
    
    public boolean removeHome(UUID playerUUID, String homeName) {
        return deleteHome(playerUUID, homeName);
    }
    
    public HomeLocation getHome(UUID playerUUID, String homeName) {
        PlayerData playerData = playerDataMap.get(playerUUID);
        if (playerData == null) {
            return null;
        }
        return playerData.getHome(homeName);
    }
    
    /**
     * Unknown players get a new empty map, and known players get PlayerData's copy, so changing
     * the result does not affect storage.
     */
    public Map<String, HomeLocation> getHomes(UUID playerUUID) {
        PlayerData playerData = playerDataMap.get(playerUUID);
        if (playerData == null) {
            return new HashMap<>();
        }
        return playerData.getHomes();
    }
    
    /**
     * A custom limit takes precedence over both role limits. With adminLimit 5 and defaultLimit 3,
     * an admin without a custom limit gets 5 and a non-admin gets 3, while a player whose custom
     * limit is 10 gets 10 whatever isAdmin says.
     */
    public int getEffectiveLimit(UUID playerUUID, boolean isAdmin) {
        PlayerData playerData = playerDataMap.get(playerUUID);
        if (playerData != null && playerData.getCustomHomeLimit() != null) {
            return playerData.getCustomHomeLimit();
        }
        
        return isAdmin ? adminLimit : defaultLimit;
    }
    
    public void setSpecificLimit(UUID playerUUID, int limit) {
        // Creates a record when needed, so a limit can be set before the player has any homes.
        PlayerData playerData = playerDataMap.computeIfAbsent(playerUUID, k -> new PlayerData(playerUUID));
        playerData.setCustomHomeLimit(limit);
        save();
    }
    
    public void setCustomHomeLimit(UUID playerUUID, int limit) {
        setSpecificLimit(playerUUID, limit);
    }
    
    public void clearSpecificLimit(UUID playerUUID) {
        PlayerData playerData = playerDataMap.get(playerUUID);
        if (playerData != null) {
            playerData.clearCustomHomeLimit();
            save();
        }
    }
    
    /**
     * Changes only the value stored in homes.json, and PluginConfig's admin limit is left as it
     * is.
     */
    public void setAdminLimit(int limit) {
        this.adminLimit = limit;
        save();
    }
    
    public void setRegularLimit(int limit) {
        this.defaultLimit = limit;
        save();
    }
    
    /**
     * Built fresh by walking every player on each call, and getCustomLimitCount pays the same full
     * walk.
     */
    public Map<UUID, Integer> getAllSpecificLimits() {
        Map<UUID, Integer> limits = new HashMap<>();
        for (PlayerData playerData : playerDataMap.values()) {
            if (playerData.getCustomHomeLimit() != null) {
                limits.put(playerData.getPlayerUUID(), playerData.getCustomHomeLimit());
            }
        }
        return limits;
    }
    
    public Map<UUID, Integer> getCustomLimits() {
        return getAllSpecificLimits();
    }
    
    public int getCustomLimitCount() {
        return getAllSpecificLimits().size();
    }
    
    /**
     * Removes every custom limit and saves once, so each player falls back to the admin or default
     * limit.
     */
    public void clearCustomLimits() {
        for (PlayerData playerData : playerDataMap.values()) {
            playerData.clearCustomHomeLimit();
        }
        save();
    }
    
    /**
     * Replaces any earlier expiry stored for the same home, and callers decide what the long value
     * measures.
     */
    public void storeCooldown(UUID playerUUID, String homeName, long expiryTime) {
        cooldownData.computeIfAbsent(playerUUID, k -> new HashMap<>()).put(homeName, expiryTime);
    }
    
    public Long getCooldownExpiry(UUID playerUUID, String homeName) {
        Map<String, Long> userCooldowns = cooldownData.get(playerUUID);
        if (userCooldowns == null) {
            return null;
        }
        return userCooldowns.get(homeName);
    }
    
    public void removeCooldown(UUID playerUUID, String homeName) {
        Map<String, Long> userCooldowns = cooldownData.get(playerUUID);
        if (userCooldowns != null) {
            userCooldowns.remove(homeName);
        }
    }
    
    public void clearPlayerCooldowns(UUID playerUUID) {
        cooldownData.remove(playerUUID);
    }
    
    /**
     * Holds one expiry per player, and a new call replaces the old one.
     */
    public void storePlayerTeleportCooldown(UUID playerUUID, long expiryTime) {
        playerTeleportCooldown.put(playerUUID, expiryTime);
    }
    
    public Long getPlayerTeleportCooldownExpiry(UUID playerUUID) {
        return playerTeleportCooldown.get(playerUUID);
    }
    
    public void removePlayerTeleportCooldown(UUID playerUUID) {
        playerTeleportCooldown.remove(playerUUID);
    }
    
    public int getAdminLimit() {
        return adminLimit;
    }
    
    public int getDefaultLimit() {
        return defaultLimit;
    }
    
    public int getPlayerCount() {
        return playerDataMap.size();
    }
}
