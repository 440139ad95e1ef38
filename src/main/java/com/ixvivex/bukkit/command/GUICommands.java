/*
 * Opens the chest-style menus for homes, teleport requests, the main teleport menu and death
 * locations. Each command is player-only and builds a fresh menu object for that player before
 * opening it. The death menu first checks that a death location is recorded, so it never opens
 * empty.
 */
package com.ixvivex.bukkit.command;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.gui.DeathLocationGUI;
import com.ixvivex.bukkit.gui.EnhancedHomeMenuGUI;
import com.ixvivex.bukkit.gui.EnhancedTpaMenuGUI;
import com.ixvivex.bukkit.gui.MainMenuGUI;
import com.ixvivex.bukkit.util.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GUICommands implements CommandExecutor {

    private final TP plugin;

    public GUICommands(TP plugin) {
        this.plugin = plugin;
    }

    public void register() {
        plugin.getCommand("homegui").setExecutor(this);
        plugin.getCommand("tpagui").setExecutor(this);
        plugin.getCommand("tpmenu").setExecutor(this);
        plugin.getCommand("deathgui").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            MessageUtil.sendError(sender, "This command can only be used by players");
            return true;
        }

        String cmd = command.getName().toLowerCase();

        // A new menu object is created on every call, so no menu state carries over between
        // openings.
        switch (cmd) {
            case "homegui" -> new EnhancedHomeMenuGUI(plugin, player).open();
            case "tpagui" -> new EnhancedTpaMenuGUI(plugin, player).open();
            case "tpmenu" -> new MainMenuGUI(plugin, player).open();
            case "deathgui" -> {
                // Without a recorded death location, the player gets an error and the menu is not
                // built.
                if (plugin.getDeathLocationManager().hasDeathLocation(player.getUniqueId())) {
                    new DeathLocationGUI(plugin, player).open();
                } else {
                    MessageUtil.sendError(player, "You don't have a recorded death location!");
                }
            }
        }

        return true;
    }
}
