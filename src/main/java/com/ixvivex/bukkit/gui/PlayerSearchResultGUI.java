package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;

import org.bukkit.entity.Player;

/**
 * The player teleport menu narrowed to the names that contain the search query, ignoring case.
 */
public class PlayerSearchResultGUI extends TpaMenuGUI {

    public PlayerSearchResultGUI(TP plugin, Player player, String query) {
        super(plugin, player);
        onlinePlayers.removeIf(online -> !online.getName().toLowerCase().contains(query.toLowerCase()));
    }
}
