package dev.vellelio.core.compat.ars;

import dev.vellelio.core.VellelioCore;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Takes Ars Nouveau Source for the Arcane Catalyst through {@code
 * SourceUtil.takeSourceWithParticles(BlockPos, Level, int, int)}, resolved reflectively when
 * the class loads. Only whether the returned provider is null matters.
 */
public final class ArsSource {

    /**
     * Resolved once when the class initialises. A null here makes every take() return false.
     */
    private static final MethodHandle TAKE = find();

    private ArsSource() {}

    private static MethodHandle find() {
        try {
            Class<?> util = Class.forName("com.hollingsworth.arsnouveau.api.util.SourceUtil");
            Class<?> provider = Class.forName(
                    "com.hollingsworth.arsnouveau.api.source.ISpecialSourceProvider");
            // findStatic requires this exact signature, including the provider return type.
            return MethodHandles.publicLookup().findStatic(util, "takeSourceWithParticles",
                    MethodType.methodType(provider, BlockPos.class, Level.class, int.class, int.class));
        } catch (ReflectiveOperationException | LinkageError e) {
            VellelioCore.LOGGER.warn(
                    "Ars Nouveau SourceUtil.takeSourceWithParticles not found; the Arcane Catalyst gets no Source: {}",
                    e.toString());
            return null;
        }
    }

    /** Takes {@code amount} Source from providers within {@code range}; false if none could give it. */
    public static boolean take(Level level, BlockPos pos, int range, int amount) {
        if (TAKE == null) {
            return false;
        }
        try {
            // The cast makes the call site return Object, and a null provider means no Source was
            // taken.
            return (Object) TAKE.invoke(pos, level, range, amount) != null;
        } catch (Throwable t) {
            VellelioCore.LOGGER.warn(
                    "Arcane Catalyst at {}: taking Source failed: {}", pos, t.toString());
            return false;
        }
    }
}
