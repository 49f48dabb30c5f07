package dev.vellelio.core.compat.ie;

import blusunrize.immersiveengineering.api.multiblocks.MultiblockHandler;
import blusunrize.immersiveengineering.api.multiblocks.blocks.component.RedstoneControl;
import blusunrize.immersiveengineering.api.multiblocks.blocks.env.IMultiblockBEHelper;
import blusunrize.immersiveengineering.api.multiblocks.blocks.logic.IMultiblockBE;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * Probes and drives an Immersive Engineering multiblock.
 *
 * <p>
 * The class is touched only with the mod loaded. It names IE's behaviour
 * classes, and a class reference in a method fails at link time when the mod
 * is absent.
 *
 */
public final class IeReference {

    private IeReference() {}

    /**
     * Runs an IE step: {@code ie_rs} sets the redstone control, {@code ie_form}
     * forms a multiblock. Null for any other op.
     *
     */
    @Nullable
    public static String step(String op, JsonObject s, ServerLevel level, BlockPos pos) {
        if ("ie_rs".equals(op)) {
            // An absent enabled_without_signal key throws here; there is no default.
            return redstone(level, pos, s.get("enabled_without_signal").getAsBoolean());
        }
        if (!"ie_form".equals(op)) {
            return null;
        }
        MultiblockHandler.IMultiblock mb =
                MultiblockHandler.getByUniqueName(ResourceLocation.parse(s.get("name").getAsString()));
        if (mb == null) {
            return "no IE multiblock " + s.get("name").getAsString();
        }
        // a given side is tried alone, otherwise every horizontal face; each also from its opposite
        List<Direction> sides = s.has("side")
                ? List.of(Direction.byName(
                        s.get("side").getAsString()))
                : List.copyOf(Direction.Plane.HORIZONTAL
                        .stream().toList());
        // With no side given, 4 faces each paired with their opposite make 8 attempts, so every
        // face is tried twice.
        for (Direction side : sides) {
            for (Direction tryFace
                    : List.of(side, side.getOpposite())) {
                // The first face that forms ends the search.
                if (mb.createStructure(
                        level, pos, tryFace, FakePlayerFactory.getMinecraft(level))) {
                    return "formed from " + tryFace + ", now "
                            + BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
                }
            }
        }
        // report why it did not form, not a flat false
        return "not formed, trigger "
                + BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock())
                + ", trigger check up "
                + mb.isBlockTrigger(level.getBlockState(pos), Direction.UP, level);
    }

    /**
     * Describes the instance fields of the multiblock's state, or null when the
     * block is no IE multiblock.
     *
     */
    @Nullable
    public static String probe(ServerLevel level, BlockPos pos) {
        // Only fields declared on the state's own class are listed. Inherited fields are left out.
        if (level.getBlockEntity(pos) instanceof IMultiblockBE<?> mb) {
            IMultiblockBEHelper<?> helper = mb.getHelper();
            Object state = helper.getState();
            StringBuilder out = new StringBuilder(state.getClass().getSimpleName()).append(':');
            for (Field f : state.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    // Accessibility failures are runtime exceptions and land in the catch as "=?".
                    f.setAccessible(true);
                    Object v = f.get(state);
                    String t;
                    if (v instanceof FluidTank) {
                        t = ((FluidTank) v).getFluidAmount() + " mB";
                    } else if (v instanceof Collection<?> c) {
                        t = c.size() + " entries, " + present(c) + " present";
                    } else {
                        t = String.valueOf(v);
                    }
                    // a recipe getter is described by what it finds for the tank's fluid
                    if (v instanceof BiFunction<?, ?, ?> getter
                            && f.getName().contains("recipe")) {
                        t = "recipe for the tank: " + recipeFor(state, getter, level);
                    }
                    // Values over 60 characters are cut to their first 60.
                    out.append(' ').append(f.getName()).append('=')
                            .append(t.length() > 60 ? t.substring(0, 60) : t);
                    // Appended after the cut, so the enabled note is never truncated.
                    if (v instanceof RedstoneControl.RSState redstone) {
                        boolean on = redstone.isEnabled(helper.getContext());
                        out.append(" (enabled ").append(on).append(')');
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // An unreadable field shows as "=?" and the scan goes on.
                    out.append(' ').append(f.getName()).append("=?");
                }
            }
            return out.toString();
        }
        return null;
    }

    /**
     * What the getter returns for the fluid of the first tank in the state's
     * fields.
     *
     */
    private static String recipeFor(
            Object state, BiFunction getter, ServerLevel level) {
        // Only the first FluidTank field counts. A field that throws ends the search with "? "
        // instead of trying later ones.
        for (Field f : state.getClass().getDeclaredFields()) {
            try {
                f.setAccessible(true);
                if (!(f.get(state) instanceof FluidTank tank)) {
                    continue;
                }
                if (tank.getFluid().isEmpty()) {
                    return "empty tank";
                }
                // The raw getter is applied to a level and a fluid. A getter expecting other types
                // fails into the catch.
                Object r = getter.apply(level, tank.getFluid().getFluid());
                return r == null
                        ? "none for "
                                + BuiltInRegistries.FLUID.getKey(
                                        tank.getFluid().getFluid())
                        : r.toString();
            } catch (ReflectiveOperationException | RuntimeException e) {
                return "? " + e;
            }
        }
        return "no tank";
    }

    /** Counts the references that resolve, or -1 when one cannot be asked. */
    private static int present(Collection<?> refs) {
        // An empty collection gives 0. Any reference that fails discards the count and gives -1.
        int n = 0;
        for (Object r : refs) {
            try {
                // getMethod finds only a public no-argument getNullable.
                Method m = r.getClass().getMethod("getNullable");
                if (m.invoke(r) != null) {
                    n++;
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                return -1;
            }
        }
        return n;
    }

    /**
     * Sets the first redstone control in the state's fields so the machine runs
     * without a signal, or only with one.
     *
     */
    private static String redstone(ServerLevel level, BlockPos pos, boolean enabledWithoutSignal) {
        if (level.getBlockEntity(pos) instanceof IMultiblockBE<?> mb) {
            Object state = mb.getHelper().getState();
            for (Field f : state.getClass().getDeclaredFields()) {
                try {
                    f.setAccessible(true);
                    if (!(f.get(state) instanceof RedstoneControl.RSState rs)) {
                        continue;
                    }
                    // Only the first redstone control field is changed. Later ones stay as they
                    // are.
                    Field g = rs.getClass().getDeclaredField("rsEnablesMachine");
                    g.setAccessible(true);
                    // The stored flag is the inverse of the request: enabled_without_signal true
                    // stores false.
                    g.setBoolean(rs, !enabledWithoutSignal);
                    boolean on = rs.isEnabled(mb.getHelper().getContext());
                    return "rsEnablesMachine " + !enabledWithoutSignal + ", enabled now "
                            + on;
                } catch (ReflectiveOperationException e) {
                    return "cannot set: " + e;
                }
            }
            return "no redstone control";
        }
        return "no IE multiblock";
    }
}
