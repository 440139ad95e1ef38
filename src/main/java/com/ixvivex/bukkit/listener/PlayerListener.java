package com.ixvivex.bukkit.listener;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.util.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handles player-related events like join and quit, and records death locations
 */
public class PlayerListener implements Listener {
    private final TP plugin;

    public PlayerListener(TP plugin) {
        this.plugin = plugin;
    }

    /**
     * Handle player join event - Display welcome message
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Send welcome message on join
        player.sendMessage("§a§l=== TP Home ===");
        player.sendMessage("");
        player.sendMessage("§e§l➤ §6/tpmenu §7- §fOpen the unified teleport menu §e(Recommended!)");
        player.sendMessage("");
        player.sendMessage("§7§lBasic Commands:");
        player.sendMessage("§e• §6/sethome <name> §7- Set a home at your location");
        player.sendMessage("§e• §6/gohome <name> §7- Teleport to a home");
        player.sendMessage("§e• §6/homelist §7- List all your homes");
        player.sendMessage("§e• §6/tpa <player> §7- Request teleport to a player");
        player.sendMessage("§e• §6/godeath §7- Return to your last death point");
        player.sendMessage("");
        player.sendMessage("§7§lGUI Commands:");
        player.sendMessage("§e• §6/homegui §7- Open home management GUI");
        player.sendMessage("§e• §6/tpagui §7- Open player teleport GUI");
        player.sendMessage("§e• §6/deathgui §7- Open death location GUI");

        // Show admin commands to admins
        if (player.hasPermission("ixvivex.admin.config")) {
            player.sendMessage("");
            player.sendMessage("§6§l=== Admin Commands ===");
            player.sendMessage("§e• §6/setcooldown home|player|delay <seconds>");
            player.sendMessage("§e• §6/setemergency baseitems|rate <value>");
            player.sendMessage("§e• §6/sethomelimit <limit> {admins|regulars|<player>}");
            player.sendMessage("§e• §6/resetallconfigs §7- Reset all configs");
        }
    }

    /**
     * Record death location when player dies
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();

        // Record death location
        if (plugin.getDeathLocationManager() != null) {
            // Death location, notice and scheduling are all skipped when the manager is null.
            plugin.getDeathLocationManager().recordDeathLocation(
                player.getUniqueId(),
                player.getLocation()
            );

            // Send the notice after a short delay
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The player may have disconnected during the delay.
                if (player.isOnline()) {
                    MessageUtil.sendInfo(player, "§7Your death location has been recorded.");
                    MessageUtil.sendInfo(player, "§7Use §6/godeath §7or §6/tpmenu §7to return there.");
                }
            }, 20L); // 1 second delay
        }
    }
    
    /**
     * Handle player quit event - Save player data
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        
        // Save player data when they leave
        if (plugin.getHomeStorage() != null) {
            // Saves the whole home store on every quit, not only the leaving player's data.
            plugin.getHomeStorage().save();
        }
        
        // Remove any pending teleport delays
        if (plugin.getTeleportDelayManager() != null) {
            // Drops the pending delayed teleport so nothing is left queued for a player who is
            // gone.
            plugin.getTeleportDelayManager().removeTeleport(player.getUniqueId());
        }
        
        if (plugin.getPluginConfig().isDebugMode()) {
            MessageUtil.log("Player " + player.getName() + " disconnected. Data saved.");
        }
    }
    
    /**
     * Handle player move event - Check if player moved during delayed teleport
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        
        // Check if player moved and cancel pending teleport
        if (plugin.getTeleportDelayManager() != null) {
            // PlayerMoveEvent fires very often, including for head rotation alone. checkMovement
            // decides whether the move cancels a pending teleport.
            plugin.getTeleportDelayManager().checkMovement(player);
        }
    }
}
