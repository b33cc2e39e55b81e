// Stand-in for the server API's World: items dropped into it are printed and kept.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;
    private final List<ItemStack> dropped = new ArrayList<ItemStack>();

    public World(Server server) {
        this.server = server;
    }

    public String getName() {
        return "world";
    }

    public void dropItem(Location location, ItemStack item) {
        dropped.add(item.clone());
        server.print("dropped " + server.describe(item) + " at " + location);
    }

    public List<ItemStack> getDroppedItems() {
        return dropped;
    }
}
