/*
 * Bootstraps the plugin in a fixed order: it creates the log manager, loads the configuration,
 * prepares the data folder and database, and registers the brick, iron and gold exchange recipes.
 * It then creates the money, economy and player-data managers, and hooks Vault permissions before
 * registering listeners, commands and optional metrics. The managers, configuration and permission
 * provider are kept in fields and handed out through getters, so listeners and commands built here
 * read them from this instance. Commands and listeners are created only after every field they
 * read is set. A database or permission failure disables the plugin and ends the sequence early.
 */
package de.cydadex;

import com.avaje.ebean.EbeanServer;

import de.cydadex.command.GetCommand;
import de.cydadex.command.MoneyCommand;
import de.cydadex.configuration.ConfigurationLoader;
import de.cydadex.database.PlayerData;
import de.cydadex.database.PlayerDataManager;
import de.cydadex.database.PluginDatabase;
import de.cydadex.economy.EconomyAccount;
import de.cydadex.economy.EconomyInterface;
import de.cydadex.economy.MoneyManager;
import de.cydadex.listener.CraftListener;
import de.cydadex.listener.PlayerListener;
import de.cydadex.log.LogManager;
import de.cydadex.log.LogManager.LogInterest;
import de.cydadex.metrics.Metrics;
import de.cydadex.metrics.Metrics.Graph;
import de.cydadex.metrics.Metrics.Plotter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class ItemCurrency extends JavaPlugin {

    /**
     * Wraps the Ebean server set up in initializeDatabase; getDatabase delegates to it.
     */
    private PluginDatabase database;
    private LogManager     logMng;
    private MoneyManager   moneyMng;

    private PlayerDataManager playerDataMng;

    private ConfigurationLoader config;

    /**
     * Vault permission provider; it stays null when no provider is registered, which makes
     * onEnable disable the plugin.
     */
    private Permission      perm;
    private EconomyInterface econInt;

    /**
     * Null when the user opted out, or when creating or starting metrics threw an IOException.
     */
    private Metrics metrics;

    @Override
    public void onEnable() {
        // The log manager is created before anything else because every later step logs through
        // it; interest 2 is used until the configured level is known.
        this.logMng = new LogManager(this);
        this.logMng.setInterest(2);
        logMng.log(LogInterest.DEBUG, Level.INFO, "Loading configuration.");
        this.config = new ConfigurationLoader(this);
        logMng.log(LogInterest.DEBUG, Level.INFO, "Configuration loaded.");
        // Switches to the configured log level only once the configuration has been loaded.
        this.logMng.setInterest(this.config.logLevel);
        logMng.log(LogInterest.DEBUG, Level.INFO, "LogManager set up.");
        logMng.log(LogInterest.DEBUG, Level.INFO, "Setting up datafolder.");
        this.setupDataFolder();
        logMng.log(LogInterest.DETAIL, Level.INFO, "Datafolder set up.");
        logMng.log(LogInterest.DETAIL, Level.INFO, "Initializing database.");
        // On a database failure the plugin disables itself and returns, so no recipe, manager,
        // listener or command is set up.
        if (!this.initializeDatabase()) {
            logMng.log(LogInterest.FORCED, Level.SEVERE,
                    "Database initialization failed. Check your config files and database setup.");
            logMng.log(LogInterest.FORCED, Level.WARNING, "Shutting down the plugin!");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        logMng.log(LogInterest.NORMAL, Level.INFO, "Database initialized.");
        logMng.log(LogInterest.DETAIL, Level.INFO, "Registering recipes.");
        this.registerRecipes();
        logMng.log(LogInterest.NORMAL, Level.INFO, "Recipes registered.");
        logMng.log(LogInterest.DETAIL, Level.INFO, "Setting up Economy.");
        this.moneyMng = new MoneyManager(this);
        logMng.log(LogInterest.DEBUG, Level.INFO, "MoneyManager set up.");
        this.econInt = new EconomyInterface(this);
        logMng.log(LogInterest.NORMAL, Level.INFO, "Economy set up.");
        logMng.log(LogInterest.DETAIL, Level.INFO, "Setting up PlayerDataManager.");
        logMng.log(LogInterest.DEBUG, Level.INFO, "Setting up PlayerDataManager.");
        this.playerDataMng = new PlayerDataManager(this);
        logMng.log(LogInterest.DEBUG, Level.INFO, "PlayerDataManager set up.");
        logMng.log(LogInterest.DETAIL, Level.INFO, "Connecting Vault-Permission.");
        // Listeners and commands are registered only when a permission provider exists, since
        // GetCommand copies the provider in its constructor and checks it on every call.
        if (this.setupPermissions()) {
            logMng.log(LogInterest.NORMAL, Level.INFO, "Vault-Permission connected.");
            logMng.log(LogInterest.DETAIL, Level.INFO, "Registering event listeners.");
            this.getServer().getPluginManager().registerEvents(new CraftListener(this), this);
            logMng.log(LogInterest.DEBUG, Level.INFO, "Crafting listener registered.");
            this.getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
            logMng.log(LogInterest.DEBUG, Level.INFO, "Player listener registered.");
            logMng.log(LogInterest.NORMAL, Level.INFO, "Event listeners registered.");
            logMng.log(LogInterest.DEBUG, Level.INFO, "Setting up command executors and tab completers.");
            // One MoneyCommand instance serves as both executor and tab completer for /money; one
            // GetCommand handles both /getname and /getuuid and tells them apart by command name.
            MoneyCommand moneyCommand = new MoneyCommand(this);
            this.getCommand("money").setExecutor(moneyCommand);
            this.getCommand("money").setTabCompleter(moneyCommand);
            GetCommand getCommand = new GetCommand(this);
            this.getCommand("getname").setExecutor(getCommand);
            this.getCommand("getuuid").setExecutor(getCommand);
            logMng.log(LogInterest.DETAIL, Level.INFO, "Command executors and tab completers set up.");
            // Metrics are set up only when the configuration does not opt out.
            if (!config.metricsOptOut) {
                logMng.log(LogInterest.DEBUG, Level.INFO, "Setting up metrics.");
                try {
                    metrics = new Metrics(this);
                    // The two plotters are complementary: with MySQL configured the MySQL plotter
                    // reports 1 and the SQLite plotter 0, otherwise the reverse, so each server
                    // counts toward exactly one database system.
                    Graph graph = this.metrics.createGraph("Percentage of Database system used.");
                    graph.addPlotter(new Plotter("MySQL") {

                        @Override
                        public int getValue() {
                            if (ItemCurrency.this.config.mySQL) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    graph.addPlotter(new Plotter("SQLite") {

                        @Override
                        public int getValue() {
                            if (ItemCurrency.this.config.mySQL) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    });
                    metrics.start();
                    logMng.log(LogInterest.NORMAL, Level.INFO, "Metrics set up.");
                }
                catch (IOException e) {
                    logMng.log(LogInterest.IMPORTANT, Level.WARNING, "Initialization of metrics failed!");
                    metrics = null;
                }
            } else {
                logMng.log(LogInterest.NORMAL, Level.INFO,
                        "You have opted out of the metrics system, it will not be enabled.");
                logMng.log(LogInterest.IMPORTANT, Level.INFO,
                        "Please do not opt out of the metrics system if you do not have any particular reason to do so!");
            }
            logMng.log(LogInterest.IMPORTANT, Level.INFO, "Plugin enabled.");
        } else {
            logMng.log(LogInterest.IMPORTANT, Level.SEVERE, "Vault-Permission not found.");
            logMng.log(LogInterest.FORCED, Level.WARNING, "Shutting down the plugin!");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
    }

    /**
     * Only logs; logMng is assigned first in onEnable, so the early-disable paths can still log
     * here.
     */
    @Override
    public void onDisable() {
        this.logMng.log(LogInterest.IMPORTANT, Level.INFO, "Plugin disabled.");
    }

    /**
     * Registers the plugin-specific conversion recipes (8 bricks to iron, 8
     * iron to gold and back).
     */
    private void registerRecipes() {
        // The four recipes form a fixed 8-to-1 exchange in both directions, so value survives a
        // round trip: 64 bricks craft into 8 iron, and 8 iron into 1 gold. Going back, 1 gold
        // gives 8 iron, and those 8 iron give 64 bricks.
        ShapelessRecipe bricksToIron = new ShapelessRecipe(new ItemStack(Material.IRON_INGOT));
        bricksToIron.addIngredient(8, Material.CLAY_BRICK);
        getServer().addRecipe(bricksToIron);

        ShapelessRecipe ironToGold = new ShapelessRecipe(new ItemStack(Material.GOLD_INGOT));
        ironToGold.addIngredient(8, Material.IRON_INGOT);
        getServer().addRecipe(ironToGold);

        // The downward recipes take a single ingot and yield a stack of 8 through the ItemStack
        // amount.
        ShapelessRecipe ironToBricks = new ShapelessRecipe(new ItemStack(Material.CLAY_BRICK, 8));
        ironToBricks.addIngredient(1, Material.IRON_INGOT);
        getServer().addRecipe(ironToBricks);

        ShapelessRecipe goldToIron = new ShapelessRecipe(new ItemStack(Material.IRON_INGOT, 8));
        goldToIron.addIngredient(1, Material.GOLD_INGOT);
        getServer().addRecipe(goldToIron);
    }

    /**
     * Sets up the Datafolder for the plugin.
     */
    private void setupDataFolder() {
        File dataFolder = this.getDataFolder();
        // Creates the folder only when it is missing and leaves an existing one untouched.
        if (!dataFolder.exists()) {
            dataFolder.mkdir();
        }
    }

    /**
     * Gets all necessary database data from configloader and initializes the
     * database.
     *
     * @return database was successfully initialized.
     */
    private boolean initializeDatabase() {
        String databaseDriver = "";
        String databaseURL = "";
        String databaseUsername = "";
        String databasePassword = "";
        // Both database backends use SERIALIZABLE isolation.
        String transactionIsolation = "SERIALIZABLE";
        if (this.config.mySQL) {
            databaseDriver = "com.mysql.jdbc.Driver";
            databaseURL = "jdbc:mysql://" + this.config.databaseURL + ":" + this.config.databasePort + "/"
                    + this.config.databaseName;
            databaseUsername = this.config.databaseUser;
            databasePassword = this.config.databasePassword;

        } else {
            // SQLite uses a fixed URL template and fixed credentials rather than configured ones;
            // the braced placeholders are passed unchanged to PluginDatabase.
            databaseDriver = "org.sqlite.JDBC";
            databaseURL = "jdbc:sqlite:{DIR}{NAME}.db";
            databaseUsername = "itemcurrency";
            databasePassword = "root";
        }

        // The anonymous subclass tells PluginDatabase which entity classes make up the schema:
        // EconomyAccount and PlayerData.
        database = new PluginDatabase(this) {

            @Override
            protected List<Class<?>> getDatabaseClasses() {
                List<Class<?>> list = new ArrayList<Class<?>>();
                list.add(EconomyAccount.class);
                list.add(PlayerData.class);
                return list;
            }
        };
        // Any exception from initialization is logged with FORCED interest and turned into false,
        // which makes onEnable disable the plugin; databaseRebuild from the configuration is
        // passed through unchanged.
        try {
            database.initializeDatabase(databaseDriver, databaseURL, databaseUsername, databasePassword,
                    transactionIsolation, this.config.databaseRebuild);
            return true;
        }
        catch (Exception e) {
            logMng.log(LogInterest.FORCED, Level.SEVERE, e.toString());
            return false;
        }

    }

    /**
     * Connects to Vault-Permission for check of permissions of players.
     *
     * @return Permissionssystem was found.
     */
    private boolean setupPermissions() {
        // Looks up the Permission provider registered with the Bukkit services manager. A missing
        // registration leaves perm null and the method returns false.
        RegisteredServiceProvider<Permission> perms = getServer().getServicesManager()
                .getRegistration(Permission.class);
        if (perms != null) {
            perm = perms.getProvider();
        }
        if (perm != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return the MoneyManager of the plugin.
     */
    public MoneyManager getMoneyManager() {
        // Each of these getters returns null until onEnable reaches the matching setup step.
        return moneyMng;
    }

    /**
     * @return PlayerDataManager of the plugin.
     */
    public PlayerDataManager getPlayerDataManager() {
        return playerDataMng;
    }

    /**
     * @return the EconomyInterface of the plugin.
     */
    public EconomyInterface getEconomyInterface() {
        return econInt;
    }

    /**
     * @return the ConfigurationLoader of the plugin.
     */
    public ConfigurationLoader getConfigurationLoader() {
        return config;
    }

    /**
     * @return the Permission-Manager of the plugin.
     */
    public Permission getPermission() {
        return perm;
    }

    /**
     * Returns the Ebean server held by the PluginDatabase built in initializeDatabase; the
     * database field is unset until that method has run.
     */
    public EbeanServer getDatabase() {
        return database.getDatabase();
    }
}
