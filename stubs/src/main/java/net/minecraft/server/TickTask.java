// Stand-in for Minecraft's TickTask: a task queued on the server thread, tagged with the tick it was made for.
package net.minecraft.server;

/** A runnable with the tick number it belongs to. */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    public int getTick() {
        return tick;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
