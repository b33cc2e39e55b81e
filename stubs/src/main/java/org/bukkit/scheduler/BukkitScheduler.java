// Stand-in for the server API's BukkitScheduler: tasks for the next tick of the main thread, and repeating
// asynchronous tasks on a timer thread (a tick is 50 ms).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Runnable> nextTick = new ArrayList<Runnable>();
    private final Map<Plugin, List<TimerTask>> repeating = new HashMap<Plugin, List<TimerTask>>();
    private final Timer timer = new Timer("Scheduler", true);

    public synchronized void runTask(Plugin plugin, Runnable task) {
        nextTick.add(task);
    }

    public synchronized void runTaskTimerAsynchronously(Plugin plugin, final Runnable task, long delay, long period) {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };
        repeating.computeIfAbsent(plugin, p -> new ArrayList<TimerTask>()).add(timerTask);
        timer.schedule(timerTask, delay * 50, period * 50);
    }

    /** Runs the tasks queued for this tick, on the calling (main) thread. */
    public void tick() {
        List<Runnable> tasks;
        synchronized (this) {
            tasks = new ArrayList<Runnable>(nextTick);
            nextTick.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public synchronized void cancelTasks(Plugin plugin) {
        List<TimerTask> tasks = repeating.remove(plugin);
        if (tasks != null) {
            for (TimerTask task : tasks) {
                task.cancel();
            }
        }
    }

    public void shutdown() {
        timer.cancel();
    }
}
