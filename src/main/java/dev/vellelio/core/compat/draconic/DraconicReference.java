/*
 * Runs scripted reactor actions and reads back reactor state for reference runs. `step` matches an
 * op string, acts on the block entity at `pos` and returns a short status line, or null for any op
 * it does not handle. `de_build` places a core with four stabilizers and an injector and tries to
 * form it. `de_reactor` forms and fills a core from JSON values, `de_feed` injects energy and
 * records it through `ReferenceRun`, and `de_gate` forces a flow gate's rate. `probe` formats the
 * core's live values into one line.
 */
package dev.vellelio.core.compat.draconic;

import com.brandon3055.draconicevolution.blocks.reactor.ReactorComponent;
import com.brandon3055.draconicevolution.blocks.reactor.ReactorCore;
import com.brandon3055.draconicevolution.blocks.reactor.tileentity.TileReactorComponent;
import com.brandon3055.draconicevolution.blocks.reactor.tileentity.TileReactorCore;
import com.brandon3055.draconicevolution.blocks.tileentity.flowgate.TileFlowGate;
import com.brandon3055.draconicevolution.init.DEContent;
import com.google.gson.JsonObject;

import dev.vellelio.core.balance.ReferenceRun;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Reactor steps and the reactor probe for Draconic Evolution. Everything here
 * touches DE types directly.
 */
public final class DraconicReference {

    private DraconicReference() {}

    // Saturation and shield capacity per unit of fuel in the core.
    private static final double SATURATION_PER_FUEL = 96450.61728395062;
    private static final double SHIELD_PER_FUEL = 9645.061728395061;

    /** Returns a status string, or null when the op is not a reactor op. */
    public static @Nullable String step(String op, JsonObject s, ServerLevel level, BlockPos pos) {
        // Read once before the switch, so it is stale for `de_build`, which places the core itself
        // and looks it up again afterwards.
        BlockEntity be = level.getBlockEntity(pos);
        return switch (op) {
            case "de_build" -> { // stabilizers on the four horizontal sides, injector above, core in the middle
                // Distance from the core to each part, default 5. With pos (0,64,0) and d=5,
                // stabilizers go to (±5,64,0) and (0,64,±5), and the injector goes to (0,69,0).
                int d = s.has("distance") ? s.get("distance").getAsInt() : 5;
                level.setBlockAndUpdate(pos, DEContent.REACTOR_CORE.get().defaultBlockState());
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    BlockPos p = pos.relative(dir, d);
                    level.setBlockAndUpdate(p, DEContent.REACTOR_STABILIZER.get().defaultBlockState());
                    // Each stabilizer is turned to face back at the core. The one placed east
                    // faces west.
                    if (level.getBlockEntity(p) instanceof TileReactorComponent c) c.facing.set(dir.getOpposite());
                }
                BlockPos inj = pos.above(d);
                level.setBlockAndUpdate(inj, DEContent.REACTOR_INJECTOR.get().defaultBlockState());
                if (level.getBlockEntity(inj) instanceof TileReactorComponent c) c.facing.set(Direction.DOWN);
                // Forming is attempted only after all five parts are placed. The result reads
                // "formed true", or "formed false: " followed by the structure error.
                if (level.getBlockEntity(pos) instanceof TileReactorCore core) {
                    core.attemptInitialization();
                    yield "formed " + core.structureValid.get()
                            + (core.structureValid.get() ? "" : ": " + core.structureError.get());
                }
                yield "no core placed";
            }
            case "de_reactor" -> {
                if (be instanceof TileReactorCore c) {
                    // Form the structure if needed, then size saturation and
                    // shield from the fuel amount.
                    if (!c.structureValid.get()) c.attemptInitialization();
                    if (!c.structureValid.get()) yield "structure invalid: " + c.structureError.get();
                    // A missing "fuel" key keeps the core's current fuel. "converted" defaults to
                    // zero on the next line.
                    double fuel = s.has("fuel") ? s.get("fuel").getAsDouble() : c.reactableFuel.get();
                    c.reactableFuel.set(fuel);
                    c.convertedFuel.set(s.has("converted") ? s.get("converted").getAsDouble() : 0D);
                    // Both capacities scale with total fuel. With fuel 10000 and converted 0, max
                    // saturation is (long)(10000 × 96450.617…) = 964506172 and max shield is about
                    // 96450617.3.
                    double total = c.reactableFuel.get() + c.convertedFuel.get();
                    c.maxSaturation.set((long) (total * SATURATION_PER_FUEL));
                    c.maxShieldCharge.set(total * SHIELD_PER_FUEL);
                    // "saturation" and "shield" are fractions of the new maximums, default 0.5.
                    // The long cast truncates the saturation value.
                    c.saturation.set((long) (c.maxSaturation.get() * (s.has("saturation") ? s.get("saturation").getAsDouble() : 0.5D)));
                    c.shieldCharge.set(c.maxShieldCharge.get() * (s.has("shield") ? s.get("shield").getAsDouble() : 0.5D));
                    c.temperature.set(s.has("temperature") ? s.get("temperature").getAsDouble() : 2_000D);
                    c.startupInitialized.set(true);
                    // Without "start": true the reactor state is left as it was. The startup flag
                    // above is set either way.
                    if (s.has("start") && s.get("start").getAsBoolean()) c.reactorState.set(TileReactorCore.ReactorState.RUNNING);
                    yield "state " + c.reactorState.get() + ", fuel " + total + ", max saturation " + c.maxSaturation.get();
                }
                yield "no reactor core";
            }
            case "de_feed" -> {
                if (be instanceof TileReactorCore c) {
                    // Injects the current field drain times "factor" (default 2), rounded up. A
                    // drain of 300 feeds 600. The same amount is recorded with `ReferenceRun.fed`.
                    long want = (long) Math.ceil(c.fieldDrain.get() * (s.has("factor") ? s.get("factor").getAsDouble() : 2D));
                    c.injectEnergy(want);
                    ReferenceRun.fed(want);
                    yield "fed " + want;
                }
                yield "no reactor core";
            }
            case "de_gate" -> {
                if (be instanceof TileFlowGate g) {
                    // Sets a fixed flow override and turns it on. The status reports `getFlow()`
                    // as read after the override is set.
                    g.flowOverride.set(s.get("flow").getAsLong());
                    g.flowOverridden.set(true);
                    yield "flow " + g.getFlow();
                }
                yield "no flux gate";
            }
            // Null tells the caller that this op is not a reactor op.
            default -> null;
        };
    }

    /** Observation for the {@code probe} op; null when the block isn't the core. */
    public static @Nullable String probe(ServerLevel level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof TileReactorCore c) {
            // Both ratios fall back to 0 when the maximum is 0, for example on a core never sized
            // by `de_reactor`, instead of dividing by zero.
            double sat = c.maxSaturation.get() == 0 ? 0 : (double) c.saturation.get() / c.maxSaturation.get();
            double shield = c.maxShieldCharge.get() == 0 ? 0 : c.shieldCharge.get() / c.maxShieldCharge.get();
            // `Locale.ROOT` keeps "." as the decimal mark whatever the system locale. The ratios
            // are printed as percentages, and `%%` prints a literal percent sign.
            return String.format(Locale.ROOT,
                    "DE reactor: %s, temperature %.1f, saturation %.2f %% of %d, shield %.2f %%, generation %.0f RF/t, field drain %d, fuel use %.4f, fuel %.1f, converted %.1f",
                    c.reactorState.get(), c.temperature.get(), sat * 100D, c.maxSaturation.get(), shield * 100D,
                    c.generationRate.get(), c.fieldDrain.get(), c.fuelUseRate.get(), c.reactableFuel.get(), c.convertedFuel.get());
        }
        return null;
    }
}
