package com.ixvivex.bukkit.manager;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages player-to-player teleport functionality (/tpa system)
 * Uses a per-player teleport cooldown for the requester
 */
public class PlayerTeleportManager {

    public static final String PLAYER_TP_HOME_NAME = "__player_teleport__";

    private final TP plugin;

    /**
     * Pending teleport requests
     * Maps target player UUID -> request
     */
    private final Map<UUID, TeleportRequest> pendingRequests;

    /**
     * Active teleport tasks for cancellation
     * Maps requester UUID -> task
     */
    private final Map<UUID, BukkitTask> activeTeleportTasks;

    /**
     * Timeout tasks for pending requests
     * Maps target player UUID -> timeout task
     */
    private final Map<UUID, BukkitTask> timeoutTasks;

    /**
     * Teleport request data
     */
    public static class TeleportRequest {
        public final UUID requesterUUID;
        public final UUID targetUUID;
        public final long createdTime;
        /**
         * This equals the 2400-tick timeout in sendRequest (2400 / 20 = 120 s); change both
         * together.
         */
        public static final long EXPIRY_MILLIS = 120000; // 2 minutes

        public TeleportRequest(UUID requesterUUID, UUID targetUUID) {
            this.requesterUUID = requesterUUID;
            this.targetUUID = targetUUID;
            this.createdTime = System.currentTimeMillis();
        }

        public boolean isExpired() {
            return System.currentTimeMillis() - createdTime > EXPIRY_MILLIS;
        }
    }

    /**
     * Acceleration recipe for TP cooldown
     */
    public static class TpAccelerationRecipe {
        private final String id;
        private final String itemName;
        private final int count;
        private final long secondsReduction;

        public TpAccelerationRecipe(String id, String itemName, int count, long secondsReduction) {
            this.id = id;
            this.itemName = itemName;
            this.count = count;
            this.secondsReduction = secondsReduction;
        }

        public String getId() {
            return id;
        }

        public String getDescription() {
            // § starts a Minecraft colour code; §e is yellow.
            return "§e" + itemName + " x" + count;
        }
    }

    /**
     * Results of teleport operations
     */
    public enum TpResultType {
        REQUEST_SENT,
        ON_COOLDOWN,
        FAILURE,
        TELEPORT_STARTED,
        TELEPORT_SUCCESS,
        REQUEST_DENIED,
        REQUESTER_ON_COOLDOWN,
        ACCELERATION_SUCCESS
    }

    /**
     * Operation result
     */
    public static class TpResult {
        private final TpResultType type;
        private final String message;
        private final long cooldownTicks;
        private final long ticksReduced;
        private final long remainingTicks;
        private final AccelerationManager.AccelerationRecipe recipe;

        public TpResult(TpResultType type, String message) {
            this(type, message, 0, 0, 0, null);
        }

        public TpResult(TpResultType type, String message, long cooldownTicks) {
            this(type, message, cooldownTicks, 0, 0, null);
        }

        public TpResult(TpResultType type, String message, long cooldownTicks,
                       long ticksReduced, long remainingTicks, AccelerationManager.AccelerationRecipe recipe) {
            this.type = type;
            this.message = message;
            this.cooldownTicks = cooldownTicks;
            this.ticksReduced = ticksReduced;
            this.remainingTicks = remainingTicks;
            this.recipe = recipe;
        }

        public TpResultType getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }

        public long getCooldownTicks() {
            return cooldownTicks;
        }

        public long getTicksReduced() {
            return ticksReduced;
        }

        public long getRemainingTicks() {
            return remainingTicks;
        }

        public AccelerationManager.AccelerationRecipe getRecipe() {
            return recipe;
        }
    }

    public PlayerTeleportManager(TP plugin) {
        this.plugin = plugin;
        this.pendingRequests = new HashMap<>();
        this.activeTeleportTasks = new HashMap<>();
        this.timeoutTasks = new HashMap<>();
    }

    /**
     * Send a teleport request
     * @param requester The requester
     * @param target The target player
     * @return Operation result
     */
    public TpResult sendRequest(Player requester, Player target) {
        UUID requesterUUID = requester.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        // Check the requester's player teleport cooldown
        CooldownManager cooldownMgr = plugin.getCooldownManager();
        // The cooldown is checked only when sending, not on accept, and is returned as ticks
        // (seconds × 20).
        if (cooldownMgr.isPlayerTeleportOnCooldown(requesterUUID)) {
            long remainingSeconds = cooldownMgr.getRemainingPlayerTeleportSeconds(requesterUUID);
            return new TpResult(TpResultType.ON_COOLDOWN,
                "You are on player teleport cooldown", remainingSeconds * 20);
        }

        // Cancel any existing timeout task for this target
        cancelTimeoutTask(targetUUID);

        // Store the request
        TeleportRequest request = new TeleportRequest(requesterUUID, targetUUID);
        // Requests are keyed by target, so a target holds at most one. A new request from anyone
        // replaces the old one, and because the old timeout was cancelled just before, the earlier
        // requester gets no expiry message.
        pendingRequests.put(targetUUID, request);

        // Create timeout task (2 minutes = 2400 ticks)
        BukkitTask timeoutTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // This is an identity check, so a timeout from a replaced request never removes or
            // announces the newer one.
            if (pendingRequests.get(targetUUID) == request) {
                pendingRequests.remove(targetUUID);
                timeoutTasks.remove(targetUUID);

                // Notify both players
                Player requesterPlayer = Bukkit.getPlayer(requesterUUID);
                Player targetPlayer = Bukkit.getPlayer(targetUUID);

                if (requesterPlayer != null && requesterPlayer.isOnline()) {
                    // The names come from the Player objects captured at send time, so they are
                    // still available when a player has gone offline.
                    MessageUtil.sendError(requesterPlayer,
                        "Your teleport request to " + target.getName() + " has expired");
                }
                if (targetPlayer != null && targetPlayer.isOnline()) {
                    MessageUtil.sendInfo(targetPlayer,
                        "Teleport request from " + requester.getName() + " has expired");
                }
            }
        }, 2400L); // 2 minutes timeout

        // Stored so accept, deny or a newer request can cancel it before it fires.
        timeoutTasks.put(targetUUID, timeoutTask);

        return new TpResult(TpResultType.REQUEST_SENT, target.getName());
    }

    /**
     * Accept a teleport request
     * Uses the requester's player teleport cooldown
     * @param acceptor The player accepting
     * @param server The server used to look up the requester
     * @return Operation result
     */
    public TpResult acceptRequest(Player acceptor, Server server) {
        UUID acceptorUUID = acceptor.getUniqueId();

        // Check for pending request
        TeleportRequest request = pendingRequests.get(acceptorUUID);
        // isExpired covers the case where the 2400-tick timeout has not run yet, so both limits
        // must stay at 120 s.
        if (request == null || request.isExpired()) {
            pendingRequests.remove(acceptorUUID);
            cancelTimeoutTask(acceptorUUID);
            return new TpResult(TpResultType.FAILURE, "No pending teleport request");
        }

        // Get the requester
        Player requester = server.getPlayer(request.requesterUUID);
        if (requester == null || !requester.isOnline()) {
            pendingRequests.remove(acceptorUUID);
            cancelTimeoutTask(acceptorUUID);
            return new TpResult(TpResultType.FAILURE, "Requester is no longer online");
        }

        // Remove request and cancel timeout task
        pendingRequests.remove(acceptorUUID);
        // The request is consumed before the delay starts, so a failed start or a cancelled delay
        // means it must be sent again.
        cancelTimeoutTask(acceptorUUID);

        // Notify requester that request was accepted
        MessageUtil.sendSuccess(requester, "§a" + acceptor.getName() + " accepted your teleport request!");

        // Start teleport for the requester
        boolean started = plugin.getTeleportDelayManager().startTeleport(requester, "tpa-" + acceptor.getName(), () -> {
            // Double-check both players are still online
            if (!requester.isOnline() || !acceptor.isOnline()) {
                // Clean up if either went offline
                if (requester.isOnline()) {
                    MessageUtil.sendError(requester, acceptor.getName() + " went offline. Teleport cancelled.");
                }
                if (acceptor.isOnline()) {
                    MessageUtil.sendError(acceptor, requester.getName() + " went offline. Teleport cancelled.");
                }
                activeTeleportTasks.remove(requester.getUniqueId());
                return;
            }

            // Teleport the requester to the acceptor
            requester.teleportAsync(acceptor.getLocation()).thenRun(() -> {
                // Runs after the async teleport completes. The destination is where the acceptor
                // stood when the delay ended, not at accept time.
                MessageUtil.sendSuccess(requester, "§aYou have been teleported to " + acceptor.getName() + "!");
                MessageUtil.sendSuccess(acceptor, "§a" + requester.getName() + " has been teleported to you!");
            });

            // Start cooldown for the requester
            CooldownManager cooldownMgr = plugin.getCooldownManager();
            // The cooldown starts as soon as the teleport is issued, not when it completes, so it
            // applies even if the teleport fails.
            cooldownMgr.startPlayerTeleportCooldown(requester.getUniqueId());

            activeTeleportTasks.remove(requester.getUniqueId());
        });

        // The request was already removed above, so a failed start needs a new /tpa.
        if (!started) {
            return new TpResult(TpResultType.FAILURE, "Could not start teleport (already teleporting?)");
        }

        return new TpResult(TpResultType.TELEPORT_STARTED, requester.getName());
    }

    /**
     * Deny a teleport request
     * @param acceptorUUID The acceptor's UUID
     * @return Operation result
     */
    public TpResult denyRequest(UUID acceptorUUID) {
        // The request is removed first, so a second deny for the same request gets FAILURE.
        TeleportRequest request = pendingRequests.remove(acceptorUUID);
        if (request == null) {
            return new TpResult(TpResultType.FAILURE, "No pending teleport request");
        }

        // Cancel timeout task
        cancelTimeoutTask(acceptorUUID);

        // getPlayer returns null for an offline requester, and the name then falls back to
        // "Unknown player".
        Player requester = Bukkit.getPlayer(request.requesterUUID);
        if (requester != null) {
            return new TpResult(TpResultType.REQUEST_DENIED, requester.getName());
        }

        return new TpResult(TpResultType.REQUEST_DENIED, "Unknown player");
    }

    /**
     * Accelerate a player's TP cooldown
     * @param player The player
     * @param recipeId Recipe ID
     * @return Operation result
     */
    public TpResult accelerate(Player player, String recipeId) {
        return new TpResult(TpResultType.FAILURE, "Acceleration not implemented yet");
    }

    /**
     * Get a pending teleport request for a player
     * @param playerUUID The player UUID
     * @return The request, or null if none
     */
    public TeleportRequest getPendingRequest(UUID playerUUID) {
        return pendingRequests.get(playerUUID);
    }

    /**
     * Get acceleration recipes
     * @return List of recipes
     */
    public List<TpAccelerationRecipe> getAccelerationRecipes() {
        return new ArrayList<>();
    }

    /**
     * Clear expired requests
     */
    public void clearExpiredRequests() {
        // Matching timeout tasks stay scheduled. When they fire they find the request gone and
        // send nothing, and their timeoutTasks entries remain until cancelTimeoutTask runs for
        // that target.
        pendingRequests.values().removeIf(TeleportRequest::isExpired);
    }

    /**
     * Show player TP cooldown to a player
     * @param player The player
     */
    public void syncCooldownToPlayer(Player player) {
        CooldownManager cooldownMgr = plugin.getCooldownManager();
        if (cooldownMgr.isPlayerTeleportOnCooldown(player.getUniqueId())) {
            long remainingSeconds = cooldownMgr.getRemainingPlayerTeleportSeconds(player.getUniqueId());
            // Nothing is sent when the cooldown is not active.
            MessageUtil.sendInfo(player, "Player teleport cooldown: " + MessageUtil.formatTime(remainingSeconds));
        }
    }

    /**
     * Cancel the timeout task for a specific target
     * @param targetUUID The target player's UUID
     */
    private void cancelTimeoutTask(UUID targetUUID) {
        // The entry is removed even if the task has already run, so the map does not keep finished
        // tasks.
        BukkitTask task = timeoutTasks.remove(targetUUID);
        if (task != null && !task.isCancelled()) {
            task.cancel();
        }
    }

    /**
     * Cancel all tasks and clear pending requests
     */
    public void cleanup() {
        // Cancel all timeout tasks
        for (BukkitTask task : timeoutTasks.values()) {
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
        }
        timeoutTasks.clear();

        // Cancel all active teleport tasks
        for (BukkitTask task : activeTeleportTasks.values()) {
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
        }
        activeTeleportTasks.clear();

        // Clear pending requests
        pendingRequests.clear();
    }
}
