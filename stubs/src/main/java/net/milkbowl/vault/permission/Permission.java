// Stand-in for Vault's Permission service: has(sender, node) asks the sender.
package net.milkbowl.vault.permission;

import org.bukkit.command.CommandSender;

public abstract class Permission {
    public boolean has(CommandSender sender, String permission) {
        return sender.hasPermission(permission);
    }
}
