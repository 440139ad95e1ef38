/*
 * Builds the six-row hub menu that links to the other menus. setupInventory fills the top and
 * bottom rows with separators and places category buttons at 20, 22 and 24 and quick actions at
 * 37, 40 and 43. It reads the home count, the online player count and the death-location state at
 * render time. handleClick switches on those same slot numbers to open the matching menu, start
 * chat input for a quick home, or close the inventory. The death-location manager may be null, so
 * both methods test it before use.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.data.HomeLocation;
import com.ixvivex.bukkit.util.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Main TP Home menu GUI
 * Central navigation hub for all features
 */
public class MainMenuGUI extends BaseGUI {
    
    private final TP plugin;
    
    public MainMenuGUI(TP plugin, Player player) {
        super(player, "§6✦ TP Home Menu ✦", 6);
        this.plugin = plugin;
    }
    
    @Override
    protected void setupInventory() {
        // Decorative borders
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, createSeparator());
        }
        for (int i = 45; i < 54; i++) {
            inventory.setItem(i, createSeparator());
        }
        
        // Title display
        inventory.setItem(4, createButton(
            Material.COMPASS,
            "§6§lTP Home Menu",
            "§7Welcome to TP Home!",
            "§7Select a category below"
        ));
        
        // Home Management Section
        int homeCount = plugin.getHomeStorage().getHomes(player.getUniqueId()).size();
        // The count is the size of the map that home storage returns for this player when the menu
        // is drawn.
        inventory.setItem(20, createButton(
            Material.RED_BED,
            "§a§lMy Homes",
            "§7Manage your home locations",
            "§7Current homes: §e" + homeCount,
            "",
            "§eClick to open home menu"
        ));
        
        // Player Teleport Section
        int onlineCount = Bukkit.getOnlinePlayers().size() - 1;
        // The count excludes the viewer; when the viewer is alone it is 0, and Math.max keeps a
        // negative figure from being shown.
        inventory.setItem(22, createButton(
            Material.PLAYER_HEAD,
            "§b§lPlayer Teleport",
            "§7Teleport to other players",
            "§7Online players: §e" + Math.max(0, onlineCount),
            "",
            "§eClick to open TPA menu"
        ));
        
        // Death Location Section
        boolean hasDeathLocation = plugin.getDeathLocationManager() != null 
            && plugin.getDeathLocationManager().hasDeathLocation(player.getUniqueId());
        
        // hasDeathLocation is false whenever the manager is null, so the greyed button is used and
        // getRemainingCooldownSeconds is never called on a null manager.
        if (hasDeathLocation) {
            long cooldownRemaining = plugin.getDeathLocationManager().getRemainingCooldownSeconds(player.getUniqueId());
            // Any positive remaining time shows as a countdown, and zero or less shows Ready.
            String cooldownStatus = cooldownRemaining > 0 
                ? "§cCooldown: " + MessageUtil.formatTime(cooldownRemaining)
                : "§aReady";
            
            inventory.setItem(24, createButton(
                Material.SKELETON_SKULL,
                "§c§lDeath Location",
                "§7Return to your last death point",
                "§7Status: " + cooldownStatus,
                "",
                "§eClick to open death menu"
            ));
        } else {
            inventory.setItem(24, createButton(
                Material.SKELETON_SKULL,
                "§8§lDeath Location",
                "§7Return to your last death point",
                "§cNo death location recorded",
                "",
                "§7Die once to unlock this feature"
            ));
        }
        
        // Quick Actions Section
        inventory.setItem(37, createButton(
            Material.WRITABLE_BOOK,
            "§a+ Quick Set Home",
            "§7Set a home at current location",
            "§eClick to set home"
        ));
        
        inventory.setItem(40, createButton(
            Material.CLOCK,
            "§e⏱ Cooldown Status",
            "§7View all your cooldowns",
            "§eClick to view"
        ));
        
        // Exit button
        inventory.setItem(43, createButton(
            Material.BARRIER,
            "§c✖ Close",
            "§7Close this menu"
        ));
    }
    
    @Override
    public void handleClick(int slot, ItemStack clicked) {
        // With no default branch, clicks on separators, empty slots or the title item fall through
        // and do nothing.
        switch (slot) {
            // Home Management
            case 20 -> {
                new EnhancedHomeMenuGUI(plugin, player).open();
            }
            
            // Player Teleport
            case 22 -> {
                new EnhancedTpaMenuGUI(plugin, player).open();
            }
            
            // Death Location
            case 24 -> {
                // Checked again at click time because the greyed-out variant occupies the same
                // slot 24 and must not open the death menu.
                if (plugin.getDeathLocationManager() != null && plugin.getDeathLocationManager().hasDeathLocation(player.getUniqueId())) {
                    new DeathLocationGUI(plugin, player).open();
                } else {
                    MessageUtil.sendError(player, "You don't have a recorded death location yet!");
                }
            }
            
            // Quick Set Home - Use chat input
            case 37 -> {
                // Chat input takes over from the menu. The first callback receives the typed name,
                // and the second takes no input and only reopens the menu. Success, failure and
                // that second path all open a fresh MainMenuGUI, so the home count is redrawn.
                new ChatInputHandler(plugin, player, ChatInputHandler.InputType.HOME_NAME,
                    input -> {
                        // The home is taken at the player's location when the name arrives, not
                        // when the button was clicked; the last argument passes whether the player
                        // holds ixvivex.admin.*.
                        boolean success = plugin.getHomeStorage().addHome(
                            player.getUniqueId(),
                            input,
                            HomeLocation.fromBukkitLocation(player.getLocation()),
                            player.hasPermission("ixvivex.admin.*")
                        );
                        if (success) {
                            MessageUtil.sendSuccess(player, "Home '" + input + "' created successfully!");
                            new MainMenuGUI(plugin, player).open();
                        } else {
                            MessageUtil.sendError(player, "Failed to create home (limit reached or invalid name)");
                            new MainMenuGUI(plugin, player).open();
                        }
                    },
                    () -> new MainMenuGUI(plugin, player).open()
                ).start();
            }
            
            // Cooldown Status
            case 40 -> {
                new CooldownStatusGUI(plugin, player).open();
            }
            
            // Close
            case 43 -> {
                player.closeInventory();
            }
        }
    }
}
