/*
 * Answers the getuuid and getname commands by looking a player up in the PlayerDataManager, either
 * from name to UUID or from UUID to last known name. The permission provider, manager and
 * configuration are copied from the plugin in the constructor, so this object must be built after
 * the plugin has set them. Configured messages are formatted with '$' before they are sent.
 */
package de.cydadex.command;

import de.cydadex.ItemCurrency;
import de.cydadex.configuration.ConfigurationLoader;
import de.cydadex.database.PlayerDataManager;
import de.cydadex.util.ItemCurrencyUtil;

import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class GetCommand implements CommandExecutor {

    private ItemCurrency        plugin;
    private PlayerDataManager   pdMng;
    private ConfigurationLoader config;
    private Permission          perm;

    /**
     * @param plugin
     *            Plugin the command belongs to.
     */
    public GetCommand(ItemCurrency plugin) {
        // The references are fixed at construction, so a later change on the plugin is not seen
        // here.
        this.plugin = plugin;
        this.pdMng = plugin.getPlayerDataManager();
        this.config = plugin.getConfigurationLoader();
        this.perm = this.plugin.getPermission();
    }

    @Override
    public boolean onCommand(CommandSender cs, Command cmd, String cmdLabel, String[] args) {
        // Each branch checks the argument count first, then the permission, then does the lookup,
        // so a wrong argument count gets the usage message even without permission. The two
        // commands check different permission nodes.
        if (cmd.getName().equalsIgnoreCase("getuuid")) {
            if (args.length == 1) {
                if (perm.has(cs, "itemcurrency.money.getself")) {
                    String name = args[0];
                    UUID uuid = this.pdMng.getUUID(name);
                    // A null UUID means the name is unknown; otherwise the reply has the form
                    // name:uuid.
                    if (uuid == null) {
                        cs.sendMessage(ItemCurrencyUtil.formatString(config.messageGetUuidNotFound, '$'));
                    } else {
                        cs.sendMessage(name + ":" + uuid);
                    }
                } else {
                    cs.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPermission, '$'));
                }
            } else {
                cs.sendMessage(ItemCurrencyUtil.formatString(config.messageGetUuidWrongUsage, '$'));
            }
        } else if (cmd.getName().equalsIgnoreCase("getname")) {
            if (args.length == 1) {
                if (perm.has(cs, "itemcurrency.get")) {
                    UUID uuid;
                    try {
                        // A malformed UUID gets a fixed reply and still returns true, so Bukkit
                        // does not show its usage text.
                        uuid = UUID.fromString(args[0]);
                    }
                    catch (IllegalArgumentException e) {
                        cs.sendMessage("Invalid UUID.");
                        return true;
                    }

                    String lastNameKnown = this.pdMng.getLastNameKnown(uuid);
                    // An empty last known name is treated as no record for that UUID.
                    if (!lastNameKnown.equals("")) {
                        cs.sendMessage(lastNameKnown + ":" + uuid);
                    } else {
                        cs.sendMessage(ItemCurrencyUtil.formatString(config.messageGetNameNotFound, '$'));
                    }
                } else {
                    cs.sendMessage(ItemCurrencyUtil.formatString(config.messageNoPermission, '$'));
                }
            } else {
                cs.sendMessage(ItemCurrencyUtil.formatString(config.messageGetNameWrongUsage, '$'));
            }
        } else {
            // Returning false for any other command lets Bukkit show the command's usage; every
            // handled path returns true.
            return false;
        }
        return true;
    }

}
