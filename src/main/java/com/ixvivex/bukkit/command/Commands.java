/*
 * Registers every command group in a fixed order by building each group's handler with the plugin
 * and calling its register method, logging before each step. An exception from any register call
 * stops the sequence, leaving later groups unregistered, and TP.registerCommands catches it.
 */
package com.ixvivex.bukkit.command;

import com.ixvivex.bukkit.TP;

public class Commands {

    private final TP plugin;

    public Commands(TP plugin) {
        this.plugin = plugin;
    }

    public void registerAll() {
        // Register home commands
        plugin.getLogger().info("Registering home commands...");
        new HomeCommands(plugin).register();

        // Register TPA commands
        plugin.getLogger().info("Registering player teleport commands...");
        new TpaCommands(plugin).register();

        // Register admin commands
        plugin.getLogger().info("Registering admin commands...");
        new AdminCommands(plugin).register();

        // Register emergency commands
        plugin.getLogger().info("Registering emergency commands...");
        new EmergencyCommands(plugin).register();

        // Register config commands
        plugin.getLogger().info("Registering config commands...");
        new ConfigCommands(plugin).register();

        // Register GUI commands
        plugin.getLogger().info("Registering GUI commands...");
        new GUICommands(plugin).register();

        // Register death location commands
        plugin.getLogger().info("Registering death location commands...");
        new DeathCommands(plugin).register();

        // Reached only when every group above registered without throwing.
        plugin.getLogger().info("All commands registered successfully!");
    }
}
