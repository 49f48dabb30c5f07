// Stand-in for Minecraft's EntityAnchorArgument: which point of an entity a look or facing aims from.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Holds the Anchor enum: an entity's feet or eyes. */
public class EntityAnchorArgument {
    private EntityAnchorArgument() {
    }

    /** The feet or the eyes of an entity. */
    public enum Anchor {
        FEET("feet"),
        EYES("eyes");

        private final String name;

        Anchor(String name) {
            this.name = name;
        }

        /** The anchor's position on that entity. */
        public Vec3 apply(Entity entity) {
            return this == EYES ? entity.getEyePosition() : entity.position();
        }

        public String getName() {
            return name;
        }
    }
}
