/*
 * Confirmation screen for an immediate teleport to a given home, paid for with items and followed
 * by weakness and slowness. setupInventory only displays the target, the configured cost and the
 * effect durations. On confirmation, handleClick resolves the location, checks for and removes the
 * configured base number of items, applies both effects, and then requests the teleport. Each
 * check comes before anything is taken, so a missing world or too few items costs the player
 * nothing. This path uses no delay manager and no cooldown.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.data.HomeLocation;
import com.ixvivex.bukkit.util.MessageUtil;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * GUI for emergency teleport confirmation
 */
public class EmergencyTeleportGUI extends BaseGUI {

    private final TP plugin;
    private final String homeName;
    /**
     * Supplied by the caller and not re-read from storage before the teleport.
     */
    private final HomeLocation homeLocation;

    public EmergencyTeleportGUI(TP plugin, Player player, String homeName, HomeLocation homeLocation) {
        // Six rows give slots 0 to 53. Confirm sits at 49, below the separator row at 36 to 44.
        super(player, "§c🆘 Emergency Teleport", 6);
        this.plugin = plugin;
        this.homeName = homeName;
        this.homeLocation = homeLocation;
    }

    @Override
    protected void setupInventory() {
        // Home info
        ItemStack homeInfoItem = createButton(
                Material.COMPASS,
                "§bTarget: " + homeName,
                "Location: " + homeLocation.getWorldName(),
                "Coordinates: " + homeLocation.getX() + ", " + 
                        homeLocation.getY() + ", " + homeLocation.getZ()
        );

        // Cost info
        int baseItems = plugin.getPluginConfig().getEmergencyBaseItems();
        // Shown here exactly as configured. handleClick maps it to a Material with
        // getMaterialFromString.
        String itemType = plugin.getPluginConfig().getEmergencyItemType();
        ItemStack costInfoItem = createButton(
                Material.DIAMOND,
                "§6Cost Breakdown",
                "Item type: " + itemType,
                "Base cost: " + baseItems,
                "Additional: 0.00148 per second",
                "§cWill apply weakness & slowness effects!"
        );

        // Effects info
        int weaknessDuration = plugin.getPluginConfig().getWeaknessDurationPerMinute();
        // Displayed as ticks and passed unchanged to PotionEffect, whose duration is measured in
        // ticks (20 per second). For example, 1200 ticks lasts 60 seconds.
        int slownessDuration = plugin.getPluginConfig().getSlownessDurationPerMinute();
        ItemStack effectsItem = createButton(
                Material.POTION,
                "§5Effects",
                "Weakness: " + weaknessDuration + " ticks",
                "Slowness: " + slownessDuration + " ticks",
                "These effects help prevent abuse"
        );

        // Place info items
        inventory.setItem(4, homeInfoItem);
        inventory.setItem(13, costInfoItem);
        inventory.setItem(22, effectsItem);

        // Fill bottom row
        for (int i = 36; i < 45; i++) {
            inventory.setItem(i, createSeparator());
        }

        // Cancel/Confirm buttons
        ItemStack confirmItem = createConfirmButton("§aConfirm Emergency TP");
        ItemStack cancelItem = createCancelButton();

        inventory.setItem(40, cancelItem);
        inventory.setItem(49, confirmItem);
    }

    @Override
    public void handleClick(int slot, ItemStack clicked) {
        if (slot == 40) {
            // Cancel
            player.closeInventory();
            MessageUtil.sendInfo(player, "Emergency teleport cancelled");
        } else if (slot == 49) {
            // Confirm
            // Create Bukkit Location from HomeLocation
            Location bukkitLoc = homeLocation.toBukkitLocation();
            
            // Checked before any item is removed, so a location whose world cannot be resolved
            // charges nothing.
            if (bukkitLoc == null) {
                MessageUtil.sendError(player, "Invalid home location (world may not exist)");
                return;
            }
            
            // Check if player has sufficient items
            int baseItems = plugin.getPluginConfig().getEmergencyBaseItems();
            String itemTypeName = plugin.getPluginConfig().getEmergencyItemType();
            
            // Get material type
            Material itemType = getMaterialFromString(itemTypeName);
            // Counted with the same Material that is removed below, so the check and the removal
            // agree.
            int playerHasCount = countItemsInInventory(player, itemType);
            
            // For example, a base cost of 3 against 2 held sends this error and leaves the
            // inventory untouched.
            if (playerHasCount < baseItems) {
                MessageUtil.sendError(player, "You need " + baseItems + "x " + itemTypeName + 
                    " (you have " + playerHasCount + ")");
                return;
            }
            
            // Remove items from player's inventory
            removeItemsFromInventory(player, itemType, baseItems);
            
            // Apply effects
            int weaknessDuration = plugin.getPluginConfig().getWeaknessDurationPerMinute();
            int weaknessAmplifier = plugin.getPluginConfig().getWeaknessAmplifier();
            int slownessDuration = plugin.getPluginConfig().getSlownessDurationPerMinute();
            int slownessAmplifier = plugin.getPluginConfig().getSlownessAmplifier();
            
            // A PotionEffect amplifier of 0 is level I, 1 is level II, and so on.
            player.addPotionEffect(new PotionEffect(
                PotionEffectType.WEAKNESS, 
                weaknessDuration, 
                weaknessAmplifier
            ));
            
            player.addPotionEffect(new PotionEffect(
                PotionEffectType.SLOWNESS, 
                slownessDuration, 
                slownessAmplifier
            ));
            
            // Perform emergency teleport
            player.teleportAsync(bukkitLoc);
            // Sent as soon as the asynchronous teleport is requested. The future returned by
            // teleportAsync is not waited on here.
            MessageUtil.sendSuccess(player, "Emergency teleport to " + homeName + " completed!");
            MessageUtil.sendInfo(player, "Weakness & Slowness effects applied");
            player.closeInventory();
        }
    }
    
    /**
     * Get Material from string name
     */
    private Material getMaterialFromString(String itemType) {
        // Upper-casing makes the configured name case-insensitive, so "gold_ingot" gives
        // GOLD_INGOT. Any name not listed gives DIAMOND, which is then what gets counted and
        // removed.
        return switch (itemType.toUpperCase()) {
            case "DIAMOND" -> Material.DIAMOND;
            case "EMERALD" -> Material.EMERALD;
            case "GOLD_INGOT" -> Material.GOLD_INGOT;
            case "IRON_INGOT" -> Material.IRON_INGOT;
            case "ENDER_PEARL" -> Material.ENDER_PEARL;
            case "AMETHYST_SHARD" -> Material.AMETHYST_SHARD;
            default -> Material.DIAMOND;
        };
    }
    
    /**
     * Sums the stack sizes of every matching item in getContents, skipping empty slots, which are
     * null.
     */
    private int countItemsInInventory(Player player, Material material) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == material) {
                count += item.getAmount();
            }
        }
        return count;
    }
    
    /**
     * Takes from matching stacks in getContents order and stops as soon as the full amount has
     * been taken.
     */
    private void removeItemsFromInventory(Player player, Material material, int amount) {
        int toRemove = amount;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == material) {
                int removeAmount = Math.min(toRemove, item.getAmount());
                item.setAmount(item.getAmount() - removeAmount);
                toRemove -= removeAmount;
                
                if (toRemove <= 0) {
                    break;
                }
            }
        }
    }
}
