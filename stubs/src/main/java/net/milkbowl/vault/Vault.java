// Stand-in for the Vault plug-in: the stand-in server loads it before any jar; it registers a Permission
// provider that asks the server's own permissions.
package net.milkbowl.vault;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Permission.class, new Permission() {
        }, this, ServicePriority.Normal);
    }
}
