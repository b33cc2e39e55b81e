// Stand-in for the server API's CraftingInventory: the crafting grid (matrix) and its result slot.
package org.bukkit.inventory;

public class CraftingInventory {
    private final ItemStack[] matrix;
    private ItemStack result;

    public CraftingInventory(ItemStack[] matrix, ItemStack result) {
        this.matrix = matrix;
        this.result = result;
    }

    public ItemStack[] getMatrix() {
        return matrix.clone();
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
