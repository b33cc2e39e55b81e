/*
 * Checks that enabling the plug-in sends one metrics report to a local HTTP receiver, and that
 * opting out only logs.
 */
package de.cydadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.MetricsReceiver;

/**
 * The metrics report, sent to a receiver on this machine.
 */
public class MetricsTest extends StandInTest {

    @Test
    public void reportWithTheGraphArrives() throws Exception {
        BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
        // Port 0 lets the system choose a free port, read back on the next lines.
        HttpServer receiver = MetricsReceiver.start(0, reports::add);
        String setting = System.getProperty("itemcurrency.metrics.url");
        // The property is set before start, because the report's address is built when metrics are
        // set up.
        System.setProperty("itemcurrency.metrics.url", "http://127.0.0.1:" + receiver.getAddress().getPort() + "/plugin/");
        try {
            start();
            // The report is sent off the main thread, so the test waits up to 10 seconds; the
            // default configuration uses SQLite, hence 1 against 0.
            assertEquals("POST /plugin/ItemCurrency {\"name\":\"ItemCurrency\",\"version\":\"1.0\",\"graphs\":"
                    + "{\"Percentage of Database system used.\":{\"MySQL\":0,\"SQLite\":1}}}", reports.poll(10, TimeUnit.SECONDS));
        } finally {
            // Restored even when the assertion fails, so later tests report to the address they
            // expect.
            System.setProperty("itemcurrency.metrics.url", setting);
            receiver.stop(0);
        }
    }

    @Test
    public void optingOutOnlyLogs() throws Exception {
        write("config.yml", "metricsOptOut: true\n");
        String out = start();
        assertTrue(out, out.contains("You have opted out of the metrics system, it will not be enabled.")
                && out.contains("Please do not opt out of the metrics system") && !out.contains("Metrics set up."));
    }
}
