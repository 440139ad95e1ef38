/*
 * Chest menus share this skeleton: a subclass fills slots in setupInventory and reacts in
 * handleClick, while open fills the inventory, shows it and registers the menu with the plugin's
 * inventory listener so that later clicks reach handleClick. The player and inventory are fixed at
 * construction, and the button helpers build named items with § colour codes for subclasses to
 * place.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Base of every chest menu. The menu is the inventory's holder, which is how InventoryListener
 * tells its clicks apart.
 */
public abstract class BaseGUI implements InventoryHolder {

    protected final Player player;
    protected final Inventory inventory;

    protected BaseGUI(Player player, String title, int rows) {
        this.player = player;
        // The size is rows times nine, so 6 rows give a 54-slot chest; passing this as holder ties
        // the inventory back to its menu.
        this.inventory = Bukkit.createInventory(this, rows * 9, title);
    }

    protected abstract void setupInventory();

    public abstract void handleClick(int slot, ItemStack clicked);

    /**
     * Fills the inventory here rather than in the constructor, because subclasses set their fields
     * after super returns.
     */
    public void open() {
        setupInventory();
        player.openInventory(inventory);
        TP.getInstance().getInventoryListener().registerGUI(player.getUniqueId(), this);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Lore is used as given, so a call with no lore lines sets an empty list; when the item has no
     * meta it comes back unnamed.
     */
    protected ItemStack createButton(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }

    protected ItemStack createSeparator() {
        // A single space as the name leaves the filler pane with no visible title.
        return createButton(Material.GRAY_STAINED_GLASS_PANE, " ");
    }

    protected ItemStack createBackButton() {
        return createButton(Material.ARROW, "§c← Back", "§7Go back");
    }

    protected ItemStack createConfirmButton(String name) {
        return createButton(Material.LIME_CONCRETE, name, "§7Click to confirm");
    }

    protected ItemStack createCancelButton() {
        return createButton(Material.BARRIER, "§c✖ Cancel", "§7Click to cancel");
    }
}
