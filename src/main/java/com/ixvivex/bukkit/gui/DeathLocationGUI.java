/*
 * Builds a five-row menu that shows the player's last recorded death point and its teleport
 * cooldown, offers item-based ways to shorten that cooldown, and acts on clicks. setupInventory
 * reads the location and cooldown from the death location manager once and lays out fixed slots: 4
 * info, 20 teleport, 22 progress, 24 clear, 27 to 34 acceleration and 40 main menu. handleClick
 * reads that state again on each click instead of relying on what was drawn, so the slot numbers
 * in both methods must stay in step. A teleport goes through the teleport delay manager, and the
 * cooldown starts only after the asynchronous teleport reports success. Spending items opens a new
 * instance of this menu so the display shows the reduced cooldown.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.data.HomeLocation;
import com.ixvivex.bukkit.manager.AccelerationManager;
import com.ixvivex.bukkit.manager.DeathLocationManager;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * GUI for managing death location
 */
public class DeathLocationGUI extends BaseGUI {

    private final TP plugin;
    private final DeathLocationManager deathMgr;
    /**
     * Captured once at construction. handleClick finds a recipe by its position in this list (slot
     * minus 28), so its order must match the order in which setupInventory drew the recipes.
     */
    private final List<AccelerationManager.AccelerationRecipe> recipes;

    public DeathLocationGUI(TP plugin, Player player) {
        // Five rows give 45 slots, numbered 0 to 44.
        super(player, "§c☠ Death Location", 5);
        this.plugin = plugin;
        this.deathMgr = plugin.getDeathLocationManager();
        this.recipes = plugin.getAccelerationManager().getRecipes();
    }

    @Override
    protected void setupInventory() {
        // Top row separator
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, createSeparator());
        }

        // These three values are read once, so every button drawn below reflects the same moment
        // in time.
        HomeLocation deathLoc = deathMgr.getDeathLocation(player.getUniqueId());
        boolean onCooldown = deathMgr.isOnCooldown(player.getUniqueId());
        long remainingSeconds = deathMgr.getRemainingCooldownSeconds(player.getUniqueId());

        // Death location info
        if (deathLoc != null) {
            inventory.setItem(4, createButton(
                    Material.SKELETON_SKULL,
                    "§c§lLast Death Location",
                    "§7World: §e" + deathLoc.getWorldName(),
                    "§7Location: §e" + String.format("%.0f, %.0f, %.0f", 
                            deathLoc.getX(), deathLoc.getY(), deathLoc.getZ()),
                    "",
                    onCooldown ? "§cCooldown: " + MessageUtil.formatTime(remainingSeconds) : "§aReady to teleport"
            ));
        } else {
            inventory.setItem(4, createButton(
                    Material.BARRIER,
                    "§c§lNo Death Location",
                    "§7You haven't died yet!"
            ));
        }

        // Teleport button
        if (deathLoc != null) {
            if (onCooldown) {
                inventory.setItem(20, createButton(
                        Material.GRAY_DYE,
                        "§c⊘ On Cooldown",
                        "§cWait " + MessageUtil.formatTime(remainingSeconds),
                        "",
                        "§7Use acceleration below",
                        "§7to reduce cooldown"
                ));
            } else {
                inventory.setItem(20, createButton(
                        Material.ENDER_PEARL,
                        "§a▶ Teleport to Death Point",
                        "§7Return to where you died",
                        "",
                        "§eClick to teleport"
                ));
            }

            // Cooldown status
            if (onCooldown) {
                long totalCooldown = plugin.getPluginConfig().getDeathTeleportCooldownSeconds();
                // Share of the cooldown already elapsed, in tenths and truncated. For example, a
                // total of 600 with 450 remaining gives (1 - 0.75) * 10 = 2.5, so 2 cells are
                // filled. If remaining exceeds the total, progress is negative and no cell is
                // filled.
                int progress = (int) ((1.0 - (double) remainingSeconds / totalCooldown) * 10);
                
                StringBuilder bar = new StringBuilder("§8[");
                for (int i = 0; i < 10; i++) {
                    bar.append(i < progress ? "§a█" : "§7█");
                }
                bar.append("§8]");

                inventory.setItem(22, createButton(
                        Material.CLOCK,
                        "§e⏱ Cooldown Progress",
                        bar.toString(),
                        "",
                        "§7Remaining: §c" + MessageUtil.formatTime(remainingSeconds)
                ));
            } else {
                inventory.setItem(22, createButton(
                        Material.LIME_DYE,
                        "§a✓ Ready",
                        "§aNo cooldown active"
                ));
            }

            // Clear death location
            inventory.setItem(24, createButton(
                    Material.LAVA_BUCKET,
                    "§c✖ Clear Location",
                    "§7Remove your death point",
                    "§7(Cannot be undone)",
                    "",
                    "§eClick to clear"
            ));
        }

        // Acceleration options (only if on cooldown)
        if (onCooldown && deathLoc != null) {
            inventory.setItem(27, createButton(
                    Material.GOLD_INGOT,
                    "§b§l⏱ Acceleration Options",
                    "§7Use items to reduce cooldown"
            ));

            // Add acceleration recipes
            int slot = 28;
            long totalCooldown = plugin.getPluginConfig().getDeathTeleportCooldownSeconds();
            
            for (AccelerationManager.AccelerationRecipe recipe : recipes) {
                // The header is at 27 and slot 35 starts the bottom row, so at most seven recipes
                // are shown, in slots 28 to 34. Any further recipes are not drawn.
                if (slot >= 35) break;
                
                Material material = recipe.getMaterial();
                int playerHas = countItems(player, material);
                int required = plugin.getAccelerationManager().calculateRequiredItems(
                        recipe, remainingSeconds, totalCooldown);
                
                // This is only a preview for the label. handleClick recomputes the required amount
                // from the cooldown at the moment of the click.
                boolean canAfford = playerHas >= required;
                
                // Calculate what the cooldown would be after using this recipe
                long reduction = (long)(remainingSeconds * recipe.getReductionPercentage());
                long newCooldown = Math.max(0, remainingSeconds - reduction);
                
                // A fraction of 0.25 is shown as 25. Any fractional part of a percent is dropped.
                int percentage = (int)(recipe.getReductionPercentage() * 100);
                
                inventory.setItem(slot, createButton(
                        material,
                        (canAfford ? "§a" : "§c") + recipe.getItemName(),
                        "§7Reduces by: §e" + percentage + "% §7(§e" + MessageUtil.formatTime(reduction) + "§7)",
                        "§7New cooldown: §e" + MessageUtil.formatTime(newCooldown),
                        "",
                        "§7You have: " + (canAfford ? "§a" : "§c") + playerHas + 
                        "§7/§e" + required,
                        canAfford ? "§aClick to use!" : "§cNot enough!"
                ));
                slot++;
            }
        }

        // Bottom row separator
        for (int i = 36; i < 45; i++) {
            // The separator row is laid down before the main menu button, so slot 40 ends up
            // holding the button rather than a separator.
            inventory.setItem(i, createSeparator());
        }

        // Main menu button
        inventory.setItem(40, createButton(
                Material.NETHER_STAR,
                "§6⌂ Main Menu",
                "§7Return to main menu"
        ));
    }

    /**
     * Maps a recipe id to an item type, ignoring case and accepting singular and plural aliases.
     * For example, "Lapis" gives LAPIS_LAZULI. Any id not listed gives PAPER.
     */
    private Material getMaterialForRecipe(String recipeId) {
        // Map recipe ID to Material type
        return switch (recipeId.toLowerCase()) {
            case "ender_pearl", "ender_pearls" -> Material.ENDER_PEARL;
            case "gold_ingot", "gold_ingots" -> Material.GOLD_INGOT;
            case "amethyst_shard", "amethyst" -> Material.AMETHYST_SHARD;
            case "lapis_lazuli", "lapis" -> Material.LAPIS_LAZULI;
            case "iron_ingot", "iron_ingots" -> Material.IRON_INGOT;
            case "emerald", "emeralds" -> Material.EMERALD;
            case "diamond", "diamonds" -> Material.DIAMOND;
            default -> Material.PAPER; // Fallback
        };
    }

    /**
     * Sums the stack sizes of every matching item in getContents. Empty slots are null and are
     * skipped.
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
        // The state is read again here rather than reused from setupInventory, because the
        // cooldown may have run out or the location may have changed since the menu was drawn.
        HomeLocation deathLoc = deathMgr.getDeathLocation(player.getUniqueId());
        boolean onCooldown = deathMgr.isOnCooldown(player.getUniqueId());

        // Main menu
        if (slot == 40) {
            // Slot 40 works even when there is no death location, so this check comes before the
            // null check below.
            new MainMenuGUI(plugin, player).open();
            return;
        }

        // With no location, setupInventory draws no action buttons, so every other slot is
        // ignored.
        if (deathLoc == null) return;

        // Teleport to death location
        if (slot == 20 && !onCooldown) {
            handleTeleport(deathLoc);
        }
        // Clear death location
        else if (slot == 24) {
            // Clearing removes the data that every other button depends on, so the player is sent
            // back to the main menu instead of staying in this one.
            deathMgr.clearDeathLocation(player.getUniqueId());
            MessageUtil.sendSuccess(player, "Death location cleared!");
            new MainMenuGUI(plugin, player).open();
        }
        // Use acceleration
        else if (slot >= 28 && slot < 35 && onCooldown) {
            int recipeIndex = slot - 28;
            // Skips clicks on acceleration slots that have no recipe drawn in them.
            if (recipeIndex < recipes.size()) {
                AccelerationManager.AccelerationRecipe recipe = recipes.get(recipeIndex);
                
                // The cost is recomputed from the cooldown at click time, so it can differ from
                // the "You have" figure shown when the menu was drawn.
                long remainingSeconds = deathMgr.getRemainingCooldownSeconds(player.getUniqueId());
                long totalCooldown = plugin.getPluginConfig().getDeathTeleportCooldownSeconds();
                int required = plugin.getAccelerationManager().calculateRequiredItems(
                        recipe, remainingSeconds, totalCooldown);
                
                Material material = recipe.getMaterial();
                int playerHas = countItems(player, material);
                
                if (playerHas >= required) {
                    // Remove items and reduce cooldown
                    removeItems(player, material, required);
                    
                    // The amount reported is measured from the manager before and after the
                    // change, so the message shows the reduction that actually happened, not the
                    // preview figure.
                    long beforeSeconds = remainingSeconds;
                    deathMgr.accelerateCooldownByPercentage(player.getUniqueId(), 
                            recipe.getReductionPercentage());
                    
                    long afterSeconds = deathMgr.getRemainingCooldownSeconds(player.getUniqueId());
                    long reduced = beforeSeconds - afterSeconds;
                    
                    MessageUtil.sendSuccess(player, "Cooldown reduced by " + 
                            MessageUtil.formatTime(reduced) + "!");
                    
                    // Refresh GUI
                    new DeathLocationGUI(plugin, player).open();
                } else {
                    MessageUtil.sendError(player, "Not enough items!");
                }
            }
        }
    }

    private void handleTeleport(HomeLocation deathLoc) {
        // Refuses to queue a second delayed teleport while one is already pending.
        if (plugin.getTeleportDelayManager().hasActiveTeleport(player.getUniqueId())) {
            MessageUtil.sendError(player, "You already have a teleport in progress!");
            return;
        }

        player.closeInventory();

        // The callback runs once the delay finishes. The location is resolved only then, so a
        // world that is missing at that moment is reported here.
        plugin.getTeleportDelayManager().startTeleport(player, "death-location", () -> {
            Location bukkitLoc = deathLoc.toBukkitLocation();
            if (bukkitLoc == null) {
                MessageUtil.sendError(player, "Invalid death location (world may not exist)");
                return;
            }

            player.teleportAsync(bukkitLoc).thenAccept(teleported -> {
                // A failed teleport sends no message and starts no cooldown.
                if (!teleported) {
                    return;
                }
                MessageUtil.sendSuccess(player, "Teleported to your death location!");
                
                // Start cooldown after successful teleport
                deathMgr.startCooldown(player.getUniqueId());
            });
        });
    }

    /**
     * Walks the slots by index, taking from each matching stack until the requested amount has
     * been taken or the slots run out.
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
}
