// Stand-in for Paper's API: tasks may be scheduled from any thread; tick() runs them on the calling (main) thread.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return schedule(new BukkitTask(task, 0, 0));
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // Any period below one repeats every tick; in Paper a negative period runs the task once.
        return schedule(new BukkitTask(task, delay, Math.max(1, period)));
    }

    private BukkitTask schedule(BukkitTask task) {
        tasks.add(task);
        return task;
    }

    // Stand-in call: one server tick
    public void tick() {
        for (BukkitTask task : tasks) {
            if (!task.isCancelled() && --task.wait < 0) {
                task.task.run();
                if (task.period == 0) task.cancel();
                else task.wait = task.period - 1;
            }
            if (task.isCancelled()) tasks.remove(task);
        }
    }
}
