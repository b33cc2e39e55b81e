/*
 * Boots the plug-in under differing files and failures and checks what it prints, writes and
 * registers. Files written before start stand in for a user's edits, and each start boots a new
 * server, so the plug-in reads its configuration again. A failed permission lookup or database
 * leaves the plug-in disabled.
 */
package de.cydadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.milkbowl.vault.economy.Economy;

import org.junit.Test;

/**
 * Enabling and disabling the plug-in: its files, the configuration it reads, the database and the
 * failures that disable it.
 */
public class EnableTest extends StandInTest {

    /**
     * The plug-in's data folder inside the temporary server root.
     */
    private File dataFile(String name) {
        return new File(folder.getRoot(), "plugins/ItemCurrency/" + name);
    }

    @Test
    public void enableWritesDefaultsAndRegistersEverything() throws Exception {
        String out = start();
        assertTrue(out, out.endsWith("[INFO] [ItemCurrency] Plugin enabled."));
        for (String name : new String[] { "messageConfig.yml", "databaseConfig.yml", "config.yml", "ItemCurrency.db" }) {
            assertTrue(name, dataFile(name).isFile());
        }
        assertEquals("RealMoney", server().getServicesManager().getRegistration(Economy.class).getProvider().getName());
        // The command is registered: it answers instead of reporting an unknown command.
        assertEquals("§cOnly players can do this.", run("money"));
        stop();
        assertTrue(server().getOutput().get(server().getOutput().size() - 1).endsWith("Plugin disabled."));
    }

    @Test
    public void editedFileIsKeptAndMissingKeysComeFromTheJar() throws Exception {
        write("messageConfig.yml", "noPlayer: '$4Players only!'\n");
        start();
        // The dollar sign in the edited file becomes the colour sign in the reply.
        assertEquals("§4Players only!", run("money"));
        // This key is missing from the edited file, so its text comes from the defaults.
        assertEquals("§cUsage: /getuuid <name>", run("getuuid"));
        // The edited file is left as written, without the missing keys merged in.
        assertEquals("noPlayer: '$4Players only!'\n", new String(Files.readAllBytes(dataFile("messageConfig.yml").toPath()), "UTF-8"));
    }

    @Test
    public void logLevelFiltersTheLog() throws Exception {
        write("config.yml", "logLevel: 4\n");
        assertTrue(start().contains("[ItemCurrency] LogManager set up."));
        write("config.yml", "logLevel: 0\n");
        assertFalse(start().contains("[ItemCurrency]"));
        write("config.yml", "logLevel: 7\n");
        String out = start();
        // Level 7 shows the database line but not the data folder line.
        assertTrue(out, out.contains("Database initialized.") && !out.contains("Datafolder set up."));
    }

    @Test
    public void balancesOutliveRestartsUntilRebuild() throws Exception {
        start();
        run("join Steve");
        run("quit Steve");
        run("money add Steve 100");
        // A new start stops the old server, so the balance here comes from the database.
        start();
        run("join Steve");
        assertTrue(run("inv Steve").contains("1 GOLD_INGOT"));
        write("databaseConfig.yml", "rebuild: true\n");
        // Rebuild drops the tables, so the name record of Steve is gone.
        start();
        assertEquals("§cNo UUID known for this name.", run("getuuid Steve"));
    }

    @Test
    public void withoutPermissionProviderThePluginDisablesItself() throws Exception {
        // Only boots, so Vault can be disabled before the plug-in is enabled.
        boot();
        server().getPluginManager().disablePlugin(server().getPluginManager().getPlugin("Vault"));
        String out = enable();
        assertTrue(out, out.contains("[SEVERE] [ItemCurrency] Vault-Permission not found."));
        assertTrue(out, out.endsWith("Plugin disabled."));
        assertFalse(plugin.isEnabled());
        assertTrue(run("money").startsWith("Unknown command"));
    }

    @Test
    public void databaseThatCannotBeOpenedDisablesThePlugin() throws Exception {
        // A MySQL address on port 1 is expected not to answer.
        write("databaseConfig.yml", "mySQL: true\nurl: localhost\nport: 1\n");
        String out = start();
        assertTrue(out, out.contains("[SEVERE] [ItemCurrency] Database initialization failed."));
        assertFalse(plugin.isEnabled());
    }
}
