/*
 * Implements the rocket and launch-pad checks for Ad Astra. An entity counts as a rocket when its
 * class, or any superclass, has the Rocket class name and that class has a public no-argument
 * boolean hasLaunched(). The result of that search is cached per entity class in a concurrent map:
 * either a MethodHandle or the NONE sentinel. So the hierarchy walk runs only on the first query
 * for each class. launched invokes the cached handle; on any throwable it overwrites the entry
 * with NONE, so later calls return false without invoking again. isPad compares a block's registry
 * key with ad_astra:launch_pad.
 */
package dev.vellelio.core.compat.adastra;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.proof.SiloLaunch;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** Resolves {@code Rocket.hasLaunched()} lazily, once per entity class. */
public final class AdAstraRockets implements SiloLaunch.Rockets {

    public static final String MOD_ID = "ad_astra";
    /**
     * The class is matched by name, so Ad Astra classes are never referenced or loaded from here.
     */
    static final String ROCKET_CLASS = "earth.terrarium.adastra.common.entities.vehicles.Rocket";
    static final ResourceLocation LAUNCH_PAD =
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "launch_pad");

    /** A NONE entry means "looked, not a usable rocket" so a class is never re-resolved. */
    private final Map<Class<?>, Object> handles = new ConcurrentHashMap<>();
    /**
     * A sentinel is needed because ConcurrentHashMap cannot hold null values, and computeIfAbsent
     * stores nothing when the mapping function returns null. Returning null would repeat the
     * lookup for the same class on every call.
     */
    private static final Object NONE = new Object();

    @Override
    public boolean isRocket(Entity entity) {
        return handle(entity.getClass()) != NONE;
    }

    @Override
    public boolean launched(Entity rocket) {
        Object handle = handle(rocket.getClass());
        if (handle == NONE) {
            return false;
        }
        try {
            // invoke casts the Entity argument to the handle's parameter type, so the handle only
            // ever receives instances of the class it was found on.
            return (boolean) ((MethodHandle) handle).invoke(rocket);
        } catch (Throwable t) {
            // Drop the entity class from future probes instead of failing again each call.
            VellelioCore.LOGGER.warn(
                    "Ad Astra: Rocket.hasLaunched() failed ({}); silo launches are not detected",
                    t.toString());
            // This also makes isRocket return false for this class from now on.
            handles.put(rocket.getClass(), NONE);
            return false;
        }
    }

    @Override
    public boolean isPad(BlockState state) {
        return LAUNCH_PAD.equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    private Object handle(Class<?> type) {
        // computeIfAbsent stores a single result per class even when the first queries race.
        return handles.computeIfAbsent(type, AdAstraRockets::lookup);
    }

    private static Object lookup(Class<?> type) {
        // Walking up from the concrete class lets subclasses of Rocket match. For example, a
        // subclass such as Rocket → Entity → Object matches on its second step.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (!ROCKET_CLASS.equals(c.getName())) {
                continue;
            }
            try {
                // publicLookup only finds public members of public classes, so a hidden method
                // ends in the catch below.
                return MethodHandles.publicLookup().findVirtual(
                        c, "hasLaunched", MethodType.methodType(boolean.class));
            } catch (ReflectiveOperationException e) {
                VellelioCore.LOGGER.warn(
                        "Ad Astra: {} has no public hasLaunched(); silo launches are not detected",
                        ROCKET_CLASS);
                return NONE;
            }
        }
        // Reached when no class in the hierarchy has the Rocket name, as with any ordinary entity.
        return NONE;
    }
}
