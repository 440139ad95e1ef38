/*
 * Builds a four-row chest menu that lets a player spend inventory items to shorten the remaining
 * cooldown of one named home. On setup it reads the remaining seconds from the cooldown manager
 * and the configured default cooldown. It then places one button per acceleration recipe, showing
 * the percentage cut, the resulting cooldown, and how many items the player holds against how many
 * the acceleration manager requires. Clicks are matched to recipes by replaying the same slot walk
 * used to place them, so setupInventory and handleClick must keep identical slot rules. A
 * successful acceleration opens a fresh instance so every figure is recomputed.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.manager.AccelerationManager;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Home acceleration GUI - reduce cooldown using items
 * Shows acceleration recipes to speed up cooldown
 */
public class HomeAccelerationGUI extends BaseGUI {
    
    private final TP plugin;
    private final String homeName;
    /**
     * Fetched once at construction; setupInventory and handleClick both walk this list in the same
     * order, which is what lets a clicked slot be matched to the recipe drawn there.
     */
    private final List<AccelerationManager.AccelerationRecipe> recipes;
    
    public HomeAccelerationGUI(TP plugin, Player player, String homeName) {
        super(player, "§b⏱ Accelerate: " + homeName, 4);
        this.plugin = plugin;
        this.homeName = homeName;
        this.recipes = plugin.getAccelerationManager().getRecipes();
    }
    
    @Override
    protected void setupInventory() {
        // Top row - decorative border
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, createSeparator());
        }
        
        // Cooldown info
        UUID uuid = player.getUniqueId();
        // Snapshot taken when the menu is drawn; it feeds both the required item count and the
        // displayed reduction on every recipe button.
        long remainingSeconds = plugin.getCooldownManager().getRemainingSeconds(uuid, homeName);
        
        ItemStack cooldownInfo = createButton(
            Material.CLOCK,
            "§e§lCooldown: " + homeName,
            "§7Remaining: §c" + MessageUtil.formatTime(remainingSeconds),
            "",
            "§7Select a recipe below to",
            "§7reduce your cooldown time"
        );
        inventory.setItem(4, cooldownInfo);
        
        // Acceleration recipes
        int slot = 10;
        
        // Use total cooldown from config
        long totalCooldown = plugin.getPluginConfig().getDefaultCooldownSeconds();
        
        // Slot walk: the first recipe goes to 10 and slots 10 to 16 fill the second row. At 17 the
        // edge rule adds 2 to reach 19, then 19 to 25 are used, and reaching 26 stops the loop. At
        // most 14 recipes are drawn, and any further ones are neither shown nor clickable.
        for (AccelerationManager.AccelerationRecipe recipe : recipes) {
            if (slot >= 26) break;  // Don't overflow into bottom row
            
            // Skip edge slots
            if (slot % 9 == 0) slot++;
            if (slot % 9 == 8) slot += 2;
            
            Material material = recipe.getMaterial();
            int playerHas = countItems(player, material);
            // The item cost depends on both the remaining time and the configured total cooldown;
            // the formula belongs to AccelerationManager.
            int required = plugin.getAccelerationManager().calculateRequiredItems(recipe, remainingSeconds, totalCooldown);
            // canAfford only picks colours and the last lore line; the button is placed and
            // clickable either way, and handleClick checks the count again.
            boolean canAfford = playerHas >= required;
            
            // Calculate reduction
            long reduction = (long)(remainingSeconds * recipe.getReductionPercentage());
            // The reduction is a share of the remaining time, truncated by the long cast. For
            // example, 600 seconds at 0.25 gives 150, so the new cooldown shown is 450; Math.max
            // keeps the shown value at 0 if a share above 1 would make it negative.
            long newCooldown = Math.max(0, remainingSeconds - reduction);
            
            // Also truncated for display, so a share of 0.333 is shown as 33%.
            int percentage = (int)(recipe.getReductionPercentage() * 100);
            
            ItemStack item = createButton(
                material,
                (canAfford ? "§a" : "§c") + recipe.getItemName(),
                "§7Reduces by: §e" + percentage + "% §7(§e" + MessageUtil.formatTime(reduction) + "§7)",
                "§7New cooldown: §e" + MessageUtil.formatTime(newCooldown),
                "",
                "§7You have: " + (canAfford ? "§a" : "§c") + playerHas + "§7/§e" + required,
                "",
                canAfford ? "§aClick to use!" : "§cNot enough items!"
            );
            
            inventory.setItem(slot, item);
            
            slot++;
        }
        
        // Bottom row - navigation
        for (int i = 27; i < 36; i++) {
            inventory.setItem(i, createSeparator());
        }
        
        ItemStack back = createButton(
            Material.ARROW,
            "§c← Back",
            "§7Return to home menu"
        );
        inventory.setItem(31, back);
    }
    
    /**
     * Get the appropriate Material for a given recipe ID
     * 
     * @param recipeId The recipe ID (e.g., "ender_pearl")
     * @return The corresponding Minecraft Material
     */
    private Material getMaterialForRecipe(String recipeId) {
        return switch (recipeId.toLowerCase()) {
            case "ender_pearl", "ender_pearls" -> Material.ENDER_PEARL;
            case "gold_ingot", "gold_ingots" -> Material.GOLD_INGOT;
            case "amethyst_shard", "amethyst" -> Material.AMETHYST_SHARD;
            case "lapis_lazuli", "lapis" -> Material.LAPIS_LAZULI;
            case "iron_ingot", "iron_ingots" -> Material.IRON_INGOT;
            case "emerald", "emeralds" -> Material.EMERALD;
            case "diamond", "diamonds" -> Material.DIAMOND;
            default -> Material.PAPER;  // Fallback for unknown items
        };
    }
    
    /**
     * Adds up stack sizes of the given material across the player's inventory contents, skipping
     * null entries for empty slots. For example, stacks of 16, 16 and 5 ender pearls give 37.
     */
    private int countItems(Player player, Material material) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == material) {
                count += item.getAmount();
            }
        }
        return count;
    }
    
    @Override
    public void handleClick(int slot, ItemStack clicked) {
        // Checked before the recipe range; 31 sits in the bottom navigation row, outside slots 9
        // to 26.
        if (slot == 31) {
            // Back
            new EnhancedHomeMenuGUI(plugin, player).open();
            return;
        }
        
        // Check if clicked an acceleration recipe
        if (slot >= 9 && slot < 27) {
            int col = slot % 9;
            // Edge columns never hold a recipe, so clicks on 9, 17, 18 and 26 return without
            // effect.
            if (col == 0 || col == 8) return;  // Edge slots
            
            // Mirrors the placement walk in setupInventory step for step; if the two ever differ,
            // a click would resolve to the wrong recipe or to none.
            int checkSlot = 10;
            for (AccelerationManager.AccelerationRecipe recipe : recipes) {
                if (checkSlot >= 26) break;
                
                if (checkSlot % 9 == 0) checkSlot++;
                if (checkSlot % 9 == 8) checkSlot += 2;
                
                if (checkSlot == slot) {
                    UUID uuid = player.getUniqueId();
                    
                    // Calculate required items to show in error message
                    long remainingSeconds = plugin.getCooldownManager().getRemainingSeconds(uuid, homeName);
                    long totalCooldown = plugin.getPluginConfig().getDefaultCooldownSeconds();
                    // Recomputed at click time rather than read from the drawn button, because the
                    // cooldown has kept running since the menu was rendered.
                    int required = plugin.getAccelerationManager().calculateRequiredItems(recipe, remainingSeconds, totalCooldown);
                    
                    // Check if player has enough items (for UI feedback)
                    Material material = recipe.getMaterial();
                    int playerHas = countItems(player, material);
                    
                    // This pre-check gives an immediate error that names the required count.
                    // accelerateHome receives only the recipe id, and its own result message is
                    // reported whether it succeeds or fails.
                    if (playerHas >= required) {
                        AccelerationManager.AccelerationResult result = 
                            plugin.getAccelerationManager().accelerateHome(player, homeName, recipe.getId());
                        
                        // On success a new menu for the same home replaces this one so remaining
                        // time and counts are redrawn; on failure the current menu stays open
                        // unchanged.
                        if (result.isSuccess()) {
                            MessageUtil.sendSuccess(player, result.getMessage());
                            // Refresh GUI
                            new HomeAccelerationGUI(plugin, player, homeName).open();
                        } else {
                            MessageUtil.sendError(player, result.getMessage());
                        }
                    } else {
                        MessageUtil.sendError(player, "Not enough items! Need " + required + " " + recipe.getItemName());
                    }
                    return;
                }
                
                checkSlot++;
            }
        }
    }
}
