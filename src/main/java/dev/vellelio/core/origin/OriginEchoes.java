package dev.vellelio.core.origin;

import com.mojang.math.Transformation;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.mixin.DisplayAccessor;
import dev.vellelio.core.shrine.ShrineDataLoader;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The age_0–8 offering items shown around The Origin as item displays. Fixed
 * UUIDs make reconciliation idempotent: each call creates any missing display,
 * re-syncs a changed item, and advances every rotation by one 30° step,
 * interpolated over the step's duration.
 */
public final class OriginEchoes {
    /** Tag on every echo display. */
    public static final String TAG = "vellelio.origin_echo";

    /** Ticks per rotation step. */
    static final int STEP_TICKS = 20;
    private static final float SCALE = 1.5F;
    private static final int STEPS_PER_TURN = 12;

    private OriginEchoes() {}

    /** The age_i echo's stable entity uuid. */
    public static UUID uuid(int age) {
        // Name-based, so age i always maps to the same UUID and getEntity finds the display made
        // earlier instead of spawning another.
        return UUID.nameUUIDFromBytes(("vellelio:origin_echo/" + age).getBytes(StandardCharsets.UTF_8));
    }

    /** The offering item configured for age_i, or empty if none or air. */
    public static Optional<Item> signature(int age) {
        // A missing key, an unparseable id, an unregistered item or air all give empty, and tick
        // skips that age.
        return Optional.ofNullable(ShrineDataLoader.current().offerings().get("age_" + age))
                .map(ResourceLocation::tryParse)
                .flatMap(BuiltInRegistries.ITEM::getOptional)
                .filter(it -> it != Items.AIR);
    }

    /** Where the age_i echo floats: two blocks above island i's top. */
    public static BlockPos position(int age) {
        return OriginArena.islandTop(age).above(2);
    }

    /**
     * Reconcile the echoes in a loaded level: create what is missing, repair a
     * changed item, step the spin.
     * @return the echoes present.
     */
    public static int tick(ServerLevel level) {
        int present = 0;
        // The angle depends only on game time, so calls within one 20-tick step set the same
        // rotation; adding the age puts each echo out of phase.
        long step = level.getGameTime() / STEP_TICKS;
        for (int age = 0; age < 9; age++) {
            Optional<Item> item = signature(age);
            BlockPos at = position(age);
            // Skipped unless the block and its chunk's entities are loaded, since getEntity would
            // not see a saved display and a second one would be spawned.
            if (item.isEmpty() || !level.isLoaded(at) || !level.areEntitiesLoaded(ChunkPos.asLong(at))) continue;
            Entity e = level.getEntity(uuid(age));
            if (e == null) {
                Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(level);
                if (d == null) continue;
                d.setUUID(uuid(age));
                d.moveTo(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 0F, 0F);
                d.addTag(TAG);
                DisplayAccessor a = (DisplayAccessor) d;
                a.vellelio$setBillboard(Display.BillboardConstraints.FIXED);
                a.vellelio$setBrightness(Brightness.FULL_BRIGHT);
                a.vellelio$setViewRange(4F);
                a.vellelio$setTransformation(transformation(step + age));
                d.getSlot(0).set(new ItemStack(item.get()));
                // A refused display is not counted and is created again on a later call.
                if (!level.addFreshEntity(d)) continue;
                VellelioCore.LOGGER.info("The Origin: echo of age_{} ({}) placed at {}",
                        age, BuiltInRegistries.ITEM.getKey(item.get()), at.toShortString());
                e = d;
            } else if (e instanceof Display.ItemDisplay d) {
                // The slot is only reset when the item changed.
                if (!d.getSlot(0).get().is(item.get())) d.getSlot(0).set(new ItemStack(item.get()));
                DisplayAccessor a = (DisplayAccessor) d;
                a.vellelio$setTransformation(transformation(step + age));
                // Interpolating over STEP_TICKS from now turns each 30° jump into a smooth turn.
                a.vellelio$setInterpolationDuration(STEP_TICKS);
                a.vellelio$setInterpolationDelay(0);
            }
            // An entity with this UUID that is not an item display is left as is and not counted.
            if (e instanceof Display.ItemDisplay) present++;
        }
        return present;
    }

    static Transformation transformation(long step) {
        // step mod 12 times 30°: step 13 gives 30°, step 12 gives 0°.
        float angle = (float) (Math.floorMod(step, STEPS_PER_TURN) * (Math.PI / 6));
        return new Transformation(
                new Vector3f(), new Quaternionf().rotationY(angle),
                new Vector3f(SCALE, SCALE, SCALE), new Quaternionf());
    }
}
