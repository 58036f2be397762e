// Stand-in for Minecraft's net.minecraft.util.FutureChain: runs appended asynchronous tasks one after another on
// an executor, each starting when the previous one's future has finished.
package net.minecraft.util;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class FutureChain {
    private final Executor executor;
    private CompletableFuture<Void> head = CompletableFuture.completedFuture(null);

    public FutureChain(Executor executor) {
        this.executor = executor;
    }

    public synchronized void m_241849_(DelayedTask task) {
        head = head.thenComposeAsync(ignored -> task.submit(executor).thenAccept(result -> { }), executor)
                .exceptionally(error -> {
                    // Like the game: a failed task is reported and the chain goes on.
                    System.err.println("Chain link failed: " + error);
                    error.printStackTrace();
                    return null;
                });
    }

    @FunctionalInterface
    public interface DelayedTask {
        CompletableFuture<?> submit(Executor executor);
    }
}
