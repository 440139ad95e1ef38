/*
 * Runs the player-only home commands: setting, listing, deleting and teleporting to named homes,
 * plus cooldown checks, cooldown acceleration and emergency teleports. onCommand sends each
 * command to one handle method, and onTabComplete offers the player's own home names and the
 * acceleration recipe ids. The class keeps no per-player state. Homes, per-home cooldowns, delayed
 * teleports, recipes and emergency requests all live in the plugin's managers and storage, read
 * fresh on each call. A cooldown is keyed by player UUID and home name, so /gohome starts one, and
 * /homelist, /cooldowninfo and /deletehome read or clear it.
 */
package com.ixvivex.bukkit.command;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.data.HomeLocation;
import com.ixvivex.bukkit.manager.AccelerationManager;
import com.ixvivex.bukkit.manager.CooldownManager;
import com.ixvivex.bukkit.manager.EmergencyTeleportManager;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class HomeCommands implements CommandExecutor, TabCompleter {
    private final TP plugin;

    public HomeCommands(TP plugin) {
        this.plugin = plugin;
    }

    /**
     * Each command name must be declared for the plugin, because getCommand returns null for an
     * undeclared name and the chained call would then throw; call this once, during plugin
     * startup.
     */
    public void register() {
        // Register all home commands
        plugin.getCommand("sethome").setExecutor(this);
        plugin.getCommand("sethome").setTabCompleter(this);
        plugin.getCommand("gohome").setExecutor(this);
        plugin.getCommand("gohome").setTabCompleter(this);
        plugin.getCommand("deletehome").setExecutor(this);
        plugin.getCommand("deletehome").setTabCompleter(this);
        plugin.getCommand("homelist").setExecutor(this);
        // homelist and listaccelerations take no arguments, so they get no tab completer;
        // onTabComplete would return an empty list for them anyway.
        plugin.getCommand("acceleratehome").setExecutor(this);
        plugin.getCommand("acceleratehome").setTabCompleter(this);
        plugin.getCommand("listaccelerations").setExecutor(this);
        plugin.getCommand("cooldowninfo").setExecutor(this);
        plugin.getCommand("cooldowninfo").setTabCompleter(this);
        plugin.getCommand("emergencyhome").setExecutor(this);
        plugin.getCommand("emergencyhome").setTabCompleter(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every handler needs a Player for its UUID, location or inventory, so console and
        // command-block senders are turned away here.
        if (!(sender instanceof Player player)) {
            MessageUtil.sendError(sender, "This command can only be used by players");
            return true;
        }

        // The switch uses the registered command name, not the typed label, so aliases reach the
        // same handler; returning true keeps Bukkit from echoing the usage text, because each
        // handler prints its own errors.
        String cmd = command.getName().toLowerCase();

        switch (cmd) {
            case "sethome":
                handleSetHome(player, args);
                break;
            case "gohome":
                handleGoHome(player, args);
                break;
            case "deletehome":
                handleDeleteHome(player, args);
                break;
            case "homelist":
                handleHomeList(player);
                break;
            case "acceleratehome":
                handleAccelerateHome(player, args);
                break;
            case "listaccelerations":
                handleListAccelerations(player);
                break;
            case "cooldowninfo":
                handleCooldownInfo(player, args);
                break;
            case "emergencyhome":
                handleEmergencyHome(player, args);
                break;
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player player)) {
            return List.of();
        }

        String cmd = command.getName().toLowerCase();
        List<String> completions = new ArrayList<>();

        // Names not in the switch fall through and get an empty list, which hides Bukkit's default
        // player-name suggestions.
        switch (cmd) {
            case "gohome":
            case "deletehome":
            case "cooldowninfo":
            case "emergencyhome":
                // Only the first argument is completed; once the player is typing a second word,
                // nothing is offered for these commands.
                if (args.length == 1) {
                    completions.addAll(getHomeNames(player, args[0]));
                }
                break;
            case "acceleratehome":
                if (args.length == 1) {
                    completions.addAll(getHomeNames(player, args[0]));
                } else if (args.length == 2) {
                    // The second argument of /acceleratehome is a recipe id, so it completes from
                    // the manager's ids instead of home names.
                    completions.addAll(filterStartsWith(plugin.getAccelerationManager().getRecipeIds(), args[1]));
                }
                break;
        }

        return completions;
    }

    /**
     * Matches case-insensitively on a prefix; for example "Ba" matches both "base" and "BarnRoof",
     * and an empty prefix returns every home the player has.
     */
    private List<String> getHomeNames(Player player, String prefix) {
        Map<String, HomeLocation> homes = plugin.getHomeStorage().getHomes(player.getUniqueId());
        return homes.keySet().stream()
                .filter(name -> name.toLowerCase().startsWith(prefix.toLowerCase()))
                .collect(Collectors.toList());
    }

    private List<String> filterStartsWith(List<String> options, String prefix) {
        return options.stream()
                .filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase()))
                .collect(Collectors.toList());
    }

    private void handleSetHome(Player player, String[] args) {
        if (args.length < 1) {
            MessageUtil.sendError(player, "Usage: /sethome <name>");
            return;
        }

        String homeName = args[0];

        // Validate home name
        if (homeName.length() > 20) {
            MessageUtil.sendError(player, "Home name too long (max 20 characters)");
            return;
        }

        // The length check above runs first and this pattern second, so "my home" or "home!" is
        // rejected here; the anchored pattern with + also rejects an empty name.
        if (!homeName.matches("^[a-zA-Z0-9_-]+$")) {
            MessageUtil.sendError(player, "Home name can only contain letters, numbers, hyphens, and underscores");
            return;
        }

        // Looked up before addHome, because afterwards the home always exists and every call would
        // report "updated".
        boolean isUpdating = plugin.getHomeStorage().getHome(player.getUniqueId(), homeName) != null;
        // The same admin permission flag is passed here and to getEffectiveLimit below, so the
        // limit shown in the error is the one this call was checked against; any false result is
        // reported as the limit being hit.
        boolean success = plugin.getHomeStorage().addHome(
                player.getUniqueId(),
                homeName,
                HomeLocation.fromBukkitLocation(player.getLocation()),
                player.hasPermission("ixvivex.admin.*")
        );

        if (success) {
            if (isUpdating) {
                MessageUtil.sendSuccess(player, "Home '" + homeName + "' updated!");
            } else {
                MessageUtil.sendSuccess(player, "Home '" + homeName + "' set!");
            }
        } else {
            int limit = plugin.getHomeStorage().getEffectiveLimit(player.getUniqueId(), player.hasPermission("ixvivex.admin.*"));
            MessageUtil.sendError(player, "Home limit reached (" + limit + ")");
        }
    }

    private void handleGoHome(Player player, String[] args) {
        if (args.length < 1) {
            MessageUtil.sendError(player, "Usage: /gohome <name>");
            return;
        }

        String homeName = args[0];

        // Check if home exists
        HomeLocation homeLoc = plugin.getHomeStorage().getHome(player.getUniqueId(), homeName);
        if (homeLoc == null) {
            MessageUtil.sendError(player, "Home '" + homeName + "' not found");
            return;
        }

        // Check cooldown
        CooldownManager cooldownMgr = plugin.getCooldownManager();
        // Checks run in this order: existence, then cooldown, then world. A missing home therefore
        // reports "not found" rather than a cooldown, and no teleport delay starts unless all
        // three pass.
        if (cooldownMgr.isOnCooldown(player.getUniqueId(), homeName)) {
            long remainingSeconds = cooldownMgr.getRemainingSeconds(player.getUniqueId(), homeName);
            MessageUtil.sendError(player, "Home on cooldown: " + MessageUtil.formatTime(remainingSeconds));
            return;
        }

        // Validate world exists
        World world = Bukkit.getWorld(homeLoc.getWorldName());
        if (world == null) {
            MessageUtil.sendError(player, "Home world no longer exists");
            return;
        }

        // Start teleport with delay
        boolean started = plugin.getTeleportDelayManager().startTeleport(player, homeName, () -> {
            // This executes AFTER the delay completes
            Location targetLoc = homeLoc.toBukkitLocation();
            if (targetLoc != null) {
                // Cooldown and success message run only once the async teleport future completes
                // with success. A delay that is interrupted or a teleport that fails therefore
                // starts no cooldown.
                player.teleportAsync(targetLoc).thenAccept(teleported -> {
                    if (!teleported) {
                        return;
                    }
                    MessageUtil.sendSuccess(player, "Teleported to '" + homeName + "'!");
                    // Start cooldown
                    cooldownMgr.startHomeCooldown(player.getUniqueId(), homeName);
                });
            } else {
                MessageUtil.sendError(player, "Invalid home location");
            }
        });

        // Teleport could not be started
        if (!started) {
            MessageUtil.sendError(player, "Cannot teleport right now");
        }
    }

    private void handleDeleteHome(Player player, String[] args) {
        if (args.length < 1) {
            MessageUtil.sendError(player, "Usage: /deletehome <name>");
            return;
        }

        String homeName = args[0];
        // removeHome's boolean decides between the success and the "not found" message; on false
        // the cooldown is left untouched.
        boolean success = plugin.getHomeStorage().removeHome(player.getUniqueId(), homeName);

        if (success) {
            MessageUtil.sendSuccess(player, "Home '" + homeName + "' deleted!");
            // Also clear any cooldown for this home
            plugin.getCooldownManager().clearCooldown(player.getUniqueId(), homeName);
        } else {
            MessageUtil.sendError(player, "Home '" + homeName + "' not found");
        }
    }

    private void handleHomeList(Player player) {
        UUID playerUUID = player.getUniqueId();
        Map<String, HomeLocation> homes = plugin.getHomeStorage().getHomes(playerUUID);

        if (homes.isEmpty()) {
            MessageUtil.sendInfo(player, "You have no homes");
            return;
        }

        MessageUtil.sendInfo(player, "§e=== Your Homes ===");

        // The shown numbers start at 1 and follow the map's key order, which comes from the
        // storage's map type.
        int index = 1;
        for (String homeName : homes.keySet()) {
            HomeLocation loc = homes.get(homeName);
            String worldName = loc.getWorldName();
            // The int casts truncate toward zero, so x = -3.7 is shown as -3 and 12.9 as 12.
            int x = (int) loc.getX();
            int y = (int) loc.getY();
            int z = (int) loc.getZ();

            CooldownManager cooldownMgr = plugin.getCooldownManager();
            // A home on cooldown shows its remaining time instead of its coordinates; a ready home
            // shows world and block coordinates.
            if (cooldownMgr.isOnCooldown(playerUUID, homeName)) {
                long remainingSeconds = cooldownMgr.getRemainingSeconds(playerUUID, homeName);
                MessageUtil.sendInfo(player, "§7" + index + ". " + homeName + " §c[Cooldown: " + MessageUtil.formatTime(remainingSeconds) + "]");
            } else {
                MessageUtil.sendInfo(player, "§7" + index + ". " + homeName + " §a[" + worldName + " " + x + " " + y + " " + z + "]");
            }
            index++;
        }
    }

    private void handleAccelerateHome(Player player, String[] args) {
        // Both the home and the recipe id are required; extra arguments are ignored.
        if (args.length < 2) {
            MessageUtil.sendError(player, "Usage: /acceleratehome <home> <recipe>");
            return;
        }

        String homeName = args[0];
        String recipeId = args[1];

        // Check if home exists
        if (plugin.getHomeStorage().getHome(player.getUniqueId(), homeName) == null) {
            MessageUtil.sendError(player, "Home '" + homeName + "' not found");
            return;
        }

        AccelerationManager.AccelerationResult result =
            plugin.getAccelerationManager().accelerateHome(player, homeName, recipeId);

        // The manager's own message is shown either way; only the colour or style depends on
        // success.
        if (result.isSuccess()) {
            MessageUtil.sendSuccess(player, result.getMessage());
        } else {
            MessageUtil.sendError(player, result.getMessage());
        }
    }

    private void handleListAccelerations(Player player) {
        List<AccelerationManager.AccelerationRecipe> recipes =
            plugin.getAccelerationManager().getRecipes();

        // The recipe list is shared with /listptpaccelerations in TpaCommands, which prints the
        // same descriptions under a different heading.
        if (recipes.isEmpty()) {
            MessageUtil.sendInfo(player, "No acceleration recipes available");
            return;
        }

        MessageUtil.sendInfo(player, "§e=== Acceleration Recipes ===");
        for (AccelerationManager.AccelerationRecipe recipe : recipes) {
            MessageUtil.sendInfo(player, "§7" + recipe.getDescription());
        }
    }

    private void handleCooldownInfo(Player player, String[] args) {
        if (args.length < 1) {
            MessageUtil.sendError(player, "Usage: /cooldowninfo <home>");
            return;
        }

        String homeName = args[0];

        // Check if home exists
        if (plugin.getHomeStorage().getHome(player.getUniqueId(), homeName) == null) {
            MessageUtil.sendError(player, "Home '" + homeName + "' not found");
            return;
        }

        CooldownManager cooldownMgr = plugin.getCooldownManager();
        // Reports without changing anything; the same isOnCooldown and getRemainingSeconds pair is
        // used by /gohome and /homelist.
        if (cooldownMgr.isOnCooldown(player.getUniqueId(), homeName)) {
            long remainingSeconds = cooldownMgr.getRemainingSeconds(player.getUniqueId(), homeName);
            MessageUtil.sendInfo(player, "Home '" + homeName + "' cooldown: " + MessageUtil.formatTime(remainingSeconds));
        } else {
            MessageUtil.sendSuccess(player, "Home '" + homeName + "' is ready!");
        }
    }

    /**
     * Unlike /gohome, no home cooldown is checked here; any limits on emergency use are left to
     * EmergencyTeleportManager.
     */
    private void handleEmergencyHome(Player player, String[] args) {
        if (args.length < 1) {
            MessageUtil.sendError(player, "Usage: /emergencyhome <home>");
            return;
        }

        String homeName = args[0];

        // Check if home exists
        HomeLocation homeLoc = plugin.getHomeStorage().getHome(player.getUniqueId(), homeName);
        if (homeLoc == null) {
            MessageUtil.sendError(player, "Home '" + homeName + "' not found");
            return;
        }

        // Validate world exists
        World world = Bukkit.getWorld(homeLoc.getWorldName());
        // The world is resolved here and passed on, so the manager receives a loaded World rather
        // than only its name.
        if (world == null) {
            MessageUtil.sendError(player, "Home world no longer exists");
            return;
        }

        EmergencyTeleportManager emergencyMgr = plugin.getEmergencyTeleportManager();
        EmergencyTeleportManager.EmergencyResult result = emergencyMgr.requestEmergency(
            player, homeName, homeLoc, world
        );

        // Three outcomes: started at once, waiting for a material-cost confirmation, or refused.
        // For the confirmation case this method only prints the cost, the Weakness level and its
        // duration, which come from the result, and names the follow-up commands.
        if (result.isSuccess()) {
            // Emergency teleport started immediately
            MessageUtil.sendSuccess(player, result.getMessage());
        } else if (result.needsConfirmation()) {
            // Need to confirm with materials
            MessageUtil.sendWarning(player, "§eEmergency Teleport Confirmation");
            MessageUtil.sendInfo(player, "§7Cost: §c" + result.getItemCount() + "x §7" + result.getItemName());
            MessageUtil.sendInfo(player, "§7Debuff: §cWeakness " + result.getWeaknessAmplifier() + " for " + result.getDebuffDurationMinutes() + " minute(s)");
            MessageUtil.sendInfo(player, "§7Use §e/confirmemergency §7or §e/cancelemergency");
        } else {
            // Error
            MessageUtil.sendError(player, result.getMessage());
        }
    }

}
