// Stand-in for the Paper API (stubs/): an online player. What the player was sent (messages, action
// bar, the open menu) is kept so that the console start and the tests can read it back.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

public class Player implements CommandSender, InventoryHolder {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final List<String> received = new ArrayList<>();
    private final List<PotionEffect> effects = new ArrayList<>();
    private Location location;
    private InventoryView openView;
    private String actionBar;
    private int level;
    private float exp;

    public Player(Server server, String name, boolean op, Location location) {
        this.server = server;
        this.name = name;
        // Offline-mode servers derive the id from the name, so it is the same after a restart.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        server.echo("[" + name + "] " + ChatColor.stripColor(message));
    }

    public void sendActionBar(String message) {
        actionBar = message;
        server.echo("[" + name + " action bar] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public boolean isOnline() {
        return server.getPlayer(uniqueId) == this;
    }

    /** Moves the player at once; the future is already complete. */
    public CompletableFuture<Boolean> teleportAsync(Location target) {
        location = target.clone();
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Closes the open inventory first, as a server does. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, inventory, this);
        server.echo(describeMenu());
        return openView;
    }

    public void closeInventory() {
        InventoryView closing = openView;
        if (closing != null) {
            openView = null;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public void addPotionEffect(PotionEffect effect) {
        effects.add(effect);
    }

    public List<PotionEffect> getActivePotionEffects() {
        return effects;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    /** Every chat message sent to the player, in order. */
    public List<String> getReceived() {
        return received;
    }

    public String getActionBar() {
        return actionBar;
    }

    /** The open menu's title and each filled slot as "slot: name | lore", or a note that none is open. */
    public String describeMenu() {
        if (openView == null) {
            return "[" + name + "] no menu open";
        }
        Inventory top = openView.getTopInventory();
        StringBuilder text = new StringBuilder("[" + name + " menu] " + ChatColor.stripColor(openView.getTitle()));
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            // Unnamed fillers (the menus' separators) have nothing to read.
            if (item != null && !item.describe().trim().startsWith("|")) {
                text.append(System.lineSeparator()).append("  ").append(slot).append(": ").append(item.describe());
            }
        }
        return text.toString();
    }
}
