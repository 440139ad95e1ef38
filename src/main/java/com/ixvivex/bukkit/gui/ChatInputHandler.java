/*
 * Captures one line of chat as input for a home name or a player search, with a cancel word and a
 * 60-second timeout. start replaces any pending handler for the same player in the static
 * activeHandlers map, registers this listener, closes the inventory, prints instructions and
 * schedules the timeout. onPlayerChat consumes the player's messages, validates them, and
 * schedules the callback or an error on the main thread. cancel and cleanup end the session by
 * cancelling the timeout, removing the map entry and unregistering, and the completed flag lets
 * only one of success, cancel or timeout act.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Handles chat input for text-based input.
 */
public class ChatInputHandler implements Listener {

    public enum InputType {
        HOME_NAME("home name", "cancel"),
        PLAYER_SEARCH("player name", "cancel");

        private final String description;
        private final String cancelWord;

        InputType(String description, String cancelWord) {
            this.description = description;
            this.cancelWord = cancelWord;
        }

        public String getDescription() {
            return description;
        }

        public String getCancelWord() {
            return cancelWord;
        }
    }

    /**
     * One pending handler per player UUID; entries are added in start and removed in cleanup.
     */
    private static final Map<UUID, ChatInputHandler> activeHandlers = new HashMap<>();

    private final TP plugin;
    private final Player player;
    private final InputType inputType;
    private final Consumer<String> callback;
    private final Runnable cancelCallback;
    private BukkitTask timeoutTask;
    private boolean completed = false;

    public ChatInputHandler(TP plugin, Player player, InputType inputType, Consumer<String> callback) {
        this(plugin, player, inputType, callback, null);
    }

    public ChatInputHandler(TP plugin, Player player, InputType inputType, Consumer<String> callback, Runnable cancelCallback) {
        this.plugin = plugin;
        this.player = player;
        this.inputType = inputType;
        this.callback = callback;
        this.cancelCallback = cancelCallback;
    }

    public void start() {
        // Cancel any existing handler for this player
        ChatInputHandler existing = activeHandlers.get(player.getUniqueId());
        if (existing != null) {
            // The previous handler is ended without its cancel action, so no menu opens over the
            // new prompt.
            existing.cancel(false);
        }

        activeHandlers.put(player.getUniqueId(), this);
        Bukkit.getPluginManager().registerEvents(this, plugin);

        // Close any open inventory
        player.closeInventory();

        // Send instructions
        player.sendMessage("");
        player.sendMessage("§6§l[TP Home] §eEnter " + inputType.getDescription() + " in chat:");
        player.sendMessage("§7Type '§c" + inputType.getCancelWord() + "§7' to cancel");
        player.sendMessage("");

        // Set timeout (60 seconds)
        timeoutTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!completed) {
                MessageUtil.sendError(player, "Input timed out!");
                cancel(true);
            }
        }, 20L * 60); // 60 seconds
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        if (!event.getPlayer().equals(player)) return;
        // Once input is accepted, later messages are not cancelled and reach normal chat.
        if (completed) return;

        // Cancelling keeps the typed input from being broadcast to other players.
        event.setCancelled(true);

        // Trimming drops leading and trailing spaces, so "  Cancel " still matches the cancel
        // word, case-insensitively.
        String message = event.getMessage().trim();

        // Check for cancel
        if (message.equalsIgnoreCase(inputType.getCancelWord())) {
            // Work is handed to the main thread with runTask because this chat event is delivered
            // off it.
            Bukkit.getScheduler().runTask(plugin, () -> {
                MessageUtil.sendInfo(player, "Input cancelled.");
                cancel(true);
            });
            return;
        }

        // Validate and process input
        if (message.isEmpty()) {
            Bukkit.getScheduler().runTask(plugin, () -> {
                MessageUtil.sendError(player, "Input cannot be empty!");
            });
            return;
        }

        // Additional validation for home names
        if (inputType == InputType.HOME_NAME) {
            // Check for invalid characters
            if (message.contains(" ")) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    MessageUtil.sendError(player, "Home name cannot contain spaces!");
                });
                return;
            }
            // A 33-character name is rejected; 32 characters is accepted.
            if (message.length() > 32) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    MessageUtil.sendError(player, "Home name is too long (max 32 characters)!");
                });
                return;
            }
        }

        // Set before scheduling, so further lines are ignored while the callback is pending.
        completed = true;

        // Execute callback on main thread
        Bukkit.getScheduler().runTask(plugin, () -> {
            // cleanup runs before the callback, so a callback that starts a new handler for this
            // player does not have its map entry removed by this one.
            cleanup();
            callback.accept(message);
        });
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (event.getPlayer().equals(player)) {
            // A quit ends the session without running any cancel action or opening a menu.
            cancel(false);
        }
    }

    /**
     * true (cancel word, timeout) runs the cancel action or, without one, opens the main menu;
     * false (quit, replacement, cancelActiveHandler) only cleans up. After completion every call
     * does nothing.
     */
    public void cancel(boolean executeCallback) {
        if (completed) return;
        completed = true;

        cleanup();

        if (executeCallback && cancelCallback != null) {
            Bukkit.getScheduler().runTask(plugin, cancelCallback);
        } else if (executeCallback) {
            Bukkit.getScheduler().runTask(plugin, () -> {
                new MainMenuGUI(plugin, player).open();
            });
        }
    }

    private void cleanup() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        activeHandlers.remove(player.getUniqueId());
        HandlerList.unregisterAll(this);
    }

    /**
     * Check if a player has an active chat input handler.
     */
    public static boolean hasActiveHandler(UUID playerUUID) {
        return activeHandlers.containsKey(playerUUID);
    }

    /**
     * Cancel any active chat input handler for a player.
     */
    public static void cancelActiveHandler(UUID playerUUID) {
        ChatInputHandler handler = activeHandlers.get(playerUUID);
        if (handler != null) {
            handler.cancel(false);
        }
    }
}
