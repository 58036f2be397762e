// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: one overworld, a player list and a task queue
// that runs on the server's own thread (the thread that started it).
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Thread serverThread = Thread.currentThread();
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer() {
        ServerLifecycleHooks.setCurrentServer(this);
    }

    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public void m_18707_(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Runs queued tasks, including ones they queue, on the calling (server) thread. */
    public void runAllTasks() {
        Runnable task;
        while ((task = poll()) != null) {
            task.run();
        }
    }

    private Runnable poll() {
        synchronized (tasks) {
            return tasks.poll();
        }
    }

    public void stop() {
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
