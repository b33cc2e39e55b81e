// Stand-in for the server API's item types (org.bukkit.Material): the ones the plug-in and its tests use.
package org.bukkit;

public enum Material {
    AIR, CLAY_BRICK, IRON_INGOT, GOLD_INGOT, GOLD_BLOCK, STICK
}
