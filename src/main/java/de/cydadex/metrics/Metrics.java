package de.cydadex.metrics;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.plugin.Plugin;

/**
 * Reports the plugin's name, version and graphs to the metrics server, at once and then every 15
 * minutes, off the main thread. The server's address is the system property
 * itemcurrency.metrics.url, by default the public metrics service.
 */
public class Metrics {

    private static final String DEFAULT_URL   = "http://report.mcstats.org/plugin/";
    private static final int    PING_MINUTES  = 15;
    private static final int    TICKS_PER_MIN = 1200;

    private final Plugin     plugin;
    private final URL        url;
    private final Set<Graph> graphs = new LinkedHashSet<Graph>();

    /**
     * @throws IOException
     *             when the metrics server's address is malformed.
     */
    public Metrics(Plugin plugin) throws IOException {
        this.plugin = plugin;
        this.url = new URL(System.getProperty("itemcurrency.metrics.url", DEFAULT_URL)
                + URLEncoder.encode(plugin.getName(), "UTF-8"));
    }

    public Graph createGraph(String name) {
        Graph graph = new Graph(name);
        synchronized (graphs) {
            graphs.add(graph);
        }
        return graph;
    }

    /**
     * Starts the reports. A report that fails is left out; the next one is sent as planned.
     */
    public void start() {
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, new Runnable() {

            @Override
            public void run() {
                try {
                    postPlugin();
                }
                catch (IOException e) {
                    // The metrics server is not reachable now.
                }
            }
        }, 0, PING_MINUTES * TICKS_PER_MIN);
    }

    private void postPlugin() throws IOException {
        StringBuilder json = new StringBuilder("{\"name\":").append(quote(plugin.getName()));
        json.append(",\"version\":").append(quote(plugin.getDescription().getVersion())).append(",\"graphs\":{");
        synchronized (graphs) {
            for (Iterator<Graph> it = graphs.iterator(); it.hasNext();) {
                Graph graph = it.next();
                json.append(quote(graph.name)).append(":{");
                for (Iterator<Plotter> p = graph.plotters.iterator(); p.hasNext();) {
                    Plotter plotter = p.next();
                    json.append(quote(plotter.name)).append(':').append(plotter.getValue()).append(p.hasNext() ? "," : "");
                }
                json.append(it.hasNext() ? "}," : "}");
            }
        }
        byte[] body = json.append("}}").toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("The metrics server answered " + code);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * A named set of plotters, reported together.
     */
    public static class Graph {

        private final String       name;
        private final Set<Plotter> plotters = new LinkedHashSet<Plotter>();

        private Graph(String name) {
            this.name = name;
        }

        public void addPlotter(Plotter plotter) {
            plotters.add(plotter);
        }
    }

    /**
     * A named value of a graph, read at each report.
     */
    public static abstract class Plotter {

        private final String name;

        public Plotter(String name) {
            this.name = name;
        }

        public abstract int getValue();
    }
}
