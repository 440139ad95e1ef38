// Stand-in for the Paper API (stubs/): a fixed number of item slots. As on a server, a slot past the
// size throws, and a stack whose amount drops to 0 leaves its slot empty.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    public String getTitle() {
        return title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /** The stack held in the slot itself, so changing its amount changes the inventory. */
    public ItemStack getItem(int slot) {
        ItemStack item = slots[slot];
        return item == null || item.getAmount() <= 0 ? null : item;
    }

    public void setItem(int slot, ItemStack item) {
        if (slot < 0 || slot >= slots.length) {
            throw new ArrayIndexOutOfBoundsException("Slot " + slot + " is outside an inventory of " + slots.length);
        }
        slots[slot] = item;
    }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    /** True when stacks of the item's type add up to at least the amount. */
    public boolean containsAtLeast(ItemStack item, int amount) {
        int count = 0;
        for (ItemStack stack : getContents()) {
            if (stack != null && stack.getType() == item.getType()) {
                count += stack.getAmount();
            }
        }
        return count >= amount;
    }

    /** Takes each item's amount from the stacks of its type, first slot first; returns what could not be taken. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int remaining = items[i].getAmount();
            for (ItemStack stack : getContents()) {
                if (remaining > 0 && stack != null && stack.getType() == items[i].getType()) {
                    int take = Math.min(remaining, stack.getAmount());
                    stack.setAmount(stack.getAmount() - take);
                    remaining -= take;
                }
            }
            if (remaining > 0) {
                left.put(i, new ItemStack(items[i].getType(), remaining));
            }
        }
        return left;
    }

    /** Fills the first empty slots with stacks of at most 64; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int remaining = items[i].getAmount();
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    int put = Math.min(64, remaining);
                    slots[slot] = new ItemStack(items[i].getType(), put);
                    remaining -= put;
                }
            }
            if (remaining > 0) {
                left.put(i, new ItemStack(items[i].getType(), remaining));
            }
        }
        return left;
    }
}
