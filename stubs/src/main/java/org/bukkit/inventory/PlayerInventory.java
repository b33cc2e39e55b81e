// Stand-in for the server API's PlayerInventory: 36 slots holding live stacks of at most 64 items.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
    private static final int MAX_STACK = 64;
    private final ItemStack[] slots = new ItemStack[36];

    /** The live stacks, slot by slot; a change to one of them changes the inventory. */
    public ItemStack[] getContents() {
        return slots.clone();
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    /** Fills similar stacks up to 64, then empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < items.length; i++) {
            int rest = items[i].getAmount();
            for (ItemStack slot : slots) {
                if (rest > 0 && items[i].isSimilar(slot) && slot.getAmount() < MAX_STACK) {
                    int moved = Math.min(rest, MAX_STACK - slot.getAmount());
                    slot.setAmount(slot.getAmount() + moved);
                    rest -= moved;
                }
            }
            for (int s = 0; s < slots.length && rest > 0; s++) {
                if (slots[s] == null) {
                    slots[s] = items[i].clone();
                    slots[s].setAmount(Math.min(rest, MAX_STACK));
                    rest -= slots[s].getAmount();
                }
            }
            if (rest > 0) {
                ItemStack leftover = items[i].clone();
                leftover.setAmount(rest);
                left.put(i, leftover);
            }
        }
        return left;
    }

    /** Takes that many similar items from the slots; returns what could not be taken by argument index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < items.length; i++) {
            ItemStack wanted = items[i];
            int rest = wanted.getAmount();
            for (int s = 0; s < slots.length && rest > 0; s++) {
                if (wanted.isSimilar(slots[s])) {
                    int taken = Math.min(rest, slots[s].getAmount());
                    rest -= taken;
                    if (taken == slots[s].getAmount()) {
                        slots[s] = null;
                    } else {
                        slots[s].setAmount(slots[s].getAmount() - taken);
                    }
                }
            }
            if (rest > 0) {
                ItemStack leftover = wanted.clone();
                leftover.setAmount(rest);
                left.put(i, leftover);
            }
        }
        return left;
    }
}
