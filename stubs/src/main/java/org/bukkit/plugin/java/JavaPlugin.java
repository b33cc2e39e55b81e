// Stand-in for the server API's JavaPlugin: a plug-in's data folder (plugins/<name>), the resources of its own
// jar, its commands from plugin.yml and its server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader loader;
    private boolean enabled;

    public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Marks the plug-in enabled before onEnable and disabled before onDisable, as a server does. */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    /** A resource of the plug-in's own jar, not of the server's class path; null when it has none. */
    public InputStream getResource(String name) {
        try {
            URL url = loader instanceof URLClassLoader ? ((URLClassLoader) loader).findResource(name) : null;
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a resource of the jar into the data folder, creating folders; an existing file stays unless replace. */
    public void saveResource(String name, boolean replace) {
        InputStream in = getResource(name);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
        }
        File out = new File(dataFolder, name);
        out.getParentFile().mkdirs();
        try (InputStream source = in) {
            if (replace || !out.exists()) {
                Files.copy(source, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + out, e);
        }
    }

    /** The plug-in's own command of that name from plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }
}
