package de.cydadex.database;

import com.avaje.ebean.EbeanServer;
import com.avaje.ebean.EbeanServerFactory;
import com.avaje.ebean.config.DataSourceConfig;
import com.avaje.ebean.config.ServerConfig;
import com.avaje.ebean.config.dbplatform.SQLitePlatform;
import com.avaje.ebeaninternal.api.SpiEbeanServer;
import com.avaje.ebeaninternal.server.ddl.DdlGenerator;
import com.avaje.ebeaninternal.server.lib.sql.DataSourcePool;
import com.avaje.ebeaninternal.server.lib.sql.TransactionIsolation;

import java.io.File;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Opens the plugin's database through Ebean and creates the tables of the entity classes that
 * getDatabaseClasses names.
 */
public abstract class PluginDatabase {

    private JavaPlugin  plugin;
    private EbeanServer database;

    public PluginDatabase(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * @return the entity classes stored in the database.
     */
    protected abstract List<Class<?>> getDatabaseClasses();

    /**
     * Opens the database and creates missing tables; rebuild drops and recreates them. In the url,
     * {DIR} stands for the data folder and {NAME} for the plugin's name. Throws when the database
     * cannot be opened.
     */
    public void initializeDatabase(String driver, String url, String username, String password,
            String isolation, boolean rebuild) {
        DataSourceConfig dataSource = new DataSourceConfig();
        dataSource.setDriver(driver);
        dataSource.setUrl(url.replace("{DIR}", plugin.getDataFolder().getPath() + File.separator)
                .replace("{NAME}", plugin.getName()));
        dataSource.setUsername(username);
        dataSource.setPassword(password);
        dataSource.setIsolationLevel(TransactionIsolation.getLevel(isolation));

        ServerConfig config = new ServerConfig();
        config.setName(plugin.getName());
        config.setDefaultServer(false);
        config.setRegister(false);
        config.setClasses(getDatabaseClasses());
        if (driver.contains("sqlite")) {
            config.setDatabasePlatform(new SQLitePlatform());
            config.getDatabasePlatform().getDbDdlSyntax().setIdentity("");
        }
        // A pool of its own, so that a plugin enabled again opens its database anew.
        config.setDataSource(new DataSourcePool(null, plugin.getName(), dataSource));

        // Ebean builds its entity classes in the context class loader, which must see the plugin's.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(plugin.getClass().getClassLoader());
        try {
            database = EbeanServerFactory.create(config);
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }

        DdlGenerator ddl = ((SpiEbeanServer) database).getDdlGenerator();
        if (rebuild) {
            ddl.runScript(true, ddl.generateDropDdl());
        }
        if (rebuild || tablesMissing()) {
            ddl.runScript(true, ddl.generateCreateDdl());
        }
    }

    private boolean tablesMissing() {
        for (Class<?> entity : getDatabaseClasses()) {
            try {
                database.find(entity).findRowCount();
            }
            catch (RuntimeException e) {
                return true;
            }
        }
        return false;
    }

    public EbeanServer getDatabase() {
        return database;
    }
}
