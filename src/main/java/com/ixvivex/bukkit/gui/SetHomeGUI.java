/*
 * Lets a player save their current position as a home, either by overwriting an existing home or
 * by creating one under a generated name. setupInventory shows the current coordinates in slot 0,
 * lists existing homes from slot 9 in homeNames order, and pads the rest of slots 9 to 35 with New
 * Home placeholders. handleClick maps slot minus 9 back into that same list to choose between
 * overwriting and creating. The confirm button and every placeholder create a home with the
 * generated name. All saves go through HomeStorage.addHome using the player's location at click
 * time.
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
 * Set home GUI - allows creating new home or overwriting existing ones
 */
public class SetHomeGUI extends BaseGUI {
    
    private final TP plugin;
    private final Map<String, HomeLocation> existingHomes;
    private final List<String> homeNames;
    
    public SetHomeGUI(TP plugin, Player player) {
        // Six rows: row 0 is info and border, rows 1-3 (slots 9-35) are the home grid, row 4 is
        // the border with the back button at 40, and row 5 holds the confirm button at 49.
        super(player, "§e⚙️ Set Home", 6);
        this.plugin = plugin;
        this.existingHomes = plugin.getHomeStorage().getHomes(player.getUniqueId());
        // Ordered copy of the keys; the home at index i is drawn at slot 9 + i, and handleClick
        // relies on that mapping.
        this.homeNames = new ArrayList<>(existingHomes.keySet());
    }
    
    @Override
    protected void setupInventory() {
        // Title/info at top
        int slot = 0;
        // Coordinates are formatted to one decimal place and show where the player stood when the
        // menu was drawn; the saved home uses the location at click time.
        ItemStack infoItem = createButton(
            Material.NAME_TAG,
            "§bCurrent Location",
            "X: " + String.format("%.1f", player.getLocation().getX()),
            "Y: " + String.format("%.1f", player.getLocation().getY()),
            "Z: " + String.format("%.1f", player.getLocation().getZ()),
            "World: " + player.getWorld().getName()
        );
        inventory.setItem(slot++, infoItem);
        
        // Separator
        for (int i = 1; i < 9; i++) {
            inventory.setItem(i, createSeparator());
        }
        
        // Display existing homes
        slot = 9;
        for (String homeName : homeNames) {
            // Only the first 27 homes fit the grid; later ones are neither drawn nor clickable.
            if (slot >= 36) break; // Max 27 homes displayed
            
            ItemStack homeItem = createButton(
                Material.GRASS_BLOCK,
                homeName,
                "Click to overwrite",
                "§6(Replace existing home)"
            );
            
            inventory.setItem(slot, homeItem);
            slot++;
        }
        
        // Add empty slots for new homes
        while (slot < 36) {
            // Placeholders fill whatever grid slots remain; with 27 or more homes this loop body
            // never runs.
            ItemStack emptyHome = createButton(
                Material.LIGHT_GRAY_CONCRETE,
                "§7New Home",
                "Click to set as a new home"
            );
            inventory.setItem(slot, emptyHome);
            slot++;
        }
        
        // Separator before buttons
        for (int i = 36; i < 45; i++) {
            inventory.setItem(i, createSeparator());
        }
        
        // Confirm button
        ItemStack confirmItem = createButton(
            Material.LIME_CONCRETE,
            "§aConfirm Set Home",
            "Click to confirm and return"
        );
        
        // The back button goes in the separator row and replaces the separator placed at 40 just
        // above.
        ItemStack backItem = createBackButton();
        inventory.setItem(40, backItem);
        inventory.setItem(49, confirmItem);
    }
    
    @Override
    public void handleClick(int slot, ItemStack clicked) {
        // Only 40, 49 and the grid slots 9 to 35 react; every other slot is ignored.
        if (slot == 40) {
            // Back
            new HomeMenuGUI(plugin, player).open();
        } else if (slot == 49) {
            // Default home name based on count
            String homeName = "home" + (existingHomes.size() + 1);
            
            // Find a name that is not taken yet
            int counter = 1;
            // The loop tries "home" plus (size + 1) first; if that name is taken, counter is
            // incremented before each new try, giving home2, home3 and so on. For example, with
            // homes {home2} the first try, home2, is taken, home2 is tried again, and then home3
            // is chosen. Taken names are judged only against the snapshot from construction.
            while (existingHomes.containsKey(homeName)) {
                counter++;
                homeName = "home" + counter;
            }
            
            // The failure reason is not distinguished; the menu stays open and only an error
            // message is sent.
            boolean success = plugin.getHomeStorage().addHome(
                player.getUniqueId(),
                homeName,
                HomeLocation.fromBukkitLocation(player.getLocation()),
                player.hasPermission("ixvivex.admin.*")
            );
            
            // The inventory closes only on success, so a failed save leaves the player in this
            // menu.
            if (success) {
                MessageUtil.sendSuccess(player, "Home '" + homeName + "' created successfully!");
                player.closeInventory();
            } else {
                MessageUtil.sendError(player, "Failed to create home (limit reached or error occurred)");
            }
        } else if (slot >= 9 && slot < 36) {
            // Set/overwrite home
            int homeIndex = slot - 9;
            
            // Indices below homeNames.size() point at an existing home drawn there; higher indices
            // are placeholders.
            if (homeIndex < homeNames.size()) {
                // Overwrite existing home
                String homeName = homeNames.get(homeIndex);
                // The existing name is passed to the same addHome call, and a true result is
                // reported as an update.
                boolean success = plugin.getHomeStorage().addHome(
                    player.getUniqueId(),
                    homeName,
                    HomeLocation.fromBukkitLocation(player.getLocation()),
                    player.hasPermission("ixvivex.admin.*")
                );
                
                if (success) {
                    MessageUtil.sendSuccess(player, "Home '" + homeName + "' updated successfully!");
                    player.closeInventory();
                } else {
                    MessageUtil.sendError(player, "Failed to update home");
                }
            } else {
                // Create new home with incremental name
                String homeName = "home" + (existingHomes.size() + 1);
                // This is the same name search as the confirm button, so a placeholder click and
                // the confirm button produce the same name for the same set of homes.
                int counter = 1;
                while (existingHomes.containsKey(homeName)) {
                    counter++;
                    homeName = "home" + counter;
                }
                
                boolean success = plugin.getHomeStorage().addHome(
                    player.getUniqueId(),
                    homeName,
                    HomeLocation.fromBukkitLocation(player.getLocation()),
                    player.hasPermission("ixvivex.admin.*")
                );
                
                if (success) {
                    MessageUtil.sendSuccess(player, "Home '" + homeName + "' created successfully!");
                    player.closeInventory();
                } else {
                    MessageUtil.sendError(player, "Failed to create home (limit reached)");
                }
            }
        }
    }
}
