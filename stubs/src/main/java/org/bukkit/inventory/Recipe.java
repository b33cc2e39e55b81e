// Stand-in for the server API's Recipe.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
