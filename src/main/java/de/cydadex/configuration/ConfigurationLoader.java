/*
 * Loads three YAML files from the plugin's data folder (messages, database and general settings)
 * and copies their values into public fields that the rest of the plugin reads. Any file missing
 * on disk is first copied out of the plugin jar. Each loaded file also gets the jar's own copy
 * attached as defaults. Each file has its own set of reload, lazy getter, save and save-default
 * methods sharing one File and one FileConfiguration field. A reload alone does not change the
 * public fields; parseConfig must run again afterwards.
 */
package de.cydadex.configuration;

import de.cydadex.ItemCurrency;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.libs.jline.internal.InputStreamReader;

public class ConfigurationLoader {

    private ItemCurrency plugin;

    private FileConfiguration messageConfig;
    private File messageConfigFile;

    private FileConfiguration databaseConfig;
    private File databaseConfigFile;

    private FileConfiguration otherConfig;
    private File otherConfigFile;

    /**
     * Kept between 0 and 4 by parseConfig; any other value read from the file becomes 2.
     */
    public int logLevel;

    public boolean metricsOptOut;

    public String messageBalanceMessage;
    public String messageBalanceMessageSelf;
    public String messagePlayerNotFound;
    public String messageNoPlayer;
    public String messageNoPermission;
    public String messageArgumentNoNumber;
    public String messageTransactionSuccess;
    public String messageTransactionFailure;
    public String messageTransactionUnknown;
    public String messageMoneyAddWrongUsage;
    public String messageMoneyTakeWrongUsage;
    public String messageMoneyPayWrongUsage;
    public String messageGetNameWrongUsage;
    public String messageGetUuidWrongUsage;
    public String messageBankGetWrongUsage;
    public String messageGetNameNotFound;
    public String messageGetUuidNotFound;
    public String messageBankCreateMode;
    public String messageBankRemoveMode;
    public String messageBankCreated;
    public String messageBankRemoved;
    public String messageBankAlreadyCreateMode;
    public String messageBankAlreadyRemoveMode;
    public String messageBankLeaveCreateMode;
    public String messageBankLeaveRemoveMode;
    public String messageBankCantStop;
    public String messageBankGetMessage;
    public String messageTaxed;


    public boolean mySQL;
    public String databaseURL;
    public String databasePort;
    public String databaseName;
    public String databaseUser;
    public String databasePassword;
    public boolean databaseRebuild;

    public String bankEntityName;
    public String bankInventoryName;
    public int bankTaxPeriod;
    public double bankTaxAmount;

    public String copperCoinName;
    public String copperCoinLore;
    public String silverCoinName;
    public String silverCoinLore;
    public String goldCoinName;
    public String goldCoinLore;


    /**
     * Everything is loaded here, so the public fields are filled as soon as construction returns.
     */
    public ConfigurationLoader(ItemCurrency plugin) {
        this.plugin = plugin;
        initializeConfig();
    }

    /**
     * Defaults are written out before loading so that a first start reads real files. parseConfig
     * comes last because it dereferences the three FileConfiguration fields, which stay null until
     * the reload calls have run.
     */
    public void initializeConfig() {
        saveDefaultMessageConfig();
        saveDefaultDatabaseConfig();
        saveDefaultConfig();
        reloadMessageConfig();
        reloadDatabaseConfig();
        reloadConfig();
        parseConfig();
    }

    /**
     * Copies keys into fields. When a key is missing from the user's file, getString and
     * getBoolean fall back to the jar copy set as defaults by the reload methods.
     */
    public void parseConfig() {
        messageBalanceMessage = messageConfig.getString("balanceMessage");
        messageBalanceMessageSelf = messageConfig.getString("balanceMessageSelf");
        messagePlayerNotFound = messageConfig.getString("playerNotFound");
        messageNoPlayer = messageConfig.getString("noPlayer");
        messageNoPermission = messageConfig.getString("noPermission");
        messageArgumentNoNumber = messageConfig.getString("argumentNoNumber");
        messageTransactionSuccess = messageConfig.getString("transactionSuccess");
        messageTransactionFailure = messageConfig.getString("transactionFailure");
        messageTransactionUnknown = messageConfig.getString("transactionUnknown");
        messageMoneyAddWrongUsage = messageConfig.getString("moneyAddWrongUsage");
        messageMoneyTakeWrongUsage = messageConfig.getString("moneyTakeWrongUsage");
        messageMoneyPayWrongUsage = messageConfig.getString("moneyPayWrongUsage");
        messageGetNameWrongUsage = messageConfig.getString("getNameWrongUsage");
        messageGetUuidWrongUsage = messageConfig.getString("getUuidWrongUsage");
        messageBankGetWrongUsage = messageConfig.getString("bankGetWrongUsage");
        messageGetNameNotFound = messageConfig.getString("getNameNotFound");
        messageGetUuidNotFound = messageConfig.getString("getUuidNotFound");
        messageBankCreateMode = messageConfig.getString("bankCreateMode");
        messageBankRemoveMode = messageConfig.getString("bankRemoveMode");
        messageBankCreated = messageConfig.getString("bankCreated");
        messageBankRemoved = messageConfig.getString("bankRemoved");
        messageBankAlreadyCreateMode = messageConfig.getString("bankAlreadyCreateMode");
        messageBankAlreadyRemoveMode = messageConfig.getString("bankAlreadyRemoveMode");
        messageBankLeaveCreateMode = messageConfig.getString("bankLeaveCreateMode");
        messageBankLeaveRemoveMode = messageConfig.getString("bankLeaveRemoveMode");
        messageBankCantStop = messageConfig.getString("bankCantStop");
        messageBankGetMessage = messageConfig.getString("bankGetMessage");
        messageTaxed = messageConfig.getString("taxed");


        mySQL = databaseConfig.getBoolean("mySQL");
        databaseURL = databaseConfig.getString("url");
        databasePort = databaseConfig.getString("port");
        databaseName = databaseConfig.getString("databaseName");
        databaseUser = databaseConfig.getString("username");
        databasePassword = databaseConfig.getString("password");
        databaseRebuild = databaseConfig.getBoolean("rebuild");

        logLevel = otherConfig.getInt("logLevel");
        // For example, 7 or -1 becomes 2, while 0 and 4 are kept.
        if(logLevel<0 || logLevel > 4){
            logLevel=2;
        }
        metricsOptOut = otherConfig.getBoolean("metricsOptOut");
        copperCoinName = otherConfig.getString("copperCoinName");
        copperCoinLore = otherConfig.getString("copperCoinLore");
        silverCoinName = otherConfig.getString("silverCoinName");
        silverCoinLore = otherConfig.getString("silverCoinLore");
        goldCoinName = otherConfig.getString("goldCoinName");
        goldCoinLore = otherConfig.getString("goldCoinLore");

    }

    // Point of access to message configuration

    public void reloadMessageConfig() {
        // Created lazily so a reload works even if saveDefaultMessageConfig has not run yet.
        if (messageConfigFile == null) {
            messageConfigFile = new File(plugin.getDataFolder(), "messageConfig.yml");
        }
        // Replaces the previous object, so values set in memory but not saved are dropped.
        messageConfig = YamlConfiguration.loadConfiguration(messageConfigFile);

        // Look for defaults in the jar
        InputStreamReader defConfigStream = new InputStreamReader(plugin.getResource("messageConfig.yml"));
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            // Defaults are consulted only for keys absent from the user's file and are not written
            // into it.
            messageConfig.setDefaults(defConfig);
        }
    }

    // Point of access to database

    public void reloadDatabaseConfig() {
        // Same lazy file setup as for the message file.
        if (databaseConfigFile == null) {
            databaseConfigFile = new File(plugin.getDataFolder(), "databaseConfig.yml");
        }
        databaseConfig = YamlConfiguration.loadConfiguration(databaseConfigFile);

        // Look for defaults in the jar
        InputStreamReader defConfigStream = new InputStreamReader(plugin.getResource("databaseConfig.yml"));
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            databaseConfig.setDefaults(defConfig);
        }
    }

    // Point of access to everything else

    public void reloadConfig() {
        // Same lazy file setup as for the message file.
        if (otherConfigFile == null) {
            otherConfigFile = new File(plugin.getDataFolder(), "config.yml");
        }
        otherConfig = YamlConfiguration.loadConfiguration(otherConfigFile);

        // Look for defaults in the jar
        InputStreamReader defConfigStream = new InputStreamReader(plugin.getResource("config.yml"));
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            otherConfig.setDefaults(defConfig);
        }
    }


    // General getters and save methods

    public FileConfiguration getMessageConfig() {
        // Loads on first access instead of returning null.
        if (messageConfig == null) {
            reloadMessageConfig();
        }
        return messageConfig;
    }

    public FileConfiguration getDatabaseConfig() {
        if (databaseConfig == null) {
            reloadDatabaseConfig();
        }
        return databaseConfig;
    }

    public FileConfiguration getConfig() {
        if (otherConfig == null) {
            reloadConfig();
        }
        return otherConfig;
    }

    public void saveMessageConfig() {
        // Nothing has been loaded yet, so there is nothing to write.
        if (messageConfig == null || messageConfigFile == null) {
            return;
        }
        try {
            // Writes the current in-memory values, including changes made through set calls on the
            // returned configuration, over the file on disk.
            getMessageConfig().save(messageConfigFile);
        } catch (IOException ex) {
        }
    }

    public void saveDatabaseConfig() {
        if (databaseConfig == null || databaseConfigFile == null) {
            return;
        }
        try {
            getDatabaseConfig().save(databaseConfigFile);
        } catch (IOException ex) {
        }
    }


    public void saveConfig() {
        if (otherConfig == null || otherConfigFile == null) {
            return;
        }
        try {
            getConfig().save(otherConfigFile);
        } catch (IOException ex) {
        }
    }

    /**
     * Shares the file path with reloadMessageConfig; whichever runs first creates it.
     */
    public void saveDefaultMessageConfig() {
        if (messageConfigFile == null) {
            messageConfigFile = new File(plugin.getDataFolder(), "messageConfig.yml");
        }
        if (!messageConfigFile.exists()) {
            // With replace false, an existing file is not overwritten, so user edits survive
            // restarts.
            plugin.saveResource("messageConfig.yml", false);
        }
    }

    public void saveDefaultDatabaseConfig() {
        if (databaseConfigFile == null) {
            databaseConfigFile = new File(plugin.getDataFolder(), "databaseConfig.yml");
        }
        if (!databaseConfigFile.exists()) {
            // Same copy-if-missing rule as for the message file.
            plugin.saveResource("databaseConfig.yml", false);
        }
    }


    public void saveDefaultConfig() {
        if (otherConfigFile == null) {
            otherConfigFile = new File(plugin.getDataFolder(), "config.yml");
        }
        if (!otherConfigFile.exists()) {
            // Same copy-if-missing rule as for the message file.
            plugin.saveResource("config.yml", false);
        }
    }

}
