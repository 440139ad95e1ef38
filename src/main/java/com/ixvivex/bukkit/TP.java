/*
 * Plugin entry point that builds and owns every service object, wires up listeners, commands and
 * repeating tasks, and saves state on shutdown. onEnable runs a fixed sequence: load config, load
 * home storage, construct the six managers, register listeners, register commands, then start
 * scheduled tasks. Other classes reach these objects through the getters or the static
 * getInstance. onDisable saves storage, cooldowns and death locations, cleans up teleport
 * requests, and then cancels this plugin's scheduled tasks.
 */
package com.ixvivex.bukkit;

import com.ixvivex.bukkit.command.Commands;
import com.ixvivex.bukkit.config.PluginConfig;
import com.ixvivex.bukkit.data.HomeStorage;
import com.ixvivex.bukkit.gui.InventoryListener;
import com.ixvivex.bukkit.listener.PlayerListener;
import com.ixvivex.bukkit.listener.ServerListener;
import com.ixvivex.bukkit.manager.AccelerationManager;
import com.ixvivex.bukkit.manager.CooldownManager;
import com.ixvivex.bukkit.manager.DeathLocationManager;
import com.ixvivex.bukkit.manager.EmergencyTeleportManager;
import com.ixvivex.bukkit.manager.PlayerTeleportManager;
import com.ixvivex.bukkit.manager.TeleportDelayManager;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class TP extends JavaPlugin {

    /**
     * Static reference set at the start of onEnable, so any code running after that point can
     * reach the plugin through getInstance; it stays null until onEnable runs.
     */
    private static TP instance;
    /**
     * Shared through the static getLog and assigned in onEnable, so onDisable's logging relies on
     * onEnable having run first.
     */
    private static Logger logger;

    private PluginConfig pluginConfig;
    private HomeStorage homeStorage;
    private CooldownManager cooldownManager;
    private TeleportDelayManager teleportDelayManager;
    private AccelerationManager accelerationManager;
    private PlayerTeleportManager playerTeleportManager;
    private EmergencyTeleportManager emergencyTeleportManager;
    private DeathLocationManager deathLocationManager;
    /**
     * Unlike the other two listeners, this one is kept in a field so it can be handed out through
     * getInventoryListener.
     */
    private InventoryListener inventoryListener;

    @Override
    public void onEnable() {
        // Assigned before anything else so that objects constructed below can already call
        // getInstance.
        instance = this;
        logger = getLogger();

        logger.info("================================================");
        logger.info("TP Home v" + getDescription().getVersion() + " is starting...");
        logger.info("================================================");

        try {
            logger.info("Loading configuration...");
            // Config and home storage are loaded before any manager is built, so a manager that
            // reads them through the getters during construction finds them set.
            pluginConfig = new PluginConfig(this);
            pluginConfig.load();

            logger.info("Initializing data storage...");
            homeStorage = new HomeStorage(this);
            homeStorage.load();

            logger.info("Initializing managers...");
            cooldownManager = new CooldownManager(this);
            teleportDelayManager = new TeleportDelayManager(this);
            accelerationManager = new AccelerationManager(this);
            playerTeleportManager = new PlayerTeleportManager(this);
            emergencyTeleportManager = new EmergencyTeleportManager(this);
            deathLocationManager = new DeathLocationManager(this);

            logger.info("Registering event listeners...");
            // Listeners and commands are registered only after every manager exists, so an event
            // or command arriving right after registration can reach them through the getters.
            registerListeners();

            logger.info("Registering commands...");
            registerCommands();

            logger.info("Starting scheduled tasks...");
            startScheduledTasks();

            logger.info("================================================");
            logger.info("TP Home enabled successfully!");
            logger.info("Version: " + getDescription().getVersion());
            logger.info("Authors: " + getDescription().getAuthors());
            logger.info("================================================");

        } catch (Exception e) {
            logger.severe("Failed to enable TP Home plugin!");
            e.printStackTrace();
            // Any exception from the steps above lands here. Disabling the plugin makes Bukkit
            // call onDisable, which is why that method checks each field for null before using it.
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        logger.info("================================================");
        logger.info("TP Home is shutting down...");
        logger.info("================================================");

        try {
            // Each step is null-checked because onEnable may have stopped partway, leaving later
            // fields unset.
            if (homeStorage != null) {
                logger.info("Saving player data...");
                homeStorage.save();
            }

            if (cooldownManager != null) {
                logger.info("Saving cooldown data...");
                cooldownManager.save();
            }

            if (deathLocationManager != null) {
                logger.info("Saving death locations...");
                deathLocationManager.save();
            }

            if (playerTeleportManager != null) {
                logger.info("Cleaning up teleport requests...");
                playerTeleportManager.cleanup();
            }

            // Cancelled after the saves, so the auto-save and tick tasks are stopped only once the
            // final data has been written.
            Bukkit.getScheduler().cancelTasks(this);

            logger.info("TP Home disabled successfully!");

        } catch (Exception e) {
            logger.severe("Error during shutdown!");
            e.printStackTrace();
        }

        logger.info("================================================");
    }

    private void registerListeners() {
        // These two listeners are not kept in fields, so nothing in this class can reach them
        // after registration.
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ServerListener(this), this);

        inventoryListener = new InventoryListener(this);
        Bukkit.getPluginManager().registerEvents(inventoryListener, this);
    }

    private void registerCommands() {
        // Failures are caught here rather than in onEnable, so a command registration error is
        // logged and enabling still goes on to start the scheduled tasks.
        try {
            Commands commands = new Commands(this);
            commands.registerAll();
        } catch (Exception e) {
            logger.severe("Failed to register commands!");
            e.printStackTrace();
        }
    }

    private void startScheduledTasks() {
        BukkitScheduler scheduler = Bukkit.getScheduler();

        // Update cooldowns every second
        scheduler.scheduleSyncRepeatingTask(this, () -> {
            cooldownManager.updateAllCooldowns();
        }, 20L, 20L);

        // Auto-save player data
        long autoSaveInterval = pluginConfig.getAutoSaveInterval() * 20L; // Convert seconds to ticks
        // With an interval of 300 seconds this becomes 6000 ticks, used as both the first delay
        // and the period, so the first save happens one interval after enabling, not immediately.
        scheduler.scheduleSyncRepeatingTask(this, () -> {
            if (homeStorage != null) {
                homeStorage.save();
                // Debug mode is read from config on every run, so toggling it takes effect at the
                // next save.
                if (pluginConfig.isDebugMode()) {
                    logger.info("Auto-saved player data");
                }
            }
        }, autoSaveInterval, autoSaveInterval);

        // Teleport delay tick
        scheduler.scheduleSyncRepeatingTask(this, () -> {
            // Runs every tick (20 per second) after a one-tick first delay, so delayed teleports
            // are checked at the finest granularity the scheduler offers.
            teleportDelayManager.tick();
        }, 1L, 1L);

        logger.info("Scheduled tasks started successfully");
    }

    /**
     * Returns null if called before onEnable has run.
     */
    public static TP getInstance() {
        return instance;
    }

    public static Logger getLog() {
        return logger;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    public HomeStorage getHomeStorage() {
        return homeStorage;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public TeleportDelayManager getTeleportDelayManager() {
        return teleportDelayManager;
    }

    public AccelerationManager getAccelerationManager() {
        return accelerationManager;
    }

    public PlayerTeleportManager getPlayerTeleportManager() {
        return playerTeleportManager;
    }

    public EmergencyTeleportManager getEmergencyTeleportManager() {
        return emergencyTeleportManager;
    }

    public DeathLocationManager getDeathLocationManager() {
        return deathLocationManager;
    }

    public InventoryListener getInventoryListener() {
        return inventoryListener;
    }
}
