/*
 * Handles the player-only commands for the recorded death location: teleporting back to it,
 * checking its cooldown, shortening that cooldown by paying inventory items, and clearing it.
 * register binds the commands to this one object, and onCommand routes each call by command name
 * to a handler. Each handler reads and updates per-player state through the plugin's
 * DeathLocationManager. The cooldown starts only once a delayed teleport has actually landed.
 * Acceleration checks the item count, removes the items and only then shortens the cooldown.
 */
package com.ixvivex.bukkit.command;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.data.HomeLocation;
import com.ixvivex.bukkit.manager.AccelerationManager;
import com.ixvivex.bukkit.manager.DeathLocationManager;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DeathCommands implements CommandExecutor, TabCompleter {

    /**
     * Source of every manager and the config the handlers use; it is looked up on each call rather
     * than cached per manager.
     */
    private final TP plugin;

    public DeathCommands(TP plugin) {
        this.plugin = plugin;
    }

    /**
     * Must run before these commands are used so Bukkit routes them here; deathcooldown and
     * cleardeath get no tab completer, and godeath's completer always returns an empty list.
     */
    public void register() {
        plugin.getCommand("godeath").setExecutor(this);
        plugin.getCommand("godeath").setTabCompleter(this);
        plugin.getCommand("deathcooldown").setExecutor(this);
        plugin.getCommand("acceleratedeath").setExecutor(this);
        plugin.getCommand("acceleratedeath").setTabCompleter(this);
        plugin.getCommand("cleardeath").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders are rejected, and returning true stops Bukkit from printing the usage
        // text, as it does for every other path here.
        if (!(sender instanceof Player player)) {
            MessageUtil.sendError(sender, "This command can only be used by players");
            return true;
        }

        // Switching on the registered name rather than the label sends aliases to the same
        // handler; a name not listed does nothing.
        String cmd = command.getName().toLowerCase();

        switch (cmd) {
            case "godeath" -> handleGoDeath(player);
            case "deathcooldown" -> handleDeathCooldown(player);
            case "acceleratedeath" -> handleAccelerateDeath(player, args);
            case "cleardeath" -> handleClearDeath(player);
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty list, rather than null, keeps Bukkit from falling back to suggesting player
        // names.
        if (!(sender instanceof Player)) return List.of();

        String cmd = command.getName().toLowerCase();
        List<String> completions = new ArrayList<>();

        // Only the first argument of acceleratedeath is completed, from the recipe ids.
        if (cmd.equals("acceleratedeath") && args.length == 1) {
            completions.addAll(filterStartsWith(plugin.getAccelerationManager().getRecipeIds(), args[0]));
        }

        return completions;
    }

    /**
     * Matching ignores case on both sides, so typing "Go" would offer an id such as "gold"; an
     * empty prefix returns every option.
     */
    private List<String> filterStartsWith(List<String> options, String prefix) {
        return options.stream()
                .filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase()))
                .collect(Collectors.toList());
    }

    /**
     * Checks run in order (a recorded location, then the cooldown, then no teleport already
     * pending), so a player with no location never sees a cooldown message.
     */
    private void handleGoDeath(Player player) {
        DeathLocationManager deathMgr = plugin.getDeathLocationManager();

        if (!deathMgr.hasDeathLocation(player.getUniqueId())) {
            MessageUtil.sendError(player, "You don't have a recorded death location!");
            return;
        }

        if (deathMgr.isOnCooldown(player.getUniqueId())) {
            long remaining = deathMgr.getRemainingCooldownSeconds(player.getUniqueId());
            MessageUtil.sendError(player, "Death teleport on cooldown: " +
                    MessageUtil.formatTime(remaining));
            MessageUtil.sendInfo(player, "Use /acceleratedeath <recipe> to reduce cooldown");
            return;
        }

        if (plugin.getTeleportDelayManager().hasActiveTeleport(player.getUniqueId())) {
            MessageUtil.sendError(player, "You already have a teleport in progress!");
            return;
        }

        // Taken before the delay starts, so the callback works on this object rather than looking
        // the location up again.
        HomeLocation deathLoc = deathMgr.getDeathLocation(player.getUniqueId());

        plugin.getTeleportDelayManager().startTeleport(player, "death-location", () -> {
            // Resolved only when the delay ends; a null result, such as when the world is gone,
            // ends the attempt with no cooldown.
            Location bukkitLoc = deathLoc.toBukkitLocation();
            if (bukkitLoc == null) {
                MessageUtil.sendError(player, "Invalid death location (world may not exist)");
                return;
            }
            // The success message and cooldown wait for the asynchronous teleport to succeed.
            player.teleportAsync(bukkitLoc).thenAccept(teleported -> {
                // A failed teleport sends nothing and starts no cooldown, so the player can simply
                // retry.
                if (!teleported) {
                    return;
                }
                MessageUtil.sendSuccess(player, "Teleported to your death location!");
                deathMgr.startCooldown(player.getUniqueId());
            });
        });
    }

    /**
     * Only reports status and changes no state.
     */
    private void handleDeathCooldown(Player player) {
        DeathLocationManager deathMgr = plugin.getDeathLocationManager();

        if (!deathMgr.hasDeathLocation(player.getUniqueId())) {
            MessageUtil.sendInfo(player, "You don't have a recorded death location");
            return;
        }

        if (deathMgr.isOnCooldown(player.getUniqueId())) {
            long remaining = deathMgr.getRemainingCooldownSeconds(player.getUniqueId());
            MessageUtil.sendInfo(player, "Death teleport cooldown: " +
                    MessageUtil.formatTime(remaining));
        } else {
            MessageUtil.sendSuccess(player, "Death teleport is ready!");
        }
    }

    private void handleAccelerateDeath(Player player, String[] args) {
        // With no argument, the usage line is followed by every recipe's id and description.
        if (args.length < 1) {
            MessageUtil.sendError(player, "Usage: /acceleratedeath <recipe>");
            MessageUtil.sendInfo(player, "Available recipes:");
            for (AccelerationManager.AccelerationRecipe recipe : plugin.getAccelerationManager().getRecipes()) {
                MessageUtil.sendInfo(player, "  - " + recipe.getId() + ": " + recipe.getDescription());
            }
            return;
        }

        DeathLocationManager deathMgr = plugin.getDeathLocationManager();

        // Paying is refused unless a cooldown is running, so items are never spent for nothing.
        if (!deathMgr.isOnCooldown(player.getUniqueId())) {
            MessageUtil.sendError(player, "You are not on death teleport cooldown");
            return;
        }

        String recipeId = args[0];
        // Recipe ids match regardless of case, and the first match wins.
        AccelerationManager.AccelerationRecipe recipe = plugin.getAccelerationManager().getRecipes().stream()
                .filter(r -> r.getId().equalsIgnoreCase(recipeId))
                .findFirst()
                .orElse(null);

        if (recipe == null) {
            MessageUtil.sendError(player, "Unknown recipe: " + recipeId);
            return;
        }

        long remainingSeconds = deathMgr.getRemainingCooldownSeconds(player.getUniqueId());
        long totalCooldown = plugin.getPluginConfig().getDeathTeleportCooldownSeconds();
        // The item cost is computed by the acceleration manager from the remaining and total
        // cooldown, so it can vary with how much time is left.
        int required = plugin.getAccelerationManager().calculateRequiredItems(recipe, remainingSeconds, totalCooldown);

        Material material = recipe.getMaterial();
        int playerHas = countItems(player, material);

        // The full count is checked before anything is removed, so a player who is short loses no
        // items.
        if (playerHas < required) {
            MessageUtil.sendError(player, "Not enough items! Need " + required + " " +
                    recipe.getItemName() + " (you have " + playerHas + ")");
            return;
        }

        // Items are taken before the cooldown changes; the reduction itself is applied by the
        // manager using the recipe's percentage.
        removeItems(player, material, required);

        long beforeSeconds = remainingSeconds;
        deathMgr.accelerateCooldownByPercentage(player.getUniqueId(), recipe.getReductionPercentage());
        long afterSeconds = deathMgr.getRemainingCooldownSeconds(player.getUniqueId());
        // The amount shown comes from re-reading the cooldown, not from the percentage; for
        // example, 600 seconds before and 450 after reports 150.
        long reduced = beforeSeconds - afterSeconds;

        MessageUtil.sendSuccess(player, "Cooldown reduced by " + MessageUtil.formatTime(reduced) + "!");

        // A remaining time of zero or less means the teleport is usable again.
        if (afterSeconds > 0) {
            MessageUtil.sendInfo(player, "Remaining cooldown: " + MessageUtil.formatTime(afterSeconds));
        } else {
            MessageUtil.sendSuccess(player, "Death teleport is now ready!");
        }
    }

    private void handleClearDeath(Player player) {
        DeathLocationManager deathMgr = plugin.getDeathLocationManager();

        if (!deathMgr.hasDeathLocation(player.getUniqueId())) {
            MessageUtil.sendError(player, "You don't have a recorded death location");
            return;
        }

        deathMgr.clearDeathLocation(player.getUniqueId());
        MessageUtil.sendSuccess(player, "Death location cleared!");
    }

    /**
     * Adds up stack sizes over every slot that getContents returns, skipping empty slots.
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
     * Walks slots by index and stops as soon as enough has been taken; for example, taking 10 from
     * stacks of 7 and 6 sets them to 0 and 3.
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
