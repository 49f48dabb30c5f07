// Stand-in for Create's AbstractContraptionEntity: the entity of a moving contraption.
package com.simibubi.create.content.contraptions;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** An entity carrying a contraption. */
public abstract class AbstractContraptionEntity extends Entity {
    @Nullable
    protected Contraption contraption;

    protected AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Nullable
    public Contraption getContraption() {
        return contraption;
    }
}
