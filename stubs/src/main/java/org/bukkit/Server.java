// Stand-in for the game server (the server API's Server and the server program behind it): players, the user
// cache, recipes, commands with their permissions, the plug-in and services managers, the scheduler and the
// console output. Nothing of the game itself runs here.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final File userCache;
    private final List<String> output = Collections.synchronizedList(new ArrayList<String>());
    private final Logger logger = Logger.getAnonymousLogger();
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<Recipe> recipes = new ArrayList<Recipe>();
    private final Map<UUID, Player> known = new LinkedHashMap<UUID, Player>();
    private final Set<UUID> online = new HashSet<UUID>();
    private final Set<String> ops = new HashSet<String>();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private final Set<String> defaultPermissions = new HashSet<String>();
    private final World world = new World(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);

    /** A server whose folder holds plugins/ and the user cache, as a server's working folder does. */
    public Server(File folder) throws IOException {
        this.folder = folder;
        this.userCache = new File(folder, "usercache.txt");
        new File(folder, "plugins").mkdirs();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    print(record.getThrown().toString());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        if (userCache.exists()) {
            for (String line : Files.readAllLines(userCache.toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.split(" ");
                UUID uuid = UUID.fromString(parts[0]);
                known.put(uuid, new Player(this, parts[1], uuid));
            }
        }
        Bukkit.setServer(this);
    }

    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    public Logger getLogger() {
        return logger;
    }

    /** Prints a line of the console and keeps it, so that a caller can read what a step printed. */
    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    public List<String> getOutput() {
        return output;
    }

    /** What was printed since the output had that many lines, a line each. */
    public String outputSince(int mark) {
        synchronized (output) {
            return String.join("\n", output.subList(mark, output.size()));
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    // Players

    public synchronized Player getPlayer(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public synchronized Player getPlayer(UUID uuid) {
        return online.contains(uuid) ? known.get(uuid) : null;
    }

    /** The last player who joined with this name, else an offline-mode player of that name. */
    public synchronized OfflinePlayer getOfflinePlayer(String name) {
        Player found = null;
        for (Player player : known.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                found = player;
            }
        }
        return found != null ? found : new Player(this, name, offlineUuid(name));
    }

    public synchronized OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = known.get(uuid);
        return player != null ? player : new Player(this, null, uuid);
    }

    public synchronized Collection<Player> getOnlinePlayers() {
        List<Player> players = new ArrayList<Player>();
        for (Player player : known.values()) {
            if (online.contains(player.getUniqueId())) {
                players.add(player);
            }
        }
        return players;
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The player as the login sees it: remembered in the user cache, not yet online. */
    public synchronized Player login(String name, UUID uuid) throws IOException {
        Player player = known.remove(uuid);
        if (player == null) {
            player = new Player(this, name, uuid);
        }
        player.setName(name);
        known.put(uuid, player);
        StringBuilder cache = new StringBuilder();
        for (Player each : known.values()) {
            cache.append(each.getUniqueId()).append(' ').append(each.getName()).append('\n');
        }
        Files.write(userCache.toPath(), cache.toString().getBytes(StandardCharsets.UTF_8));
        return player;
    }

    public synchronized void setOnline(Player player, boolean isOnline) {
        if (isOnline) {
            online.add(player.getUniqueId());
        } else {
            online.remove(player.getUniqueId());
        }
    }

    public void setOp(String name) {
        ops.add(name.toLowerCase());
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    /** Operators have every permission, everybody has those that a plugin.yml gives by default. */
    public boolean hasPermission(Player player, String node) {
        return isOp(player.getName()) || defaultPermissions.contains(node);
    }

    public void addDefaultPermission(String node) {
        defaultPermissions.add(node);
    }

    // Recipes

    public boolean addRecipe(Recipe recipe) {
        recipes.add(recipe);
        return true;
    }

    /** The first shapeless recipe whose ingredients are exactly the items of the grid, or null. */
    public Recipe getCraftingRecipe(ItemStack[] matrix) {
        List<Material> grid = new ArrayList<Material>();
        for (ItemStack item : matrix) {
            if (item != null && item.getType() != Material.AIR) {
                grid.add(item.getType());
            }
        }
        Collections.sort(grid);
        for (Recipe recipe : recipes) {
            List<Material> needed = new ArrayList<Material>(((ShapelessRecipe) recipe).getIngredients());
            Collections.sort(needed);
            if (needed.equals(grid)) {
                return recipe;
            }
        }
        return null;
    }

    // Commands

    public void addCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(), command);
    }

    public void removeCommands(org.bukkit.plugin.Plugin plugin) {
        commands.values().removeIf(command -> command.getPlugin() == plugin);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Runs a command line as the sender; an exception is logged, as a server does. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"help\" for help.");
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", e);
        }
    }

    /** What the command's tab completer answers for a partial line; the last word may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getTabCompleter() == null) {
            return Collections.emptyList();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0],
                Arrays.copyOfRange(words, 1, words.length));
    }

    /** An item as the console shows it: amount, material, display name and lore. */
    public String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return item.getAmount() + " " + item.getType() + (meta.hasDisplayName() ? " '" + meta.getDisplayName() + "'" : "")
                + (meta.hasLore() ? " " + meta.getLore() : "");
    }

    /** Disables every plug-in and stops the timer thread. */
    public void shutdown() {
        pluginManager.disablePlugins();
        scheduler.shutdown();
    }
}
