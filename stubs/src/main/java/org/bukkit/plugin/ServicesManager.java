// Stand-in for the server API's ServicesManager: providers of a service, the highest priority answering.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<RegisteredServiceProvider<?>>();

    /**
     * No ServiceRegisterEvent is called here, unlike a server's services manager, which calls one
     * for each registration.
     */
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<T>(service, provider, plugin, priority));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<T> best = null;
        for (RegisteredServiceProvider<?> each : providers) {
            if (each.getService() == service && (best == null || each.getPriority().compareTo(best.getPriority()) > 0)) {
                best = (RegisteredServiceProvider<T>) each;
            }
        }
        return best;
    }

    public synchronized void unregisterAll(Plugin plugin) {
        providers.removeIf(each -> each.getPlugin() == plugin);
    }
}
