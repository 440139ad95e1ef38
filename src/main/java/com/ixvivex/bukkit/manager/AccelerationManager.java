package com.ixvivex.bukkit.manager;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Manages the acceleration system for reducing cooldowns by consuming items
 *
 */
public class AccelerationManager {

    /**
     * Recipes are filled only by the constructor; if acceleration is disabled at that moment, this
     * list stays empty and every recipe lookup returns null until a new manager is built.
     */
    private final TP plugin;
    private final List<AccelerationRecipe> recipes;

    /**
     * Represents an acceleration recipe
     */
    public static class AccelerationRecipe {
        private final String id;
        private final String itemName;
        private final Material material;
        /**
         * Item count charged when the whole configured cooldown is still remaining;
         * calculateRequiredItems scales it down from here.
         */
        private final int baseItemCount;
        /**
         * Stored as a fraction, so 0.5 means half of the remaining time is removed.
         */
        private final double reductionPercentage;

        public AccelerationRecipe(String id, String itemName, Material material,
                                  int baseItemCount, double reductionPercentage) {
            this.id = id;
            this.itemName = itemName;
            this.material = material;
            this.baseItemCount = baseItemCount;
            this.reductionPercentage = reductionPercentage;
        }

        public String getId() { return id; }
        public String getItemName() { return itemName; }
        public Material getMaterial() { return material; }
        public int getBaseItemCount() { return baseItemCount; }
        public double getReductionPercentage() { return reductionPercentage; }

        public String getDescription() {
            // Fraction to whole percent, truncated: 0.5 gives 50.
            int percentage = (int)(reductionPercentage * 100);
            return "§e" + itemName + " §7(base: " + baseItemCount + ", reduces " + percentage + "%)";
        }
    }

    /**
     * Represents the result of an acceleration operation
     */
    public static class AccelerationResult {
        private final boolean success;
        private final String message;
        private final long secondsReduced;

        public AccelerationResult(boolean success, String message, long secondsReduced) {
            this.success = success;
            this.message = message;
            this.secondsReduced = secondsReduced;
        }

        public boolean isSuccess() { return success; }
        public String getMessage() { return message; }
        public long getSecondsReduced() { return secondsReduced; }
    }

    /**
     * Constructs a new AccelerationManager
     *
     * @param plugin The main plugin instance
     */
    public AccelerationManager(TP plugin) {
        this.plugin = plugin;
        this.recipes = new ArrayList<>();
        loadDefaultRecipes();
    }

    /**
     * Loads default acceleration recipes
     */
    private void loadDefaultRecipes() {
        // When disabled, no recipes are added at all, including the defaults.
        if (!plugin.getPluginConfig().isEnableAcceleration()) {
            plugin.getLogger().info("Acceleration system is disabled");
            return;
        }

        // Load recipes from config
        Map<String, Integer> recipesConfig = plugin.getPluginConfig().getAccelerationRecipes();

        // An empty config section falls back to three built-in recipes, each removing 50%.
        if (recipesConfig.isEmpty()) {
            // Default recipes
            addRecipe("ender_pearl", "Ender Pearl", Material.ENDER_PEARL, 8, 0.5);
            addRecipe("gold_ingot", "Gold Ingot", Material.GOLD_INGOT, 20, 0.5);
            addRecipe("amethyst_shard", "Amethyst Shard", Material.AMETHYST_SHARD, 16, 0.5);
        } else {
            // Load from config
            for (Map.Entry<String, Integer> entry : recipesConfig.entrySet()) {
                // The config key is used three ways: as the recipe id unchanged, underscores
                // turned to spaces for display ("gold_ingot" shows as "gold ingot"), and
                // upper-cased as the Material enum name.
                String itemName = entry.getKey().replace("_", " ");
                int count = entry.getValue();

                try {
                    // A key that matches no Material constant makes valueOf throw, and that entry
                    // is logged and skipped rather than aborting the load.
                    Material material = Material.valueOf(entry.getKey().toUpperCase());
                    // Config recipes always get a fixed 0.5 reduction; only the base count comes
                    // from the config value.
                    addRecipe(entry.getKey(), itemName, material, count, 0.5);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Unknown material in acceleration config: " + entry.getKey());
                }
            }
        }

        plugin.getLogger().info("Loaded " + recipes.size() + " acceleration recipes");
    }

    /**
     * Adds a recipe to the manager
     *
     * @param id Recipe ID
     * @param itemName Display name
     * @param material Minecraft material
     * @param baseCount Base item count for 100% cooldown
     * @param percentage Reduction percentage per operation
     */
    public void addRecipe(String id, String itemName, Material material, int baseCount, double percentage) {
        // Ids are not checked for duplicates; getRecipe returns the first one added.
        recipes.add(new AccelerationRecipe(id, itemName, material, baseCount, percentage));
    }

    /**
     * Calculates the required item count based on remaining cooldown
     *
     * @param recipe The acceleration recipe
     * @param remainingSeconds Remaining cooldown in seconds
     * @param totalCooldownSeconds Total cooldown duration for this operation type
     * @return Required item count
     */
    public int calculateRequiredItems(AccelerationRecipe recipe, long remainingSeconds, long totalCooldownSeconds) {
        // Ratio of remaining to full configured cooldown. If the configured length was lowered
        // after the cooldown started, the ratio can exceed 1 and the charge exceeds the base
        // count.
        double ratio = (double) remainingSeconds / totalCooldownSeconds;
        // Rounded up so any partial share costs a whole item: base 8, 90 s left of 300 s gives 8 *
        // 0.3 = 2.4, charged as 3.
        int required = (int) Math.ceil(recipe.getBaseItemCount() * ratio);
        return Math.max(1, required); // At least 1 item
    }

    /**
     * Gets a recipe by ID
     *
     * @param id Recipe ID
     * @return AccelerationRecipe or null
     */
    public AccelerationRecipe getRecipe(String id) {
        // Case-insensitive match on the id; returns null when nothing matches.
        return recipes.stream()
                .filter(r -> r.getId().equalsIgnoreCase(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * Gets all available recipes
     *
     * @return List of recipes
     */
    public List<AccelerationRecipe> getRecipes() {
        // Returns a copy so callers cannot add to or remove from the manager's list.
        return new ArrayList<>(recipes);
    }

    /**
     * Gets the ids of all recipes, in list order, for tab completion
     *
     * @return List of recipe IDs
     */
    public List<String> getRecipeIds() {
        return recipes.stream().map(AccelerationRecipe::getId).collect(Collectors.toList());
    }

    /**
     * Accelerates home teleport cooldown by consuming items
     *
     * @param player The player
     * @param homeName The home name
     * @param recipeId The recipe ID
     * @return AccelerationResult
     */
    public AccelerationResult accelerateHome(Player player, String homeName, String recipeId) {
        // Check if acceleration is enabled
        if (!plugin.getPluginConfig().isEnableAcceleration()) {
            return new AccelerationResult(false, "Acceleration system is disabled", 0);
        }

        // Get recipe
        AccelerationRecipe recipe = getRecipe(recipeId);
        if (recipe == null) {
            return new AccelerationResult(false, "Unknown acceleration recipe: " + recipeId, 0);
        }

        // Check if on cooldown
        CooldownManager cooldownMgr = plugin.getCooldownManager();
        // Whole seconds, truncated; less than one second left reads as 0 here and is treated as no
        // cooldown.
        long remainingSeconds = cooldownMgr.getRemainingSeconds(player.getUniqueId(), homeName);

        if (remainingSeconds <= 0) {
            return new AccelerationResult(false, "No cooldown to accelerate", 0);
        }

        // Calculate required items
        long totalCooldown = plugin.getPluginConfig().getDefaultCooldownSeconds();
        int requiredCount = calculateRequiredItems(recipe, remainingSeconds, totalCooldown);

        // Check if player has enough items
        ItemStack requiredItem = new ItemStack(recipe.getMaterial(), requiredCount);
        // Counts the material across all stacks in the inventory, so the items need not be in one
        // stack.
        if (!player.getInventory().containsAtLeast(requiredItem, requiredCount)) {
            return new AccelerationResult(false,
                "You need " + requiredCount + "x " + recipe.getItemName() + " to accelerate", 0);
        }

        // Consume items
        player.getInventory().removeItem(requiredItem);

        // Reduce cooldown
        long beforeSeconds = remainingSeconds;
        cooldownMgr.reduceCooldownByPercentage(player.getUniqueId(), homeName, recipe.getReductionPercentage());

        long afterSeconds = cooldownMgr.getRemainingSeconds(player.getUniqueId(), homeName);
        // Measured from two reads rather than computed from the percentage, so it reflects
        // truncation to whole seconds: 90 s left at 0.5 gives 45.
        long reduced = beforeSeconds - afterSeconds;

        String msg = "Consumed " + requiredCount + "x " + recipe.getItemName() +
                     ". Reduced cooldown by " + MessageUtil.formatTime(reduced);

        // afterSeconds is also 0 when less than one second remains, which is reported as cleared.
        if (afterSeconds > 0) {
            msg += ". Remaining: " + MessageUtil.formatTime(afterSeconds);
        } else {
            msg += ". Cooldown cleared!";
        }

        return new AccelerationResult(true, msg, reduced);
    }

    /**
     * Accelerates player teleport cooldown by consuming items
     *
     * @param player The player
     * @param recipeId The recipe ID
     * @return AccelerationResult
     */
    public AccelerationResult acceleratePlayerTeleport(Player player, String recipeId) {
        // Check if acceleration is enabled
        if (!plugin.getPluginConfig().isEnableAcceleration()) {
            return new AccelerationResult(false, "Acceleration system is disabled", 0);
        }

        // Get recipe
        AccelerationRecipe recipe = getRecipe(recipeId);
        if (recipe == null) {
            return new AccelerationResult(false, "Unknown acceleration recipe: " + recipeId, 0);
        }

        // Check if on cooldown
        CooldownManager cooldownMgr = plugin.getCooldownManager();
        // Same flow as accelerateHome, but against the single per-player teleport cooldown instead
        // of a per-home one.
        long remainingSeconds = cooldownMgr.getRemainingPlayerTeleportSeconds(player.getUniqueId());

        if (remainingSeconds <= 0) {
            return new AccelerationResult(false, "No cooldown to accelerate", 0);
        }

        // Calculate required items
        long totalCooldown = plugin.getPluginConfig().getPlayerTeleportCooldownSeconds();
        int requiredCount = calculateRequiredItems(recipe, remainingSeconds, totalCooldown);

        // Check if player has enough items
        ItemStack requiredItem = new ItemStack(recipe.getMaterial(), requiredCount);
        if (!player.getInventory().containsAtLeast(requiredItem, requiredCount)) {
            return new AccelerationResult(false,
                "You need " + requiredCount + "x " + recipe.getItemName() + " to accelerate", 0);
        }

        // Consume items
        player.getInventory().removeItem(requiredItem);

        // Reduce cooldown
        long beforeSeconds = remainingSeconds;
        cooldownMgr.reducePlayerTeleportCooldownByPercentage(player.getUniqueId(), recipe.getReductionPercentage());

        long afterSeconds = cooldownMgr.getRemainingPlayerTeleportSeconds(player.getUniqueId());
        long reduced = beforeSeconds - afterSeconds;

        String msg = "Consumed " + requiredCount + "x " + recipe.getItemName() +
                     ". Reduced cooldown by " + MessageUtil.formatTime(reduced);

        if (afterSeconds > 0) {
            msg += ". Remaining: " + MessageUtil.formatTime(afterSeconds);
        } else {
            msg += ". Cooldown cleared!";
        }

        return new AccelerationResult(true, msg, reduced);
    }
}
