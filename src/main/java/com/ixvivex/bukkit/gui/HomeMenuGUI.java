/*
 * Shows a six-row menu of the player's homes and starts delayed teleports to them. The constructor
 * snapshots the home map and copies its keys into a list. setupInventory draws home i at slot i,
 * and handleClick reads homeNames.get(slot), so both depend on that same list order. The bottom
 * row holds create and delete buttons that open other menus. A teleport passes the cooldown and
 * pending-teleport checks, closes the inventory and hands a callback to the teleport delay
 * manager; that callback teleports asynchronously and starts the home cooldown only when the
 * teleport reports success.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.data.HomeLocation;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Home menu GUI
 * Shows player homes with teleport/create/delete options
 */
public class HomeMenuGUI extends BaseGUI {
    
    private final TP plugin;
    private final Map<String, HomeLocation> homes;
    /**
     * Ordered copy of the map's keys; a home's index in this list is the slot it is drawn in and
     * clicked from.
     */
    private final List<String> homeNames;
    
    public HomeMenuGUI(TP plugin, Player player) {
        super(player, "§e📍 Home Menu", 6);
        this.plugin = plugin;
        this.homes = plugin.getHomeStorage().getHomes(player.getUniqueId());
        this.homeNames = new ArrayList<>(homes.keySet());
    }
    
    @Override
    protected void setupInventory() {
        // Add home buttons (max 45 slots)
        // Slots 45-53 reserved for navigation/actions
        int slot = 0;
        for (String homeName : homeNames) {
            // Homes past the 45th are neither drawn nor reachable by a click.
            if (slot >= 45) break;  // Max 45 homes displayed
            
            HomeLocation location = homes.get(homeName);
            UUID uuid = player.getUniqueId();
            long remainingSeconds = plugin.getCooldownManager().getRemainingSeconds(uuid, homeName);
            
            String cooldownStatus = "";
            // The suffix is added only while the remaining time is positive; at zero the lore line
            // is plain "Click to teleport".
            if (remainingSeconds > 0) {
                cooldownStatus = " - Cooldown: " + MessageUtil.formatTime(remainingSeconds);
            }
            
            ItemStack homeItem = createButton(
                Material.GRASS_BLOCK,
                homeName,
                "Location: " + location.getWorldName(),
                "Coordinates: " + location.getX() + ", " + location.getY() + ", " + location.getZ(),
                "Click to teleport" + cooldownStatus
            );
            
            inventory.setItem(slot, homeItem);
            slot++;
        }
        
        // Bottom row - action buttons
        for (int i = 45; i < 54; i++) {
            inventory.setItem(i, createSeparator());
        }
        
        ItemStack setHomeButton = createButton(
            Material.WRITABLE_BOOK,
            "§bCreate Home",
            "Click to create a new home"
        );
        inventory.setItem(49, setHomeButton);
        
        ItemStack deleteHomeButton = createButton(
            Material.REDSTONE,
            "§cDelete Home",
            "Click to delete a home"
        );
        inventory.setItem(50, deleteHomeButton);
    }
    
    @Override
    public void handleClick(int slot, ItemStack clicked) {
        // Check if clicked action button
        if (slot >= 45 && slot < 54) {
            // Every bottom-row slot returns from this branch, so separator clicks do nothing and
            // never reach the home lookup below.
            if (slot == 49) {
                // Create home
                new SetHomeGUI(plugin, player).open();
            } else if (slot == 50) {
                // Delete home
                if (homeNames.isEmpty()) {
                    // The emptiness test uses the list captured when this menu was built.
                    MessageUtil.sendError(player, "You have no homes to delete");
                    return;
                }
                new DeleteHomeGUI(plugin, player).open();
            }
            return;
        }
        
        // Check if clicked a home
        if (slot < homeNames.size()) {
            // The slot number is used directly as the list index, which holds because homes fill
            // slots from 0 with no gaps.
            String selectedHome = homeNames.get(slot);
            HomeLocation location = homes.get(selectedHome);
            
            UUID uuid = player.getUniqueId();
            long remainingSeconds = plugin.getCooldownManager().getRemainingSeconds(uuid, selectedHome);
            
            // The cooldown is checked before the pending-teleport check, so a player who is both
            // cooling down and mid-teleport gets the cooldown message.
            if (remainingSeconds > 0) {
                MessageUtil.sendError(player, "Cooldown active for " + MessageUtil.formatTime(remainingSeconds));
                return;
            }
            
            if (plugin.getTeleportDelayManager().hasActiveTeleport(uuid)) {
                MessageUtil.sendError(player, "Please wait before teleporting again");
                return;
            }
            
            player.closeInventory();
            
            // The string "home-" plus the name is passed as the teleport label. The runnable runs
            // only when the delay manager invokes it, so the world location is resolved then, not
            // at click time.
            plugin.getTeleportDelayManager().startTeleport(
                player,
                "home-" + selectedHome,
                () -> {
                    Location bukkitLoc = location.toBukkitLocation();
                    // Returning here leaves the cooldown untouched, because the cooldown is
                    // started only inside the successful teleport callback.
                    if (bukkitLoc == null) {
                        MessageUtil.sendError(player, "Invalid home location (world may not exist)");
                        return;
                    }
                    
                    // Teleport using Paper Async API
                    player.teleportAsync(bukkitLoc).thenAccept(teleported -> {
                        // A false result from teleportAsync ends silently, with no message and no
                        // cooldown.
                        if (!teleported) {
                            return;
                        }
                        // The cooldown only starts inside this callback, after the delayed
                        // teleport has succeeded.
                        MessageUtil.sendSuccess(player, "Teleported to " + selectedHome);
                        
                        // Start cooldown
                        plugin.getCooldownManager().startHomeCooldown(uuid, selectedHome);
                    });
                }
            );
            
            // The countdown notice reads the delay from config at this point and is sent after
            // startTeleport has returned.
            int delaySeconds = plugin.getPluginConfig().getTeleportDelaySeconds();
            MessageUtil.sendInfo(player, "Teleporting in " + delaySeconds + " seconds...");
        }
    }
}
