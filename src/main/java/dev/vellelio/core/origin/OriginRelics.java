package dev.vellelio.core.origin;

import com.mojang.math.Transformation;

import dev.vellelio.core.mixin.DisplayAccessor;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The floating relics in the vitrines of the grand arena.
 *
 * <p>Each of the nine elements gets an item display holding its signature item, slowly
 * yawing. They are real entities under deterministic UUIDs, added to the world like any
 * other entity, so an existing display is found again by its UUID and updated rather
 * than spawned twice.
 */
public final class OriginRelics {
    /**
     * Added to every relic display, so the relics can be picked out from other entities by tag.
     */
    public static final String TAG = "vellelio.origin_relic";

    private static final float SCALE = 0.6f;
    /** One twelfth of a turn per step, so the relics drift rather than spin. */
    private static final int STEPS_PER_TURN = 12;

    private OriginRelics() {}

    /** Deterministic, so the same relic is found again by its UUID. */
    public static UUID uuid(int element) {
        // Name-based UUID: element 3 always maps to the UUID of "vellelio:origin_relic/3", across
        // restarts too, which is how an existing relic is found rather than spawned again.
        return UUID.nameUUIDFromBytes(("vellelio:origin_relic/" + element).getBytes(StandardCharsets.UTF_8));
    }

    public static BlockPos position(int element) {
        int[] v = GrandArenaPlan.vitrine(element);
        return new BlockPos(v[0], v[1], v[2]);
    }

    /**
     * Keeps the relics present, correct and turning. Returns the number of item displays
     * in place.
     */
    public static int tick(ServerLevel level) {
        if (OriginArena.layout() != OriginLayout.GRAND) {
            return 0;
        }
        int present = 0;
        // The step advances once per 20 game ticks. For example, game time 250 gives step 12.
        long step = level.getGameTime() / 20L;
        for (int element = 0; element < 9; element++) {
            Optional<Item> signature = OriginEchoes.signature(element);
            BlockPos at = position(element);
            // getEntity only sees loaded entities, so without these checks a relic in an unloaded
            // chunk would look missing and be created again.
            if (signature.isEmpty() || !level.isLoaded(at) || !level.areEntitiesLoaded(ChunkPos.asLong(at))) {
                continue;
            }
            Entity existing = level.getEntity(uuid(element));
            if (existing == null) {
                Display.ItemDisplay display = EntityType.ITEM_DISPLAY.create(level);
                if (display == null) {
                    continue;
                }
                // The UUID is set before the entity is added, so the next tick's lookup finds this
                // display.
                display.setUUID(uuid(element));
                display.moveTo(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 0f, 0f);
                display.addTag(TAG);
                DisplayAccessor accessor = (DisplayAccessor) display;
                accessor.vellelio$setBillboard(Display.BillboardConstraints.FIXED);
                accessor.vellelio$setBrightness(Brightness.FULL_BRIGHT);
                // Adding the element offsets each relic's phase, so the nine do not face the same
                // way.
                accessor.vellelio$setTransformation(transformation(step + element));
                display.getSlot(0).set(new ItemStack(signature.get()));
                // A display the world refuses is not counted, and the next tick tries again.
                if (level.addFreshEntity(display)) {
                    existing = display;
                } else {
                    continue;
                }
            } else if (existing instanceof Display.ItemDisplay display) {
                // The slot is only replaced when the item differs, so an unchanged relic keeps its
                // stack.
                if (!display.getSlot(0).get().is(signature.get())) {
                    display.getSlot(0).set(new ItemStack(signature.get()));
                }
                DisplayAccessor accessor = (DisplayAccessor) display;
                accessor.vellelio$setTransformation(transformation(step + element));
                // The relic turns smoothly between the once-a-second updates instead of
                // stepping.
                accessor.vellelio$setInterpolationDuration(20);
                // A delay of 0 starts the interpolation at once.
                accessor.vellelio$setInterpolationDelay(0);
            }
            // An entity under this UUID that is not an item display is left as it is and not
            // counted.
            if (existing instanceof Display.ItemDisplay) {
                present++;
            }
        }
        return present;
    }

    /**
     * Pure: the turn advances one twelfth of a rotation per step and repeats every
     * twelve steps.
     */
    static Transformation transformation(long step) {
        // floorMod keeps negative steps in range: step 14 gives 2 × 30° = 60°, and step -1 gives
        // 11 × 30° = 330°.
        float angle = (float) (Math.floorMod(step, STEPS_PER_TURN) * (Math.PI * 2 / STEPS_PER_TURN));
        return new Transformation(
            new Vector3f(),
            new Quaternionf().rotationY(angle),
            new Vector3f(SCALE, SCALE, SCALE),
            new Quaternionf()
        );
    }
}
