// Stand-in for the server API's ItemMeta: display name and lore of an item.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A concrete class here, while in the server API ItemMeta is an interface whose instances come
 * from the item factory.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<String>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<String>(lore);
    }

    public boolean isEmpty() {
        return !hasDisplayName() && !hasLore();
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta && Objects.equals(displayName, ((ItemMeta) other).displayName)
                && Objects.equals(hasLore() ? lore : null, ((ItemMeta) other).hasLore() ? ((ItemMeta) other).lore : null);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, hasLore() ? lore : null);
    }
}
