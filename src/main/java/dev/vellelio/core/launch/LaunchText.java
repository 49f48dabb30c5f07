package dev.vellelio.core.launch;

import dev.vellelio.core.text.Numbers;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Text components for the launch system's status lines. */
public final class LaunchText {
    private LaunchText() {
    }

    /** Line telling how many blocks the tower still lacks. */
    public static MutableComponent lacks(int missing) {
        // Exactly one uses the singular key. Negative values are clamped to zero before being put
        // into words.
        return missing == 1
                ? Component.translatable("vellelio.launch.lacks_one")
                : Component.translatable("vellelio.launch.lacks", Numbers.words(Math.max(0, missing)));
    }

    /** The line explaining what the launch is waiting for. */
    public static MutableComponent waitLine(LaunchRules.Wait wait, int missing, int launchMb) {
        return switch (wait) {
            case NONE -> Component.translatable("vellelio.launch.ready");
            // A negative missing count means the ring is unknown, so no count is shown.
            case UNFORMED -> missing < 0
                    ? Component.translatable("vellelio.launch.wait.unformed")
                    : lacks(missing);
            case FUEL -> Component.translatable("vellelio.launch.wait.fuel", launchMb);
            // Other waits use the lower-cased enum name as the key suffix, e.g. PORTS gives
            // vellelio.launch.wait.ports. A new Wait needs a matching key.
            default -> Component.translatable("vellelio.launch.wait." + wait.name().toLowerCase(Locale.ROOT));
        };
    }

    /** Line describing the current phase; the countdown is rounded up to whole seconds. */
    public static MutableComponent phaseLine(LaunchRules.Phase phase, int countdownLeftTicks, int percent) {
        return switch (phase) {
            case IDLE -> Component.translatable("vellelio.launch.phase.idle");
            case COUNTDOWN -> {
                // Rounds up and never shows zero. Example: 21 ticks gives 2, 20 gives 1, and 0
                // still gives 1.
                int seconds = Math.max(1, (countdownLeftTicks + 19) / 20);
                yield seconds == 1
                        ? Component.translatable("vellelio.launch.phase.countdown_one")
                        : Component.translatable("vellelio.launch.phase.countdown", Numbers.words(seconds));
            }
            case ASCENT -> Component.translatable("vellelio.launch.phase.ascent");
            case FLIGHT -> Component.translatable("vellelio.launch.phase.flight", percent);
            case DESCENT -> Component.translatable("vellelio.launch.phase.descent");
        };
    }

    /** The throttle step out of the number of steps, both in words. */
    public static MutableComponent throttle(int step, int steps, boolean redstone) {
        return Component.translatable(redstone ? "vellelio.launch.throttle_redstone" : "vellelio.launch.throttle",
                Numbers.words(step), Numbers.words(steps));
    }
}
