// The start: a stand-in for the server program. It loads Vault's stand-in, then every jar of plugins/ as a server
// does, and reads console lines. A plain line is a command of the console; these verbs stand for what players do:
// join NAME [UUID], quit NAME, op NAME, as NAME <command>, give NAME MATERIAL AMOUNT, inv NAME,
// craft NAME SLOT..., tab <partial command>, stop.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.Vault;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginDescriptionFile;

public class StandInServer {
    private final Server server;

    public StandInServer(File folder) throws IOException {
        server = new Server(folder);
        Map<String, Object> vault = new HashMap<String, Object>();
        vault.put("name", "Vault");
        vault.put("version", "stand-in");
        Vault plugin = new Vault();
        server.getPluginManager().addPlugin(plugin, new PluginDescriptionFile(vault), getClass().getClassLoader());
        server.getPluginManager().enablePlugin(plugin);
    }

    public Server getServer() {
        return server;
    }

    /** Loads and enables the jars of plugins/ in the order of their names. */
    public void loadPlugins() throws IOException, ReflectiveOperationException {
        File[] jars = server.getPluginsFolder().listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        // Jars load and enable one by one in file-name order; a server orders them by the depend
        // and softdepend entries of plugin.yml and loads all before enabling any.
        for (File jar : jars) {
            server.getPluginManager().enablePlugin(server.getPluginManager().loadPlugin(jar));
        }
    }

    /** Runs one console line, then the next tick; returns what was printed meanwhile, a line each. */
    public String run(String line) {
        int start = server.getOutput().size();
        try {
            handle(line.replaceFirst("^\\s+", ""), line.trim().split(" +"));
        } catch (RuntimeException | IOException e) {
            server.print("Error: " + e.getMessage());
        }
        server.getScheduler().tick();
        return server.outputSince(start);
    }

    private void handle(String line, String[] words) throws IOException {
        switch (words[0]) {
        case "join":
            UUID uuid = words.length > 2 ? UUID.fromString(words[2]) : Server.offlineUuid(words[1]);
            if (server.getPlayer(uuid) != null) {
                // A server kicks the player already online under that UUID and lets the new one
                // in; this refuses the new join instead.
                throw new IllegalArgumentException(words[1] + " is online already.");
            }
            Player joining = server.login(words[1], uuid);
            // Only the login event is called; a server also calls a PlayerJoinEvent once the
            // player joins, which this does not.
            server.getPluginManager().callEvent(new PlayerLoginEvent(joining));
            server.setOnline(joining, true);
            server.print(joining.getName() + " joined the game (" + uuid + ").");
            break;
        case "quit":
            Player quitting = player(words[1]);
            server.getPluginManager().callEvent(new PlayerQuitEvent(quitting));
            server.setOnline(quitting, false);
            server.print(quitting.getName() + " left the game.");
            break;
        case "op":
            server.setOp(words[1]);
            server.print("Made " + words[1] + " a server operator.");
            break;
        case "as":
            server.dispatchCommand(player(words[1]), line.split(" +", 3)[2]);
            break;
        case "give":
            give(player(words[1]), new ItemStack(Material.valueOf(words[2].toUpperCase()), Integer.parseInt(words[3])));
            break;
        case "inv":
            PlayerInventory inventory = player(words[1]).getInventory();
            for (int slot = 0; slot < inventory.getContents().length; slot++) {
                if (inventory.getItem(slot) != null) {
                    server.print("slot " + slot + ": " + server.describe(inventory.getItem(slot)));
                }
            }
            break;
        case "craft":
            craft(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
            break;
        case "tab":
            server.print(String.valueOf(server.tabComplete(server.getConsoleSender(), line.substring(4))));
            break;
        default:
            server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " online.");
        }
        return player;
    }

    /** Puts items into the player's inventory; what does not fit is dropped at the player. */
    private void give(Player player, ItemStack item) {
        for (ItemStack left : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItem(player.getLocation(), left);
        }
    }

    /** One item of each named slot goes into the next grid cell; a recipe result is crafted, else all goes back. */
    private void craft(Player player, String[] slots) {
        PlayerInventory inventory = player.getInventory();
        ItemStack[] matrix = new ItemStack[9];
        for (int i = 0; i < slots.length; i++) {
            int slot = Integer.parseInt(slots[i]);
            ItemStack item = inventory.getItem(slot);
            if (item == null) {
                throw new IllegalArgumentException("Slot " + slot + " is empty.");
            }
            matrix[i] = item.clone();
            matrix[i].setAmount(1);
            if (item.getAmount() == 1) {
                inventory.setItem(slot, null);
            } else {
                item.setAmount(item.getAmount() - 1);
            }
        }
        Recipe recipe = server.getCraftingRecipe(matrix);
        ItemStack result = null;
        if (recipe != null) {
            CraftingInventory grid = new CraftingInventory(matrix, recipe.getResult());
            // Only the prepare event is called; a server also calls a CraftItemEvent when the
            // result is taken, which this skips.
            server.getPluginManager().callEvent(new PrepareItemCraftEvent(grid, recipe));
            result = grid.getResult();
        }
        if (result != null && result.getType() != Material.AIR) {
            give(player, result);
            server.print(player.getName() + " crafted " + server.describe(result) + ".");
        } else {
            for (ItemStack item : matrix) {
                if (item != null) {
                    give(player, item);
                }
            }
            server.print(player.getName() + " crafted nothing.");
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        StandInServer standIn = new StandInServer(new File("."));
        standIn.loadPlugins();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop");) {
            if (!line.trim().isEmpty()) {
                standIn.run(line);
            }
        }
        standIn.getServer().shutdown();
        System.exit(0);
    }
}
