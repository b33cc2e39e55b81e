// Stand-in for the server API's Plugin.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    Server getServer();

    PluginDescriptionFile getDescription();

    boolean isEnabled();
}
