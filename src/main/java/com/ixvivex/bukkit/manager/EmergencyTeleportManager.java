package com.ixvivex.bukkit.manager;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.data.HomeLocation;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Manages emergency teleport functionality (bypass cooldown with items + debuffs)
 */
public class EmergencyTeleportManager {

    /**
     * Result of an emergency teleport request
     */
    public static class EmergencyResult {
        private final boolean success;
        private final boolean needsConfirmation;
        private final boolean shouldOpenGui;
        private final String message;
        private final long remainingTicks;
        private final int itemCount;
        private final String itemName;
        private final int weaknessAmplifier;
        private final int slownessAmplifier;
        private final long debuffDurationMinutes;

        public EmergencyResult(boolean success, String message) {
            // The extra fields are zeroed, with itemName set to "" rather than null, so getters
            // never return null here.
            this(success, false, false, message, 0, 0, "", 0, 0, 0);
        }

        public EmergencyResult(boolean success, boolean needsConfirmation, boolean shouldOpenGui,
                               String message, long remainingTicks, int itemCount, String itemName,
                               int weaknessAmplifier, int slownessAmplifier, long debuffDurationMinutes) {
            this.success = success;
            this.needsConfirmation = needsConfirmation;
            this.shouldOpenGui = shouldOpenGui;
            this.message = message;
            this.remainingTicks = remainingTicks;
            this.itemCount = itemCount;
            this.itemName = itemName;
            this.weaknessAmplifier = weaknessAmplifier;
            this.slownessAmplifier = slownessAmplifier;
            this.debuffDurationMinutes = debuffDurationMinutes;
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean needsConfirmation() {
            return needsConfirmation;
        }

        public boolean shouldOpenGui() {
            return shouldOpenGui;
        }

        public String getMessage() {
            return message;
        }

        public long getRemainingTicks() {
            return remainingTicks;
        }

        public int getItemCount() {
            return itemCount;
        }

        public String getItemName() {
            return itemName;
        }

        public int getWeaknessAmplifier() {
            return weaknessAmplifier;
        }

        public int getSlownessAmplifier() {
            return slownessAmplifier;
        }

        public long getDebuffDurationMinutes() {
            return debuffDurationMinutes;
        }
    }

    private final TP plugin;

    /**
     * Pending emergency teleports awaiting confirmation
     * Maps player UUID to pending emergency data
     */
    private final Map<UUID, PendingEmergency> pendingEmergencies;

    /**
     * Pending emergency teleport data
     */
    private static class PendingEmergency {
        final UUID playerUUID;
        final String homeName;
        final Location targetLocation;
        final World targetWorld;
        long createdTime;

        PendingEmergency(UUID playerUUID, String homeName, Location targetLocation, World targetWorld) {
            this.playerUUID = playerUUID;
            this.homeName = homeName;
            this.targetLocation = targetLocation;
            this.targetWorld = targetWorld;
            this.createdTime = System.currentTimeMillis();
        }

        /**
         * The check is strictly greater than, so a confirmation at exactly 30,000 ms still counts.
         */
        boolean isExpired() {
            // Expires after 30 seconds
            return System.currentTimeMillis() - createdTime > 30000;
        }
    }

    public EmergencyTeleportManager(TP plugin) {
        this.plugin = plugin;
        this.pendingEmergencies = new HashMap<>();
    }

    /**
     * Request an emergency teleport
     * Calculates required items based on remaining cooldown
     * @param player The player
     * @param homeName Home name
     * @param homeLoc Home location
     * @param targetWorld Target world
     * @return EmergencyResult containing success status, message, and GUI state
     */
    public EmergencyResult requestEmergency(Player player, String homeName, HomeLocation homeLoc, World targetWorld) {
        // Check if emergency mode is enabled
        if (!plugin.getPluginConfig().isEnableEmergency()) {
            return new EmergencyResult(false, "Emergency teleport is disabled");
        }

        UUID playerUUID = player.getUniqueId();

        // Check if player has this specific home on cooldown
        CooldownManager cooldownMgr = plugin.getCooldownManager();
        // A home that is not on cooldown is reported as success with needsConfirmation false and
        // no pending entry, so callers must check needsConfirmation rather than isSuccess alone.
        if (!cooldownMgr.isOnCooldown(playerUUID, homeName)) {
            // Not on cooldown for this home, no emergency needed
            return new EmergencyResult(true, "Home is not on cooldown");
        }

        // Get remaining cooldown for this specific home
        long remainingSeconds = cooldownMgr.getRemainingSeconds(playerUUID, homeName);
        // 20 ticks per second, so 90 s becomes 1,800 ticks.
        long remainingTicks = remainingSeconds * 20; // Convert to ticks

        // Calculate required items based on remaining cooldown
        int baseItems = plugin.getPluginConfig().getEmergencyBaseItems();
        double itemPerSecond = plugin.getPluginConfig().getEmergencyItemPerSecond();
        // The cost rounds up after the per-second part is added. With base 5, 0.1 per second and
        // 95 s left: 5 + 9.5 = 14.5, which becomes 15 items.
        int itemsNeeded = (int) Math.ceil(baseItems + (remainingSeconds * itemPerSecond));

        // Get emergency item type
        String emergencyItemType = plugin.getPluginConfig().getEmergencyItemType();
        Material itemMaterial;
        try {
            // valueOf needs the exact, case-sensitive enum constant name. An unknown name falls
            // back to DIAMOND here and again in confirmEmergency, which must stay in step.
            itemMaterial = Material.valueOf(emergencyItemType);
        } catch (IllegalArgumentException e) {
            itemMaterial = Material.DIAMOND; // Fallback to diamond
        }

        // Get item name for display
        String itemName = itemMaterial.name().replace("_", " ");

        // Check if player has enough items
        ItemStack requiredItem =
            new ItemStack(itemMaterial, itemsNeeded);
        // containsAtLeast counts matching items across all stacks, so the required amount may be
        // split over several slots.
        if (!player.getInventory().containsAtLeast(requiredItem, itemsNeeded)) {
            return new EmergencyResult(false, "You need " + itemsNeeded + "x " + itemName);
        }

        // Convert home to Bukkit location
        Location targetLocation = homeLoc.toBukkitLocation();
        if (targetLocation == null) {
            return new EmergencyResult(false, "Invalid home location");
        }

        // Store pending emergency teleport
        PendingEmergency emergency = new PendingEmergency(playerUUID, homeName, targetLocation, targetWorld);
        // This replaces any earlier pending entry for the player. Only the latest request can be
        // confirmed, and its 30 s window starts now.
        pendingEmergencies.put(playerUUID, emergency);

        // Calculate debuff parameters (will be applied after confirmation)
        int weaknessAmplifier = plugin.getPluginConfig().getWeaknessAmplifier();
        int slownessAmplifier = plugin.getPluginConfig().getSlownessAmplifier();
        // Whole minutes only: 119 s left counts as 1 minute, and under 60 s gives 0. Only the
        // weakness duration is passed on in the result.
        long weaknessDurationMinutes = (remainingSeconds / 60) * plugin.getPluginConfig().getWeaknessDurationPerMinute();
        long slownessDurationMinutes = (remainingSeconds / 60) * plugin.getPluginConfig().getSlownessDurationPerMinute();

        // Return result indicating GUI should be shown
        return new EmergencyResult(false, true, true,
            "Confirm emergency teleport?", remainingTicks, itemsNeeded, itemName,
            weaknessAmplifier, slownessAmplifier, weaknessDurationMinutes);
    }

    /**
     * Confirm a pending emergency teleport
     * Consumes items and starts teleport with debuffs
     * @param player The player
     * @return EmergencyResult indicating success/failure
     */
    public EmergencyResult confirmEmergency(Player player) {
        UUID playerUUID = player.getUniqueId();

        // Check if there's a pending emergency
        PendingEmergency emergency = pendingEmergencies.get(playerUUID);
        // An expired entry is only cleaned up lazily, when the player confirms.
        if (emergency == null || emergency.isExpired()) {
            pendingEmergencies.remove(playerUUID);
            return new EmergencyResult(false, "No pending emergency teleport");
        }

        // Re-calculate items needed
        CooldownManager cooldownMgr = plugin.getCooldownManager();
        // The count is worked out again from the cooldown as it is now, so the price at
        // confirmation can be lower than the one shown in the GUI. Config edits made since the
        // request also apply here.
        long remainingSeconds = cooldownMgr.getRemainingSeconds(playerUUID, emergency.homeName);

        int baseItems = plugin.getPluginConfig().getEmergencyBaseItems();
        double itemPerSecond = plugin.getPluginConfig().getEmergencyItemPerSecond();
        int itemsNeeded = (int) Math.ceil(baseItems + (remainingSeconds * itemPerSecond));

        // Get emergency item type
        String emergencyItemType = plugin.getPluginConfig().getEmergencyItemType();
        Material itemMaterial;
        try {
            itemMaterial = Material.valueOf(emergencyItemType);
        } catch (IllegalArgumentException e) {
            itemMaterial = Material.DIAMOND;
        }

        // Remove items from inventory
        ItemStack item =
            new ItemStack(itemMaterial, itemsNeeded);
        // The items may have been dropped since the request
        if (!player.getInventory().containsAtLeast(item, itemsNeeded)) {
            pendingEmergencies.remove(playerUUID);
            return new EmergencyResult(false, "You need " + itemsNeeded + "x " + itemMaterial.name().replace("_", " "));
        }
        // This removes exactly itemsNeeded, the amount the check just above confirmed is present.
        player.getInventory().removeItem(item);

        // Teleport player with async chunk loading
        player.teleportAsync(emergency.targetLocation).thenAccept(teleported -> {
            // A teleport that did not happen gives the items back and changes nothing else.
            if (!teleported) {
                player.getInventory().addItem(item);
                MessageUtil.sendError(player, "Emergency teleport failed");
                return;
            }
            MessageUtil.sendSuccess(player, "Teleported to " + emergency.homeName + "!");

            // Apply debuffs
            long weaknessDurationSeconds = plugin.getPluginConfig().getWeaknessDurationPerMinute() * (remainingSeconds / 60) * 60;
            long slownessDurationSeconds = plugin.getPluginConfig().getSlownessDurationPerMinute() * (remainingSeconds / 60) * 60;

            if (weaknessDurationSeconds > 0) {
                PotionEffect weakness = new PotionEffect(PotionEffectType.WEAKNESS,
                    (int)(weaknessDurationSeconds * 20), plugin.getPluginConfig().getWeaknessAmplifier());
                player.addPotionEffect(weakness);
            }

            if (slownessDurationSeconds > 0) {
                PotionEffect slowness = new PotionEffect(PotionEffectType.SLOWNESS,
                    (int)(slownessDurationSeconds * 20), plugin.getPluginConfig().getSlownessAmplifier());
                player.addPotionEffect(slowness);
            }

            // Clear the cooldown for this specific home after emergency teleport
            cooldownMgr.clearCooldown(playerUUID, emergency.homeName);
        });

        // The pending entry is dropped at once, not when the teleport lands, so a second confirm
        // gets "No pending emergency teleport".
        pendingEmergencies.remove(playerUUID);
        return new EmergencyResult(true, "Emergency teleport initiated!");
    }

    /**
     * Cancel a pending emergency teleport
     * @param playerUUID Player UUID
     * @return true if a pending emergency was cancelled
     */
    public boolean cancelEmergency(UUID playerUUID) {
        return pendingEmergencies.remove(playerUUID) != null;
    }

    /**
     * Check if player has a pending emergency
     * @param playerUUID Player UUID
     * @return Pending emergency, or null if none
     */
    public PendingEmergency getPendingEmergency(UUID playerUUID) {
        return pendingEmergencies.get(playerUUID);
    }
}
