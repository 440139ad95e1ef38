/*
 * Runs the player-to-player teleport request commands: /tpa sends a request to an online player,
 * and that player resolves it with /tpaccept or /tpdeny. A shared player-teleport cooldown can be
 * checked with /tpacooldown and shortened with /acceleratetpa using a recipe. Requests, cooldowns
 * and recipes live in the plugin's PlayerTeleportManager, CooldownManager and AccelerationManager;
 * this class only checks arguments, calls them and turns their result types into chat messages for
 * one or both players.
 */
package com.ixvivex.bukkit.command;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.manager.AccelerationManager;
import com.ixvivex.bukkit.manager.CooldownManager;
import com.ixvivex.bukkit.manager.PlayerTeleportManager;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TpaCommands implements CommandExecutor, TabCompleter {
    private final TP plugin;

    public TpaCommands(TP plugin) {
        this.plugin = plugin;
    }

    public void register() {
        plugin.getCommand("tpa").setExecutor(this);
        plugin.getCommand("tpa").setTabCompleter(this);
        plugin.getCommand("tpaccept").setExecutor(this);
        plugin.getCommand("tpdeny").setExecutor(this);
        plugin.getCommand("tpacooldown").setExecutor(this);
        plugin.getCommand("acceleratetpa").setExecutor(this);
        plugin.getCommand("acceleratetpa").setTabCompleter(this);
        // No tab completer is set for tpaccept, tpdeny, tpacooldown or listptpaccelerations, since
        // they take no arguments.
        plugin.getCommand("listptpaccelerations").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            MessageUtil.sendError(sender, "This command can only be used by players");
            return true;
        }

        String cmd = command.getName().toLowerCase();

        // Only senders that are players reach this switch; the name used is the registered one, so
        // aliases route the same way.
        switch (cmd) {
            case "tpa":
                handleTpa(player, args);
                break;
            case "tpaccept":
                handleTpAccept(player);
                break;
            case "tpdeny":
                handleTpDeny(player);
                break;
            case "tpacooldown":
                handleTpaCooldown(player);
                break;
            case "acceleratetpa":
                handleAccelerateTpa(player, args);
                break;
            case "listptpaccelerations":
                handleListPtpAccelerations(player);
                break;
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player)) {
            return List.of();
        }

        String cmd = command.getName().toLowerCase();
        List<String> completions = new ArrayList<>();

        switch (cmd) {
            case "tpa":
                // Only the first argument is completed, from online player names; the sender's own
                // name is included, even though handleTpa rejects it.
                if (args.length == 1) {
                    // Complete player names
                    completions.addAll(getOnlinePlayerNames(args[0]));
                }
                break;
            case "acceleratetpa":
                if (args.length == 1) {
                    // Here the recipe id is the first argument, unlike /acceleratehome, where it
                    // is the second.
                    completions.addAll(filterStartsWith(plugin.getAccelerationManager().getRecipeIds(), args[0]));
                }
                break;
        }

        return completions;
    }

    /**
     * Case-insensitive prefix match over online players; an empty prefix returns all of them.
     */
    private List<String> getOnlinePlayerNames(String prefix) {
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(prefix.toLowerCase()))
                .collect(Collectors.toList());
    }

    private List<String> filterStartsWith(List<String> options, String prefix) {
        return options.stream()
                .filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase()))
                .collect(Collectors.toList());
    }

    private void handleTpa(Player player, String[] args) {
        if (args.length < 1) {
            MessageUtil.sendError(player, "Usage: /tpa <player>");
            return;
        }

        // Only online players can be found; an offline or unknown name gives "Player not found".
        Player targetPlayer = Bukkit.getPlayer(args[0]);
        if (targetPlayer == null) {
            MessageUtil.sendError(player, "Player not found");
            return;
        }

        // Compared by UUID rather than by the Player object, so the check does not rely on object
        // identity.
        if (player.getUniqueId().equals(targetPlayer.getUniqueId())) {
            MessageUtil.sendError(player, "You cannot teleport to yourself");
            return;
        }

        PlayerTeleportManager.TpResult result = plugin.getPlayerTeleportManager().sendRequest(player, targetPlayer);

        // Result types not handled here produce no message at all.
        switch (result.getType()) {
            case REQUEST_SENT:
                MessageUtil.sendSuccess(player, "Teleport request sent to " + targetPlayer.getName());
                MessageUtil.sendInfo(targetPlayer, "§e" + player.getName() + " §7wants to teleport to you!");
                MessageUtil.sendInfo(targetPlayer, "§7Use §e/tpaccept §7or §e/tpdeny");
                break;
            case ON_COOLDOWN:
                // Cooldowns are counted in server ticks, 20 per second; integer division drops the
                // remainder, so 1250 ticks shows as 62 seconds.
                long remainingSeconds = result.getCooldownTicks() / 20L;
                MessageUtil.sendError(player, "You are on player teleport cooldown: " + MessageUtil.formatTime(remainingSeconds));
                break;
            case FAILURE:
                MessageUtil.sendError(player, result.getMessage());
                break;
        }
    }

    private void handleTpAccept(Player player) {
        // For TELEPORT_STARTED the result's message carries the requester's name, which is put in
        // front of the "is being teleported" text.
        PlayerTeleportManager.TpResult result = plugin.getPlayerTeleportManager().acceptRequest(player, Bukkit.getServer());

        switch (result.getType()) {
            case FAILURE:
                MessageUtil.sendError(player, result.getMessage());
                break;
            case TELEPORT_STARTED:
                MessageUtil.sendSuccess(player, result.getMessage() + " is being teleported to you...");
                break;
        }
    }

    private void handleTpDeny(Player player) {
        PlayerTeleportManager.TpResult result = plugin.getPlayerTeleportManager().denyRequest(player.getUniqueId());

        switch (result.getType()) {
            case FAILURE:
                MessageUtil.sendError(player, result.getMessage());
                break;
            // The message here is the requester's name; it is shown to the denier and then used to
            // find the requester, who is told only if still online.
            case REQUEST_DENIED:
                MessageUtil.sendSuccess(player, "Teleport request from " + result.getMessage() + " denied");
                Player requester = Bukkit.getPlayer(result.getMessage());
                if (requester != null) {
                    MessageUtil.sendError(requester, "§c" + player.getName() + " denied your teleport request!");
                }
                break;
        }
    }

    private void handleTpaCooldown(Player player) {
        CooldownManager cooldownMgr = plugin.getCooldownManager();
        if (cooldownMgr.isPlayerTeleportOnCooldown(player.getUniqueId())) {
            long remainingSeconds = cooldownMgr.getRemainingPlayerTeleportSeconds(player.getUniqueId());
            MessageUtil.sendInfo(player, "Player teleport cooldown: " + MessageUtil.formatTime(remainingSeconds));
        } else {
            MessageUtil.sendSuccess(player, "Player teleport is ready!");
        }
    }

    private void handleAccelerateTpa(Player player, String[] args) {
        if (args.length < 1) {
            MessageUtil.sendError(player, "Usage: /acceleratetpa <recipe>");
            return;
        }

        String recipeId = args[0];

        // Check if on cooldown
        CooldownManager cooldownMgr = plugin.getCooldownManager();
        // Acceleration is refused before the manager is called when no cooldown is running, so the
        // recipe logic only runs against an active cooldown.
        if (!cooldownMgr.isPlayerTeleportOnCooldown(player.getUniqueId())) {
            MessageUtil.sendError(player, "You are not on player teleport cooldown");
            return;
        }

        AccelerationManager.AccelerationResult result =
            plugin.getAccelerationManager().acceleratePlayerTeleport(player, recipeId);

        if (result.isSuccess()) {
            MessageUtil.sendSuccess(player, result.getMessage());
        } else {
            MessageUtil.sendError(player, result.getMessage());
        }
    }

    /**
     * Lists the same recipes as /listaccelerations in HomeCommands, under a player-teleport
     * heading.
     */
    private void handleListPtpAccelerations(Player player) {
        List<AccelerationManager.AccelerationRecipe> recipes =
            plugin.getAccelerationManager().getRecipes();

        if (recipes.isEmpty()) {
            MessageUtil.sendInfo(player, "No acceleration recipes available");
            return;
        }

        MessageUtil.sendInfo(player, "§e=== Player Teleport Acceleration Recipes ===");
        for (AccelerationManager.AccelerationRecipe recipe : recipes) {
            MessageUtil.sendInfo(player, "§7" + recipe.getDescription());
        }
    }

}
