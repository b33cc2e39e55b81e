// Stand-in for the server API's Player: a named player with a UUID, an inventory, a place in the world and
// messages that print as "[to NAME] text".
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements OfflinePlayer, CommandSender {
    private final Server server;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private String name;

    public Player(Server server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(this, node);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return server.getWorld();
    }

    public Location getLocation() {
        return new Location(server.getWorld(), 0, 64, 0);
    }
}
