/*
 * Implements the resetallconfigs command, which restores PluginConfig defaults and saves them.
 */
package com.ixvivex.bukkit.command;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.util.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ConfigCommands implements CommandExecutor {

    private final TP plugin;

    public ConfigCommands(TP plugin) {
        this.plugin = plugin;
    }

    public void register() {
        plugin.getCommand("resetallconfigs").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String cmd = command.getName().toLowerCase();

        if (cmd.equals("resetallconfigs")) {
            handleResetAllConfigs(sender);
        }

        // Always returns true, so any other command name bound to this executor would be ignored
        // without a message.
        return true;
    }

    /**
     * Defaults are applied before save so that the written config matches the reset values; this
     * method calls nothing on HomeStorage.
     */
    private void handleResetAllConfigs(CommandSender sender) {
        plugin.getPluginConfig().resetToDefaults();
        plugin.getPluginConfig().save();
        MessageUtil.sendSuccess(sender, "All configurations have been reset to defaults");
        sender.sendMessage("§eServer restart may be required for changes to take full effect");
    }
}
