package de.cydadex;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Runs the plug-in in the stand-in server, in a temporary folder, loaded from the build's classes as
 * the server loads a jar, and drives it with console lines as its users do.
 */
public abstract class StandInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected StandInServer standIn;
    protected Plugin        plugin;

    /** Writes a file into the plug-in's data folder, e.g. a configuration edited before the start. */
    protected void write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), "plugins/ItemCurrency/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts a server (stopping the running one) with Vault, and loads the plug-in. */
    protected void boot() throws Exception {
        stop();
        standIn = new StandInServer(folder.getRoot());
        plugin = server().getPluginManager().loadPlugin(new File("target/classes"));
    }

    /** Enables the plug-in; returns what that printed. */
    protected String enable() {
        int mark = server().getOutput().size();
        server().getPluginManager().enablePlugin(plugin);
        return server().outputSince(mark);
    }

    protected String start() throws Exception {
        boot();
        return enable();
    }

    protected String run(String line) {
        return standIn.run(line);
    }

    protected Server server() {
        return standIn.getServer();
    }

    protected Player player(String name) {
        return server().getPlayer(name);
    }

    protected ItemCurrency itemCurrency() {
        return (ItemCurrency) plugin;
    }

    @After
    public void stop() {
        if (standIn != null) {
            server().shutdown();
        }
    }
}
