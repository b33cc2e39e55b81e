// Stand-in for the server API's World: items dropped into it are printed.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;

    public World(Server server) {
        this.server = server;
    }

    public String getName() {
        return "world";
    }

    public void dropItem(Location location, ItemStack item) {
        server.print("dropped " + server.describe(item) + " at " + location);
    }
}
