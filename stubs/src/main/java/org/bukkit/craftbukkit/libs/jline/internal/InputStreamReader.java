// Stand-in for the reader that the server program bundles with its console library: reads a stream as UTF-8.
package org.bukkit.craftbukkit.libs.jline.internal;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class InputStreamReader extends java.io.InputStreamReader {
    public InputStreamReader(InputStream in) {
        super(in, StandardCharsets.UTF_8);
    }
}
