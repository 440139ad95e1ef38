/*
 * Logs a single readiness message through MessageUtil whenever Bukkit fires ServerLoadEvent, which
 * happens after server startup and after a reload; the handler ignores the event's details.
 */
package com.ixvivex.bukkit.listener;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.util.MessageUtil;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerLoadEvent;

/**
 * Handles server-level events like load
 */
public class ServerListener implements Listener {
    private final TP plugin;
    
    public ServerListener(TP plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Handle server load event
     */
    @EventHandler
    public void onServerLoad(ServerLoadEvent event) {
        MessageUtil.log("Server has loaded. TP Home is ready!");
    }
}
