/*
 * Builds a four-row chest menu that shows the player's remaining player-teleport cooldown and one
 * button per acceleration recipe, then turns clicks on those buttons into calls to the
 * acceleration manager. setupInventory reads the cooldown, the configured total cooldown and the
 * player's item counts to label each recipe as affordable or not. handleClick walks the same slot
 * sequence to map a clicked slot back to its recipe, then rechecks the cost before spending. Both
 * methods must step through slots identically, or clicks would hit the wrong recipe; after a
 * successful acceleration a fresh menu opens so the labels reflect the new cooldown.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.manager.AccelerationManager;
import com.ixvivex.bukkit.manager.CooldownManager;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * GUI for spending items to accelerate TPA cooldown
 */
public class TpaAccelerationGUI extends BaseGUI {
    private final TP plugin;
    /**
     * Recipe list fetched once at construction; its order decides which slot each recipe occupies
     * in both setupInventory and handleClick.
     */
    private final List<AccelerationManager.AccelerationRecipe> recipes;

    public TpaAccelerationGUI(TP plugin, Player player) {
        super(player, "§b⏱ Accelerate TPA Cooldown", 4);
        this.plugin = plugin;
        this.recipes = plugin.getAccelerationManager().getRecipes();
    }

    @Override
    protected void setupInventory() {
        // Row 0: Separator
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, createSeparator());
        }

        // Show current cooldown timer
        CooldownManager cooldownMgr = plugin.getCooldownManager();
        // Read once here and reused for every recipe label, so all buttons describe the same
        // moment.
        long remainingSeconds = cooldownMgr.getRemainingPlayerTeleportSeconds(player.getUniqueId());

        // Placed after the separator loop so the clock replaces the separator in the middle of the
        // top row.
        inventory.setItem(4, createButton(Material.CLOCK, "§e§lCurrent Cooldown",
            "§7Remaining: §c" + MessageUtil.formatTime(remainingSeconds),
            "",
            "§7Select a recipe below to",
            "§7reduce your cooldown time"
        ));

        // Rows 1-2: Acceleration recipes
        int slot = 10;
        // Configured full cooldown, passed along with the remaining time so the manager can work
        // out the item cost.
        long totalCooldown = plugin.getPluginConfig().getPlayerTeleportCooldownSeconds();

        for (AccelerationManager.AccelerationRecipe recipe : recipes) {
            // Slot 26 is the right edge of row 2, so at most fourteen recipes fit, in slots 10–16
            // and 19–25; any further recipes are not shown.
            if (slot >= 26) break;

            // Skip left/right edges
            if (slot % 9 == 0) slot++;
            // Stepping by two from column 8 skips the right edge of this row and the left edge of
            // the next: after slot 16 the counter reaches 17 and moves on to 19.
            if (slot % 9 == 8) slot += 2;

            // Get material from recipe
            Material material = recipe.getMaterial();

            // Check player's inventory for the item
            int playerHas = countItems(player, material);

            // Calculate how many items needed
            int required = plugin.getAccelerationManager().calculateRequiredItems(
                recipe, remainingSeconds, totalCooldown);

            // Only controls the colour and lore text; handleClick repeats the check before
            // anything is spent.
            boolean canAfford = playerHas >= required;

            // Calculate cooldown reduction
            long reduction = (long) (remainingSeconds * recipe.getReductionPercentage());
            // Both casts drop fractions: with 300 s remaining and a 0.25 rate, reduction is 75 s,
            // the label shows 25% and the new cooldown below is 225 s.
            int percentage = (int)(recipe.getReductionPercentage() * 100);
            // Clamped so a rate above 1 cannot show a negative cooldown.
            long newCooldown = Math.max(0, remainingSeconds - reduction);

            ItemStack item = createButton(
                material,
                (canAfford ? "§a" : "§c") + recipe.getItemName(),
                "§7Reduces by: §e" + percentage + "% §7(§e" + MessageUtil.formatTime(reduction) + "§7)",
                "§7New cooldown: §e" + MessageUtil.formatTime(newCooldown),
                "",
                "§7Cost: §e" + required + "x §7" + recipe.getItemName(),
                "§7You have: " + (canAfford ? "§a" : "§c") + playerHas + "§7/§e" + required,
                "",
                canAfford ? "§aClick to use!" : "§cNot enough items!"
            );

            inventory.setItem(slot, item);
            slot++;
        }

        // Row 3: Back button
        for (int i = 27; i < 36; i++) {
            inventory.setItem(i, createSeparator());
        }

        // Drawn after row 3's separators so it replaces slot 31, the slot handleClick treats as
        // back.
        inventory.setItem(31, createButton(Material.ARROW, "§c← Back", "§7Return to TPA menu"));
    }

    /**
     * Lower-cases the id and accepts both singular and plural spellings; any other id maps to
     * paper.
     */
    private Material getMaterialForRecipe(String recipeId) {
        // Map recipe IDs to materials
        switch (recipeId.toLowerCase()) {
            case "ender_pearl":
            case "ender_pearls":
                return Material.ENDER_PEARL;
            case "gold_ingot":
            case "gold_ingots":
                return Material.GOLD_INGOT;
            case "amethyst_shard":
            case "amethyst":
                return Material.AMETHYST_SHARD;
            case "lapis_lazuli":
            case "lapis":
                return Material.LAPIS_LAZULI;
            case "iron_ingot":
            case "iron_ingots":
                return Material.IRON_INGOT;
            case "emerald":
            case "emeralds":
                return Material.EMERALD;
            case "diamond":
            case "diamonds":
                return Material.DIAMOND;
            default:
                return Material.PAPER; // Fallback
        }
    }

    /**
     * Sums the stack sizes of every entry of the given material in the array returned by
     * getContents, skipping null entries for empty slots.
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

    /**
     * Takes up to amount items from matching stacks in slot order, lowering each stack's size; if
     * the inventory holds fewer, it empties what it finds and stops with the rest untaken.
     */
    private void removeItems(Player player, Material material, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.getInventory().getSize() && remaining > 0; i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && item.getType() == material) {
                int take = Math.min(remaining, item.getAmount());
                item.setAmount(item.getAmount() - take);
                remaining -= take;
            }
        }
    }

    @Override
    public void handleClick(int slot, ItemStack clicked) {
        // Checked first because slot 31 lies outside the recipe range handled below.
        if (slot == 31) {
            // Back button
            new EnhancedTpaMenuGUI(plugin, player).open();
            return;
        }

        // Check if clicked on a recipe
        if (slot >= 9 && slot < 27) {
            int col = slot % 9;
            // The edge columns of rows 1 and 2 hold no recipe.
            if (col == 0 || col == 8) return; // Edges

            // Determine which recipe was clicked
            int checkSlot = 10;

            // Mirrors setupInventory's slot stepping so the n-th recipe is matched to the same
            // slot it was drawn in.
            for (AccelerationManager.AccelerationRecipe recipe : recipes) {
                if (checkSlot >= 26) break;
                if (checkSlot % 9 == 0) checkSlot++;
                if (checkSlot % 9 == 8) checkSlot += 2;

                if (checkSlot == slot) {
                    // Found the recipe - attempt to use it
                    Material material = recipe.getMaterial();
                    int playerHas = countItems(player, material);

                    // Cooldown and item counts are re-read at click time because the menu's labels
                    // may be out of date.
                    long remainingSeconds = plugin.getCooldownManager().getRemainingPlayerTeleportSeconds(player.getUniqueId());
                    long totalCooldown = plugin.getPluginConfig().getPlayerTeleportCooldownSeconds();
                    int required = plugin.getAccelerationManager().calculateRequiredItems(recipe, remainingSeconds, totalCooldown);

                    // The manager is asked to accelerate, by recipe id, only when the freshly
                    // counted items cover the cost; its result decides which message is sent.
                    if (playerHas >= required) {
                        // Use the recipe
                        AccelerationManager.AccelerationResult result =
                            plugin.getAccelerationManager().acceleratePlayerTeleport(player, recipe.getId());

                        // On success a new menu instance replaces this one so the clock and costs
                        // show the reduced cooldown.
                        if (result.isSuccess()) {
                            MessageUtil.sendSuccess(player, result.getMessage());
                            // Refresh GUI
                            new TpaAccelerationGUI(plugin, player).open();
                        } else {
                            MessageUtil.sendError(player, result.getMessage());
                        }
                    } else {
                        MessageUtil.sendError(player, "Not enough items! Need " + required + "x " + recipe.getItemName());
                    }
                    // Returns at the matching slot whether or not the use succeeded, so later
                    // recipes are not examined.
                    return;
                }
                checkSlot++;
            }
        }
    }
}
