// Stand-in for the Paper API (stubs/): a stack of one item type with an optional name and lore.
package org.bukkit.inventory;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy; changes apply through setItemMeta. */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /** "name | lore / lore" without colour codes; the name is the type's when none is set. */
    public String describe() {
        String name = meta != null && meta.getDisplayName() != null ? meta.getDisplayName() : type.name();
        String lore = meta == null || meta.getLore() == null ? "" : String.join(" / ", meta.getLore());
        return ChatColor.stripColor(name).trim() + " | " + ChatColor.stripColor(lore) + (amount > 1 ? " x" + amount : "");
    }
}
