/*
 * Six-row menu that lists the player's homes and deletes one in two steps. Clicking a home only
 * records it in selectedHome and relabels the confirm button in slot 49. Clicking slot 49 then
 * asks home storage to delete that home. homeNames fixes an order taken from the map's keys at
 * construction, so a clicked slot index leads back to the same name that setupInventory placed
 * there.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.data.HomeLocation;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * GUI for deleting homes
 * Displays all homes as redstone blocks
 */
public class DeleteHomeGUI extends BaseGUI {

    private final TP plugin;
    private final Map<String, HomeLocation> homes;
    private final List<String> homeNames;
    /**
     * Stays null until a home is clicked. It belongs to this instance, so opening a new menu
     * starts with no selection.
     */
    private String selectedHome;

    public DeleteHomeGUI(TP plugin, Player player) {
        super(player, "§c🗑️ Delete Home", 6);
        this.plugin = plugin;
        this.homes = plugin.getHomeStorage().getHomes(player.getUniqueId());
        // Follows the map's key iteration order. Both setupInventory and handleClick use this
        // list, never the map's order directly.
        this.homeNames = new ArrayList<>(homes.keySet());
    }

    @Override
    protected void setupInventory() {
        // Display homes as redstone blocks
        int slot = 0;
        for (String homeName : homeNames) {
            // At most 36 homes are shown, in slots 0 to 35.
            if (slot >= 36) break; // Keep the bottom control row free

            HomeLocation location = homes.get(homeName);
            ItemStack homeItem = createButton(
                    Material.REDSTONE_BLOCK,
                    homeName,
                    "Location: " + location.getWorldName(),
                    "Coordinates: " + location.getX() + ", " + location.getY() + ", " + location.getZ(),
                    "Click to select for deletion"
            );

            inventory.setItem(slot, homeItem);
            slot++;
        }

        // Fill bottom control row
        for (int i = 36; i < 45; i++) {
            inventory.setItem(i, createSeparator());
        }

        // Back button
        ItemStack backItem = createBackButton();
        
        // Confirm delete button
        ItemStack deleteItem = createButton(
                Material.BARRIER,
                "§cConfirm Delete",
                "§7(Select a home first)"
        );

        inventory.setItem(40, backItem);
        inventory.setItem(49, deleteItem);
    }

    @Override
    public void handleClick(int slot, ItemStack clicked) {
        if (slot == 40) {
            // Back button
            new HomeMenuGUI(plugin, player).open();
        } else if (slot == 49) {
            // Confirm delete
            if (selectedHome == null || selectedHome.isEmpty()) {
                MessageUtil.sendError(player, "Please select a home to delete first");
                return;
            }

            // On success the inventory closes. On failure the menu stays open and the selection is
            // kept, so the player can try again.
            boolean success = plugin.getHomeStorage().deleteHome(player.getUniqueId(), selectedHome);

            if (success) {
                MessageUtil.sendSuccess(player, "Home '" + selectedHome + "' deleted!");
                player.closeInventory();
            } else {
                MessageUtil.sendError(player, "Failed to delete home");
            }
        } else if (slot < 36 && slot < homeNames.size()) {
            // Select home
            selectedHome = homeNames.get(slot);

            // Update confirm button
            ItemStack deleteItem = createButton(
                    Material.BARRIER,
                    "§cConfirm Delete",
                    "Deleting: " + selectedHome
            );
            // Only the confirm button is replaced, and the home blocks stay as drawn. The slot
            // check above means clicks on empty slots change nothing.
            inventory.setItem(49, deleteItem);

            MessageUtil.sendInfo(player, "Selected home: " + selectedHome);
        }
    }
}
