// Stand-in for the server API's PluginManager: loads a plug-in from its jar or folder with its own class loader
// and plugin.yml, enables and disables it, and calls the @EventHandler methods of its listeners in priority order.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final List<Registration> handlers = new ArrayList<Registration>();

    private static class Registration {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler handler;

        Registration(Plugin plugin, Listener listener, Method method, EventHandler handler) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.handler = handler;
        }
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Loads the plug-in of a jar (or a classes folder): its plugin.yml, main class, commands and permissions. */
    @SuppressWarnings("unchecked")
    public Plugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) {
            throw new IOException(file + " has no plugin.yml");
        }
        Map<String, Object> description;
        try (InputStream in = yml.openStream()) {
            description = (Map<String, Object>) new Yaml().load(in);
        }
        PluginDescriptionFile desc = new PluginDescriptionFile(description);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(desc.getMain()).getDeclaredConstructor().newInstance();
        addPlugin(plugin, desc, loader);
        return plugin;
    }

    /** Makes a plug-in known to the server, with the commands and default permissions of its description. */
    public void addPlugin(JavaPlugin plugin, PluginDescriptionFile desc, ClassLoader loader) {
        plugin.init(server, desc, new File(server.getPluginsFolder(), desc.getName()), loader);
        for (Map.Entry<String, Map<String, Object>> command : desc.getSection("commands").entrySet()) {
            Object usage = command.getValue() == null ? null : command.getValue().get("usage");
            server.addCommand(new PluginCommand(command.getKey(), usage == null ? "/<command>" : usage.toString(), plugin));
        }
        for (Map.Entry<String, Map<String, Object>> permission : desc.getSection("permissions").entrySet()) {
            // Only a YAML true default gives a default permission here; a server also honours
            // defaults such as op and not op, which this ignores.
            if (permission.getValue() != null && Boolean.TRUE.equals(permission.getValue().get("default"))) {
                server.addDefaultPermission(permission.getKey());
            }
        }
        plugins.add(plugin);
    }

    public Plugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Only sets the plug-in enabled and runs onEnable; no PluginEnableEvent is called, unlike a
     * server's plugin manager, which calls one after enabling.
     */
    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(true);
        }
    }

    /** Calls onDisable and drops the plug-in's listeners, commands, services and tasks; also while it enables. */
    public void disablePlugin(Plugin plugin) {
        // No PluginDisableEvent is called here, while a server calls one before onDisable.
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            synchronized (handlers) {
                handlers.removeIf(each -> each.plugin == plugin);
            }
            server.removeCommands(plugin);
            server.getServicesManager().unregisterAll(plugin);
            server.getScheduler().cancelTasks(plugin);
        }
    }

    public void disablePlugins() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disablePlugin(plugins.get(i));
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterTypes().length == 1) {
                synchronized (handlers) {
                    handlers.add(new Registration(plugin, listener, method, handler));
                }
            }
        }
    }

    /** Calls each handler of the event, lowest priority first; a handler's exception is logged, as a server does. */
    public void callEvent(Event event) {
        List<Registration> called;
        synchronized (handlers) {
            called = new ArrayList<Registration>(handlers);
        }
        called.sort(Comparator.comparing(each -> each.handler.priority()));
        // The handler's ignoreCancelled is never read, so a cancelled event still reaches every
        // handler, unlike a server, which skips handlers marked ignoreCancelled.
        for (Registration each : called) {
            if (each.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    each.method.invoke(each.listener, event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                            + " to " + each.plugin.getName(), cause);
                }
            }
        }
    }
}
