// Stand-in for the server API's PluginDescriptionFile: what a plugin.yml declares.
package org.bukkit.plugin;

import java.util.Collections;
import java.util.Map;

public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(Map<String, Object> yml) {
        this.yml = yml;
    }

    public String getName() {
        return String.valueOf(yml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yml.get("main"));
    }

    /** A section such as commands or permissions: name to its settings. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getSection(String key) {
        Object section = yml.get(key);
        return section instanceof Map ? (Map<String, Map<String, Object>>) section
                : Collections.<String, Map<String, Object>>emptyMap();
    }
}
