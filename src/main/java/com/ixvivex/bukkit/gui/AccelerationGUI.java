/*
 * Builds a chest menu where a player picks an item recipe and spends those items to shorten the
 * cooldown of one named home. The constructor snapshots the configured recipe map and fixes its
 * key order in recipeNames, which both setupInventory and handleClick use to map slots 9-35 to
 * recipes, so the two must stay in step. A click on a recipe stores it in selectedRecipe and
 * refreshes the confirm button. A confirm click then recounts the matching items, asks the
 * cooldown manager for a live cooldown, and only then removes the items and reduces the cooldown.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Six-row menu of 54 slots. Recipes take slots 9-35 in the order of recipeNames, so at most 27
 * recipes are shown and any beyond that are left out. The confirm button is at 49.
 */
public class AccelerationGUI extends BaseGUI {

    private final TP plugin;
    /**
     * Recipe name mapped to the number of items it consumes, as returned by the plugin config.
     */
    private final Map<String, Integer> recipes;
    /**
     * Fixed copy of the recipe keys; the recipe at index i is displayed in slot 9 + i and selected
     * by a click there.
     */
    private final List<String> recipeNames;
    private final String homeToAccelerate;
    /**
     * Null until a recipe slot is clicked; confirm refuses to proceed while it is null or empty.
     */
    private String selectedRecipe;

    public AccelerationGUI(TP plugin, Player player, String homeToAccelerate) {
        super(player, "§6⚡ Acceleration Recipes", 6);
        this.plugin = plugin;
        this.homeToAccelerate = homeToAccelerate;
        this.recipes = plugin.getPluginConfig().getAccelerationRecipes();
        this.recipeNames = new ArrayList<>(recipes.keySet());
    }

    @Override
    protected void setupInventory() {
        // Show home info
        ItemStack homeInfoItem = createButton(Material.NAME_TAG,
            "§bAccelerating: " + homeToAccelerate,
            "Select recipe to consume");
        inventory.setItem(4, homeInfoItem);

        // Display recipes
        int slot = 9; // Start on second row
        for (String recipeName : recipeNames) {
            if (slot >= 36) break; // Recipes fill slots 9-35

            int requiredCount = recipes.get(recipeName);
            // The icon comes from the same name lookup later used to count and remove items, so
            // what is shown is what gets consumed.
            ItemStack recipeItem = createButton(getMaterialForRecipe(recipeName),
                recipeName,
                "Required: " + requiredCount + "x",
                "Reduces cooldown by configured minutes",
                "Click to select");

            inventory.setItem(slot, recipeItem);
            slot++;
        }

        // Row 5: separators and back button
        for (int i = 36; i < 45; i++) {
            inventory.setItem(i, createSeparator());
        }

        // Confirm button (no recipe selected yet)
        ItemStack confirmItem = createButton(Material.LIME_CONCRETE, "§aConfirm",
            "§7(Select recipe first)");
        // The back button is placed after the separator loop, so it replaces the separator already
        // at slot 40.
        ItemStack backItem = createBackButton();
        inventory.setItem(40, backItem);
        inventory.setItem(49, confirmItem);
    }

    @Override
    public void handleClick(int slot, ItemStack clicked) {
        if (slot == 40) { // Back button
            player.closeInventory();
            return;
        }

        if (slot == 49) { // Confirm button
            if (selectedRecipe == null || selectedRecipe.isEmpty()) {
                MessageUtil.sendError(player, "Please select a recipe first");
                return;
            }

            // Check if player has required items
            int requiredCount = recipes.get(selectedRecipe);
            Material recipeMaterial = getMaterialForRecipe(selectedRecipe);
            // Sums amounts across every stack of the material, e.g. stacks of 2 and 5 count as 7.
            int hasCount = countItemsInInventory(player, recipeMaterial);

            if (hasCount < requiredCount) {
                MessageUtil.sendError(player, "You need " + requiredCount + "x " + selectedRecipe + " (you have " + hasCount + ")");
                return;
            }

            // Items are taken, and the cooldown reduced by the configured minutes, only when there
            // is a cooldown to reduce
            long remainingSeconds = plugin.getCooldownManager().getRemainingSeconds(player.getUniqueId(), homeToAccelerate);
            // The item check above always runs, but items are only spent here, so a player without
            // a cooldown keeps their items and just gets an error.
            if (remainingSeconds > 0) {
                int toRemove = requiredCount;
                // Takes from each matching stack in turn until the requirement is met; with 3
                // required and stacks of 2 and 5, the first stack drops to 0 leaving 1 to take,
                // and the second goes from 5 to 4.
                for (ItemStack item : player.getInventory().getContents()) {
                    if (item != null && item.getType() == recipeMaterial) {
                        int removeAmount = Math.min(toRemove, item.getAmount());
                        item.setAmount(item.getAmount() - removeAmount);
                        toRemove -= removeAmount;
                        if (toRemove <= 0) break;
                    }
                }

                // Get the configured reduction time in minutes
                int reductionMinutes = plugin.getPluginConfig().getAccelerationReductionMinutes();
                // The 60L literal makes the multiplication long, e.g. 15 minutes becomes 900
                // seconds.
                long reductionSeconds = reductionMinutes * 60L;
                plugin.getCooldownManager().reduceCooldown(player.getUniqueId(), homeToAccelerate, reductionSeconds);
                MessageUtil.sendSuccess(player, "Cooldown reduced by " + reductionMinutes + " minutes!");
            } else {
                MessageUtil.sendError(player, "No active cooldown for this home");
            }

            // The menu closes after every confirm that gets past the item check, whether or not a
            // cooldown was reduced.
            player.closeInventory();
            return;
        }

        // Recipe selection
        if (slot >= 9 && slot < 36) {
            // Slot 12, for example, maps to index 3; slots past the end of the recipe list are
            // ignored.
            int recipeIndex = slot - 9;
            if (recipeIndex < recipeNames.size()) {
                selectedRecipe = recipeNames.get(recipeIndex);

                // Update confirm button to show selected recipe
                int requiredCount = recipes.get(selectedRecipe);
                // The have count is a snapshot taken at selection time; confirm recounts before
                // spending anything.
                int hasCount = countItemsInInventory(player, getMaterialForRecipe(selectedRecipe));

                ItemStack confirmItem = createButton(Material.LIME_CONCRETE, "§aConfirm",
                    "Recipe: " + selectedRecipe,
                    "Need: " + requiredCount + "x (Have: " + hasCount + "x)");
                inventory.setItem(49, confirmItem);

                MessageUtil.sendInfo(player, "Selected recipe: " + selectedRecipe);
            }
        }
    }

    private Material getMaterialForRecipe(String recipe) {
        // Matches case-insensitively against a few singular, plural, underscore and hyphen
        // spellings; any other name falls back to PAPER, so such a recipe both displays and
        // consumes paper.
        return switch (recipe.toLowerCase()) {
            case "ender_pearl", "ender-pearls", "ender_pearls" -> Material.ENDER_PEARL;
            case "diamond", "diamonds" -> Material.DIAMOND;
            case "emerald", "emeralds" -> Material.EMERALD;
            case "gold_ingot", "gold-ingots", "gold_ingots" -> Material.GOLD_INGOT;
            case "iron_ingot", "iron-ingots", "iron_ingots" -> Material.IRON_INGOT;
            case "lapis", "lapis-lazuli", "lapis_lazuli" -> Material.LAPIS_LAZULI;
            case "amethyst", "amethyst-shards", "amethyst_shard", "amethyst_shards" -> Material.AMETHYST_SHARD;
            default -> Material.PAPER; // Fallback for unknown recipes
        };
    }

    private int countItemsInInventory(Player player, Material material) {
        int count = 0;
        // Empty inventory slots come back as null and are skipped.
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == material) {
                count += item.getAmount();
            }
        }
        return count;
    }
}
