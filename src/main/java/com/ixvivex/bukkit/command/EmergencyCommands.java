/*
 * Lets a player confirm or cancel a pending emergency teleport. Both commands are player-only and
 * hand the real work to EmergencyTeleportManager, which keeps the pending state; this class only
 * turns the outcome into a success or error message.
 */
package com.ixvivex.bukkit.command;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.manager.EmergencyTeleportManager;
import com.ixvivex.bukkit.util.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EmergencyCommands implements CommandExecutor {

    private final TP plugin;

    public EmergencyCommands(TP plugin) {
        this.plugin = plugin;
    }

    public void register() {
        plugin.getCommand("confirmemergency").setExecutor(this);
        plugin.getCommand("cancelemergency").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            MessageUtil.sendError(sender, "This command can only be used by players");
            return true;
        }

        String cmd = command.getName().toLowerCase();

        // Routing uses the registered command name, so aliases reach the same handler.
        switch (cmd) {
            case "confirmemergency" -> handleConfirmEmergency(player);
            case "cancelemergency" -> handleCancelEmergency(player);
        }

        return true;
    }

    private void handleConfirmEmergency(Player player) {
        EmergencyTeleportManager emergencyMgr = plugin.getEmergencyTeleportManager();
        // The manager decides the outcome and supplies the message text; this method only picks
        // the success or error style.
        EmergencyTeleportManager.EmergencyResult result = emergencyMgr.confirmEmergency(player);

        if (result.isSuccess()) {
            MessageUtil.sendSuccess(player, result.getMessage());
        } else {
            MessageUtil.sendError(player, result.getMessage());
        }
    }

    private void handleCancelEmergency(Player player) {
        EmergencyTeleportManager emergencyMgr = plugin.getEmergencyTeleportManager();
        // Returns false when nothing was pending, which becomes the error message.
        boolean cancelled = emergencyMgr.cancelEmergency(player.getUniqueId());

        if (cancelled) {
            MessageUtil.sendSuccess(player, "Emergency teleport cancelled");
        } else {
            MessageUtil.sendError(player, "No pending emergency teleport");
        }
    }
}
