// Stand-in for the server API's ShapelessRecipe: ingredients in any place of the grid.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public class ShapelessRecipe implements Recipe {
    private final ItemStack result;
    private final List<Material> ingredients = new ArrayList<Material>();

    public ShapelessRecipe(ItemStack result) {
        this.result = result.clone();
    }

    /**
     * No limit here; the server API rejects more than nine ingredients.
     */
    public ShapelessRecipe addIngredient(int count, Material ingredient) {
        for (int i = 0; i < count; i++) {
            ingredients.add(ingredient);
        }
        return this;
    }

    public List<Material> getIngredients() {
        return ingredients;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
