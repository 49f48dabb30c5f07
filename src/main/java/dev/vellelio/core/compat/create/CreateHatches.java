package dev.vellelio.core.compat.create;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

/** Contraption size queries. */
public final class CreateHatches {

    private CreateHatches() {}

    /** Block count of the largest contraption entity in the box; 0 if there is none. */
    public static int largest(ServerLevel level, AABB box) {
        // Stays 0 when the box holds no contraption.
        int max = 0;
        for (AbstractContraptionEntity e
                : level.getEntitiesOfClass(AbstractContraptionEntity.class, box)) {
            // Entities whose contraption is not set are skipped rather than counted as empty.
            if (e.getContraption() != null) {
                max = Math.max(max, e.getContraption().getBlocks().size());
            }
        }
        return max;
    }
}
