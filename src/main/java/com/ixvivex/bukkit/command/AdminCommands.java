/*
 * Handles four admin commands: setting home limits for admins, for regular players or for one
 * online player; inspecting and clearing per-player custom limits; changing cooldown and delay
 * seconds; and changing emergency item settings. register binds this single object as executor and
 * tab completer for all four commands. onCommand routes by the command's registered name to one
 * handler, and onTabComplete offers fixed keywords plus online player names. The handlers validate
 * and parse arguments, then write through the plugin's PluginConfig and HomeStorage getters and
 * report the outcome to the sender.
 */
package com.ixvivex.bukkit.command;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class AdminCommands implements CommandExecutor, TabCompleter {

    private final TP plugin;

    public AdminCommands(TP plugin) {
        this.plugin = plugin;
    }

    /**
     * getCommand returns null for a name not declared in the plugin descriptor, so each of these
     * names must be declared there for setExecutor to succeed.
     */
    public void register() {
        plugin.getCommand("sethomelimit").setExecutor(this);
        plugin.getCommand("sethomelimit").setTabCompleter(this);
        plugin.getCommand("listcustomlimits").setExecutor(this);
        plugin.getCommand("listcustomlimits").setTabCompleter(this);
        plugin.getCommand("setcooldown").setExecutor(this);
        plugin.getCommand("setcooldown").setTabCompleter(this);
        plugin.getCommand("setemergency").setExecutor(this);
        plugin.getCommand("setemergency").setTabCompleter(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Switching on the registered name rather than the label means aliases reach the same
        // handler; lowercasing keeps the case labels matching.
        String cmd = command.getName().toLowerCase();

        switch (cmd) {
            case "sethomelimit":
                handleSetHomeLimit(sender, args);
                break;
            case "listcustomlimits":
                handleListCustomLimits(sender, args);
                break;
            case "setcooldown":
                handleSetCooldown(sender, args);
                break;
            case "setemergency":
                handleSetEmergency(sender, args);
                break;
        }

        // Always returns true, so Bukkit never prints the descriptor's usage text. Each handler
        // sends its own usage or error message instead, and an unmatched name does nothing.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        String cmd = command.getName().toLowerCase();
        List<String> completions = new ArrayList<>();

        switch (cmd) {
            case "sethomelimit":
                // args.length counts the word being typed, so 2 means the second argument: after
                // "/sethomelimit 5 ad" it offers "admins" and any online player whose name starts
                // with "ad".
                if (args.length == 2) {
                    completions.addAll(filterStartsWith(List.of("admins", "regulars"), args[1]));
                    completions.addAll(getOnlinePlayerNames(args[1]));
                }
                break;

            case "listcustomlimits":
                // These commands complete only their first argument; later positions get an empty
                // list.
                if (args.length == 1) {
                    completions.addAll(filterStartsWith(List.of("count", "view", "clear", "clearrange"), args[0]));
                }
                break;

            case "setcooldown":
                if (args.length == 1) {
                    completions.addAll(filterStartsWith(List.of("home", "player", "death", "delay"), args[0]));
                }
                break;

            case "setemergency":
                if (args.length == 1) {
                    completions.addAll(filterStartsWith(List.of("baseitems", "rate"), args[0]));
                }
                break;
        }

        return completions;
    }

    private List<String> getOnlinePlayerNames(String prefix) {
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(prefix.toLowerCase()))
                .collect(Collectors.toList());
    }

    /**
     * Case-insensitive prefix match, so "Ad" matches "admins"; an empty prefix keeps every option,
     * so tab on a blank argument lists them all.
     */
    private List<String> filterStartsWith(List<String> options, String prefix) {
        return options.stream()
                .filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase()))
                .collect(Collectors.toList());
    }

    private void handleSetHomeLimit(CommandSender sender, String[] args) {
        if (args.length < 1) {
            MessageUtil.sendError(sender, "Usage: /sethomelimit <limit> [admins|regulars|<player>]");
            return;
        }

        int limit;
        try {
            limit = Integer.parseInt(args[0]);
            // The range is inclusive: "1" and "100" pass, "0" and "101" are rejected, and
            // non-numeric text such as "ten" falls into the catch below.
            if (limit < 1 || limit > 100) {
                MessageUtil.sendError(sender, "Limit must be between 1 and 100");
                return;
            }
        } catch (NumberFormatException e) {
            MessageUtil.sendError(sender, "Invalid number: " + args[0]);
            return;
        }

        // With no second argument, the regular-player limit is the one changed.
        String target = args.length > 1 ? args[1] : "regulars";

        // Group keywords are checked before any player lookup, so a player named exactly "admins"
        // or "regulars" cannot be targeted this way.
        switch (target.toLowerCase()) {
            case "admins":
                // The config value and the storage copy are both updated so the two stay in step.
                plugin.getPluginConfig().setAdminHomeLimit(limit);
                plugin.getHomeStorage().setAdminLimit(limit);
                sender.sendMessage("§aAdmin home limit set to " + limit);
                break;
            case "regulars":
                plugin.getPluginConfig().setDefaultHomeLimit(limit);
                plugin.getHomeStorage().setRegularLimit(limit);
                sender.sendMessage("§aRegular player home limit set to " + limit);
                break;
            default:
                // Assume it's a player name
                Player targetPlayer = Bukkit.getPlayer(target);
                if (targetPlayer == null) {
                    MessageUtil.sendError(sender, "Player '" + target + "' not found");
                    return;
                }
                // Keyed by UUID, so the limit stays with the player across name changes.
                plugin.getHomeStorage().setCustomHomeLimit(targetPlayer.getUniqueId(), limit);
                sender.sendMessage("§aHome limit for " + targetPlayer.getName() + " set to " + limit);
                break;
        }
    }

    private void handleListCustomLimits(CommandSender sender, String[] args) {
        // With no argument this behaves like "count".
        String action = args.length > 0 ? args[0] : "count";

        switch (action.toLowerCase()) {
            case "count":
                int count = plugin.getHomeStorage().getCustomLimitCount();
                MessageUtil.sendInfo(sender, "Custom home limits set: " + count);
                break;

            case "view":
                Map<UUID, Integer> customLimits = plugin.getHomeStorage().getCustomLimits();
                if (customLimits.isEmpty()) {
                    MessageUtil.sendInfo(sender, "No custom home limits set");
                } else {
                    MessageUtil.sendInfo(sender, "§e=== Custom Home Limits ===");
                    for (UUID playerUUID : customLimits.keySet()) {
                        // Offline players cannot be resolved to a name here, so they are listed by
                        // their UUID string.
                        Player player = Bukkit.getPlayer(playerUUID);
                        String playerName = player != null ? player.getName() : playerUUID.toString();
                        int limitVal = customLimits.get(playerUUID);
                        MessageUtil.sendInfo(sender, "§7" + playerName + ": §e" + limitVal);
                    }
                }
                break;

            case "clear":
                // Removes every per-player limit in one call, with no confirmation step.
                plugin.getHomeStorage().clearCustomLimits();
                MessageUtil.sendSuccess(sender, "All custom home limits cleared");
                break;

            case "clearrange":
                MessageUtil.sendError(sender, "clearrange action not implemented yet");
                break;

            default:
                MessageUtil.sendError(sender, "Unknown action: " + action);
                break;
        }
    }

    private void handleSetCooldown(CommandSender sender, String[] args) {
        // Both the type and the seconds are required, so "/setcooldown home" on its own shows the
        // usage line.
        if (args.length < 2) {
            MessageUtil.sendError(sender, "Usage: /setcooldown <home|player|death|delay> <seconds>");
            return;
        }

        String type = args[0];
        int seconds;

        try {
            seconds = Integer.parseInt(args[1]);
            // Zero is accepted and sets that value to zero seconds; the upper bound of 3600
            // seconds is one hour.
            if (seconds < 0 || seconds > 3600) {
                MessageUtil.sendError(sender, "Seconds must be between 0 and 3600");
                return;
            }
        } catch (NumberFormatException e) {
            MessageUtil.sendError(sender, "Invalid number: " + args[1]);
            return;
        }

        // The number is checked before the type, so "/setcooldown foo 30" reports an unknown type
        // while "/setcooldown foo x" reports an invalid number.
        switch (type.toLowerCase()) {
            case "home":
                // These cases change PluginConfig only; this method calls nothing on HomeStorage.
                plugin.getPluginConfig().setDefaultCooldownSeconds(seconds);
                MessageUtil.sendSuccess(sender, "Home cooldown set to " + seconds + " seconds");
                break;
            case "player":
                plugin.getPluginConfig().setPlayerTeleportCooldownSeconds(seconds);
                MessageUtil.sendSuccess(sender, "Player teleport cooldown set to " + seconds + " seconds");
                break;
            case "death":
                plugin.getPluginConfig().setDeathTeleportCooldownSeconds(seconds);
                MessageUtil.sendSuccess(sender, "Death teleport cooldown set to " + seconds + " seconds");
                break;
            case "delay":
                plugin.getPluginConfig().setTeleportDelaySeconds(seconds);
                MessageUtil.sendSuccess(sender, "Teleport delay set to " + seconds + " seconds");
                break;
            default:
                MessageUtil.sendError(sender, "Unknown cooldown type: " + type);
                break;
        }
    }

    private void handleSetEmergency(CommandSender sender, String[] args) {
        if (args.length < 2) {
            MessageUtil.sendError(sender, "Usage: /setemergency <baseitems|rate> <value>");
            return;
        }

        String setting = args[0];
        String valueStr = args[1];

        // One try covers both parsers, so a bad int or double lands in the same catch: "1.5" is
        // valid for rate but rejected by Integer.parseInt for baseitems. An unknown setting
        // reaches the default case without parsing, so "/setemergency foo x" reports the setting,
        // not the number.
        try {
            switch (setting.toLowerCase()) {
                case "baseitems":
                    int baseItems = Integer.parseInt(valueStr);
                    plugin.getPluginConfig().setEmergencyBaseItems(baseItems);
                    MessageUtil.sendSuccess(sender, "Emergency base items set to " + baseItems);
                    break;
                case "rate":
                    double rate = Double.parseDouble(valueStr);
                    plugin.getPluginConfig().setEmergencyItemPerSecond(rate);
                    MessageUtil.sendSuccess(sender, "Emergency item rate set to " + rate + " per second");
                    break;
                default:
                    MessageUtil.sendError(sender, "Unknown emergency setting: " + setting);
                    break;
            }
        } catch (NumberFormatException e) {
            MessageUtil.sendError(sender, "Invalid number: " + valueStr);
        }
    }
}
