// Stand-in for the server API's Location: a point in a world.
package org.bukkit;

public class Location {
    private final World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves this location and returns it, as the server API does. */
    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + "," + y + "," + z;
    }
}
