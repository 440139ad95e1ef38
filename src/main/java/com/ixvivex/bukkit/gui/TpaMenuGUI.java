/*
 * Shows the other online players as heads in a six-row menu and sends a teleport request to
 * whichever head is clicked. The constructor snapshots the online players once, setupInventory
 * lays the first 45 out in list order from slot 0, and handleClick reads that same list by slot
 * index, so the list's order is the link between display and action. The bottom row holds
 * separators and a back button that closes the menu.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.manager.PlayerTeleportManager;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * GUI for selecting a player to send TPA request
 */
public class TpaMenuGUI extends BaseGUI {
    
    private final TP plugin;
    /**
     * Fixed at construction; players who join later are not listed until a new menu is built.
     */
    protected final List<Player> onlinePlayers;
    
    public TpaMenuGUI(TP plugin, Player player) {
        super(player, "§b🧑 Teleport to Player", 6);
        this.plugin = plugin;
        this.onlinePlayers = new ArrayList<>();
        
        // Get all online players except self
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            // Compared by UUID to leave the viewer out of their own list.
            if (!onlinePlayer.getUniqueId().equals(player.getUniqueId())) {
                onlinePlayers.add(onlinePlayer);
            }
        }
    }
    
    @Override
    protected void setupInventory() {
        int slot = 0;
        
        // Display online players
        for (Player onlinePlayer : onlinePlayers) {
            // Slots 45–53 form the bottom row, so only the first 45 players get a head.
            if (slot >= 45) break; // Max 45 players displayed
            
            ItemStack playerItem = createButton(
                Material.PLAYER_HEAD,
                onlinePlayer.getName(),
                "Location: " + onlinePlayer.getWorld().getName(),
                "Click to send TPA request"
            );
            
            inventory.setItem(slot, playerItem);
            slot++;
        }
        
        // Fill last row with separator
        for (int i = 45; i < 54; i++) {
            inventory.setItem(i, createSeparator());
        }
        
        // Back button
        ItemStack backItem = createBackButton();
        // Set after the separators so slot 49 holds the back button instead.
        inventory.setItem(49, backItem);
    }
    
    @Override
    public void handleClick(int slot, ItemStack clicked) {
        if (slot == 49) {
            // Back button
            player.closeInventory();
        } else if (slot < 45 && slot < onlinePlayers.size()) {
            // Selected a player - send TPA request
            Player targetPlayer = onlinePlayers.get(slot);
            // Slot equals list index here, so slot 3 targets onlinePlayers.get(3); clicks on empty
            // slots past the list size are skipped by the guard above.
            PlayerTeleportManager.TpResult result = plugin.getPlayerTeleportManager().sendRequest(player, targetPlayer);
            
            // Only REQUEST_SENT also notifies the target; any result type not listed sends
            // nothing.
            switch (result.getType()) {
                case REQUEST_SENT:
                    MessageUtil.sendSuccess(player, "Teleport request sent to " + targetPlayer.getName());
                    MessageUtil.sendInfo(targetPlayer, player.getName() + " wants to teleport to you!");
                    MessageUtil.sendInfo(targetPlayer, "Use /tpaccept or /tpdeny");
                    break;
                case ON_COOLDOWN:
                    MessageUtil.sendError(player, "You are on cooldown");
                    break;
                case FAILURE:
                    MessageUtil.sendError(player, "Error sending TPA request");
                    break;
                default:
                    break;
            }
            // The menu closes after every request attempt, whatever its result.
            player.closeInventory();
        }
    }
}
