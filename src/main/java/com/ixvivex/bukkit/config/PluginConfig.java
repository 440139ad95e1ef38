/*
 * Reads the plugin's config.yml into typed fields and exposes them through getters, with a few
 * setters that write a single value back. load() creates the data folder and copies the bundled
 * config.yml when none exists. It then parses the file with Bukkit's YAML loader and fills each
 * group of fields, using a hard-coded fallback for any missing key. The parsed FileConfiguration
 * is kept in config and shared by the setters, save() and resetToDefaults(), so load() must run
 * before any of them. The fields keep their last loaded values until the next load().
 */
package com.ixvivex.bukkit.config;

import com.ixvivex.bukkit.TP;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginConfig {
    private final TP plugin;
    private final File configFile;
    /**
     * Null until load() reaches the parse step, and the setters, save() and resetToDefaults() all
     * dereference it.
     */
    private FileConfiguration config;
    
    private boolean enableCooldownSystem;
    private int defaultCooldownSeconds;
    private int playerTeleportCooldownSeconds;
    private int deathTeleportCooldownSeconds;
    private int teleportDelaySeconds;
    private boolean showCooldownMessages;
    private boolean allowListDuringCooldown;
    private boolean enableAcceleration;
    private int accelerationReductionMinutes;
    /**
     * Maps each key under acceleration.recipes to its count, and load() replaces it with a new map
     * every time.
     */
    private Map<String, Integer> accelerationRecipes;
    private boolean enableEmergency;
    private String emergencyItemType;
    private int emergencyBaseItems;
    private double emergencyItemPerSecond;
    private boolean emergencyAlwaysCharge;
    private int weaknessDurationPerMinute;
    private int slownessDurationPerMinute;
    private int weaknessAmplifier;
    private int slownessAmplifier;
    private int defaultHomeLimit;
    private int adminHomeLimit;
    private String storageFormat;
    private long autoSaveInterval;
    private boolean multiWorldSupport;
    private boolean usePermissions;
    private boolean debugMode;
    
    public PluginConfig(TP plugin) {
        this.plugin = plugin;
        this.configFile = new File(plugin.getDataFolder(), "config.yml");
    }
    
    /**
     * Any exception is logged and swallowed rather than thrown. If it happens before the loaders
     * run, the fields keep their previous values, which are Java zero, false or null on a first
     * call.
     */
    public void load() {
        try {
            if (!plugin.getDataFolder().exists()) {
                // A failed mkdirs only warns here, and the saveResource call below will then most
                // likely throw into the catch.
                if (!plugin.getDataFolder().mkdirs()) {
                    plugin.getLogger().warning("Could not create data folder!");
                }
            }
            
            if (!configFile.exists()) {
                // Passing false means an existing file is not replaced, and this line only runs
                // when the file is absent, so a user's edited config is left alone.
                plugin.saveResource("config.yml", false);
            }
            
            // loadConfiguration logs an unreadable YAML file instead of throwing, so a broken file
            // gives an empty configuration and every field below takes its fallback.
            config = YamlConfiguration.loadConfiguration(configFile);
            
            // Each loader reads only config and writes only its own fields, so their order does
            // not matter.
            loadCooldownSettings();
            loadAccelerationSettings();
            loadEmergencySettings();
            loadLimitSettings();
            loadStorageSettings();
            loadFeatureSettings();
            
            plugin.getLogger().info("Configuration loaded successfully!");
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Error loading configuration!", e);
        }
    }
    
    private void loadCooldownSettings() {
        enableCooldownSystem = config.getBoolean("cooldown.enabled", true);
        // 900 seconds is 15 minutes, and these fallbacks apply only when the key is missing from
        // the file.
        defaultCooldownSeconds = config.getInt("cooldown.default-duration", 900);
        playerTeleportCooldownSeconds = config.getInt("cooldown.player-teleport", 900);
        deathTeleportCooldownSeconds = config.getInt("cooldown.death-teleport", 900);
        teleportDelaySeconds = config.getInt("cooldown.teleport-delay", 10);
        showCooldownMessages = config.getBoolean("cooldown.show-messages", true);
        allowListDuringCooldown = config.getBoolean("cooldown.allow-list-during-cooldown", true);
    }
    
    private void loadAccelerationSettings() {
        enableAcceleration = config.getBoolean("acceleration.enabled", true);
        accelerationReductionMinutes = config.getInt("acceleration.reduction-minutes", 30);
        
        accelerationRecipes = new HashMap<>();
        // Only direct children become keys, because getKeys(false) does not descend. Each value is
        // read by its full path, and a missing or non-numeric value counts as 1, so recipes {a: 2,
        // b: x} give {a=2, b=1}.
        if (config.contains("acceleration.recipes")) {
            ConfigurationSection recipesSection = config.getConfigurationSection("acceleration.recipes");
            // getConfigurationSection returns null when the key holds a plain value rather than a
            // section, and the map then stays empty.
            if (recipesSection != null) {
                for (String key : recipesSection.getKeys(false)) {
                    int count = config.getInt("acceleration.recipes." + key, 1);
                    accelerationRecipes.put(key, count);
                }
            }
        }
    }
    
    private void loadEmergencySettings() {
        enableEmergency = config.getBoolean("emergency.enabled", true);
        emergencyItemType = config.getString("emergency.item-type", "DIAMOND");
        emergencyBaseItems = config.getInt("emergency.base-items", 1);
        emergencyItemPerSecond = config.getDouble("emergency.item-per-second", 0.00148);
        emergencyAlwaysCharge = config.getBoolean("emergency.always-charge", false);
        weaknessDurationPerMinute = config.getInt("emergency.weakness-duration", 3);
        slownessDurationPerMinute = config.getInt("emergency.slowness-duration", 3);
        weaknessAmplifier = config.getInt("emergency.weakness-amplifier", 0);
        slownessAmplifier = config.getInt("emergency.slowness-amplifier", 0);
    }
    
    private void loadLimitSettings() {
        defaultHomeLimit = config.getInt("limits.default", 3);
        adminHomeLimit = config.getInt("limits.admin", 5);
    }
    
    private void loadStorageSettings() {
        storageFormat = config.getString("storage.format", "json");
        autoSaveInterval = config.getLong("storage.auto-save-interval", 300L);
    }
    
    private void loadFeatureSettings() {
        multiWorldSupport = config.getBoolean("features.multi-world", true);
        usePermissions = config.getBoolean("features.use-permissions", true);
        debugMode = config.getBoolean("features.debug", false);
    }
    
    public boolean isEnableCooldownSystem() {
        return enableCooldownSystem;
    }
    
    public int getDefaultCooldownSeconds() {
        return defaultCooldownSeconds;
    }
    
    public int getPlayerTeleportCooldownSeconds() {
        return playerTeleportCooldownSeconds;
    }
    
    public int getDeathTeleportCooldownSeconds() {
        return deathTeleportCooldownSeconds;
    }
    
    public int getTeleportDelaySeconds() {
        return teleportDelaySeconds;
    }
    
    public boolean isShowCooldownMessages() {
        return showCooldownMessages;
    }
    
    public boolean isAllowListDuringCooldown() {
        return allowListDuringCooldown;
    }
    
    public boolean isEnableAcceleration() {
        return enableAcceleration;
    }
    
    public int getAccelerationReductionMinutes() {
        return accelerationReductionMinutes;
    }
    
    public Map<String, Integer> getAccelerationRecipes() {
        // Callers get a copy, so changing it does not alter the loaded recipes.
        return new HashMap<>(accelerationRecipes);
    }
    
    public boolean isEnableEmergency() {
        return enableEmergency;
    }
    
    public String getEmergencyItemType() {
        return emergencyItemType;
    }
    
    public int getEmergencyBaseItems() {
        return emergencyBaseItems;
    }
    
    public double getEmergencyItemPerSecond() {
        return emergencyItemPerSecond;
    }
    
    public boolean isEmergencyAlwaysCharge() {
        return emergencyAlwaysCharge;
    }
    
    public int getWeaknessDurationPerMinute() {
        return weaknessDurationPerMinute;
    }
    
    public int getSlownessDurationPerMinute() {
        return slownessDurationPerMinute;
    }
    
    public int getWeaknessAmplifier() {
        return weaknessAmplifier;
    }
    
    public int getSlownessAmplifier() {
        return slownessAmplifier;
    }
    
    public int getDefaultHomeLimit() {
        return defaultHomeLimit;
    }
    
    public int getAdminHomeLimit() {
        return adminHomeLimit;
    }
    
    public String getStorageFormat() {
        return storageFormat;
    }
    
    public long getAutoSaveInterval() {
        return autoSaveInterval;
    }
    
    public boolean isMultiWorldSupport() {
        return multiWorldSupport;
    }
    
    public boolean isUsePermissions() {
        return usePermissions;
    }
    
    public boolean isDebugMode() {
        return debugMode;
    }
    
    /**
     * Gives the live configuration object. Changes made through it reach disk only on save(), and
     * the cached fields pick them up only on the next load().
     */
    public FileConfiguration getConfig() {
        return config;
    }
    
    /**
     * Each setter updates the field and its YAML key, then rewrites the whole file at once. config
     * must already be set by load().
     */
    public void setDefaultCooldownSeconds(int seconds) {
        this.defaultCooldownSeconds = seconds;
        config.set("cooldown.default-duration", seconds);
        save();
    }
    
    public void setPlayerTeleportCooldownSeconds(int seconds) {
        this.playerTeleportCooldownSeconds = seconds;
        config.set("cooldown.player-teleport", seconds);
        save();
    }
    
    public void setDeathTeleportCooldownSeconds(int seconds) {
        this.deathTeleportCooldownSeconds = seconds;
        config.set("cooldown.death-teleport", seconds);
        save();
    }
    
    public void setTeleportDelaySeconds(int seconds) {
        this.teleportDelaySeconds = seconds;
        config.set("cooldown.teleport-delay", seconds);
        save();
    }
    
    public void setDefaultHomeLimit(int limit) {
        this.defaultHomeLimit = limit;
        config.set("limits.default", limit);
        save();
    }
    
    public void setAdminHomeLimit(int limit) {
        this.adminHomeLimit = limit;
        config.set("limits.admin", limit);
        save();
    }
    
    public void setEmergencyBaseItems(int items) {
        this.emergencyBaseItems = items;
        config.set("emergency.base-items", items);
        save();
    }
    
    public void setEmergencyItemPerSecond(double rate) {
        this.emergencyItemPerSecond = rate;
        config.set("emergency.item-per-second", rate);
        save();
    }
    
    /**
     * Writes the entire in-memory configuration over config.yml. An IOException is only logged, so
     * callers cannot tell that the write failed.
     */
    public void save() {
        try {
            config.save(configFile);
            if (debugMode) {
                plugin.getLogger().info("Configuration saved successfully");
            }
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Error saving configuration!", e);
        }
    }
    
    /**
     * These reset values are not the same as load()'s fallbacks. The default cooldown becomes
     * 45*60 = 2700 s, player-teleport 30*60 = 1800 s and death-teleport 15*60 = 900 s, whereas
     * load() falls back to 900 s for all three.
     */
    public void resetToDefaults() {
        enableCooldownSystem = true;
        defaultCooldownSeconds = 45 * 60;
        playerTeleportCooldownSeconds = 30 * 60;
        deathTeleportCooldownSeconds = 15 * 60;
        teleportDelaySeconds = 10;
        showCooldownMessages = true;
        allowListDuringCooldown = true;
        
        enableAcceleration = true;
        accelerationReductionMinutes = 30;
        
        enableEmergency = true;
        emergencyItemType = "DIAMOND";
        emergencyBaseItems = 1;
        emergencyItemPerSecond = 0.00148;
        emergencyAlwaysCharge = false;
        weaknessDurationPerMinute = 3;
        slownessDurationPerMinute = 3;
        weaknessAmplifier = 0;
        slownessAmplifier = 0;
        
        defaultHomeLimit = 3;
        adminHomeLimit = 5;
        
        storageFormat = "json";
        autoSaveInterval = 300L;
        multiWorldSupport = true;
        usePermissions = true;
        debugMode = false;
        
        // Only these nine keys are put into config before saving. Every other field changes in
        // memory only, so the next load() reads its file value back, and accelerationRecipes is
        // not touched at all.
        config.set("cooldown.enabled", enableCooldownSystem);
        config.set("cooldown.default-duration", defaultCooldownSeconds);
        config.set("cooldown.player-teleport", playerTeleportCooldownSeconds);
        config.set("cooldown.death-teleport", deathTeleportCooldownSeconds);
        config.set("cooldown.teleport-delay", teleportDelaySeconds);
        config.set("emergency.base-items", emergencyBaseItems);
        config.set("emergency.item-per-second", emergencyItemPerSecond);
        config.set("limits.default", defaultHomeLimit);
        config.set("limits.admin", adminHomeLimit);
        
        save();
    }
}
