// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Tasks run on the ticks the server advances; a delay below 1 runs on the next tick, a period of -1 once. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1L);
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (!task.isCancelled() && task.nextRun <= currentTick) {
                task.runnable.run();
                if (task.period < 0L) {
                    task.cancel();
                }
                task.nextRun = currentTick + Math.max(1L, task.period);
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
