// Stand-in for Create's CreateSceneBuilder: Ponder's scene builder with Create's world instructions.
package com.simibubi.create.foundation.ponder;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.EffectInstructions;
import net.createmod.ponder.api.scene.OverlayInstructions;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Wraps a scene builder; {@link #world()} adds kinetic speed and pulley moves. */
public class CreateSceneBuilder implements SceneBuilder {
    private final SceneBuilder base;
    private final WorldInstructions world;

    public CreateSceneBuilder(SceneBuilder base) {
        this.base = base;
        this.world = new WorldInstructions(base.world());
    }

    @Override
    public void title(String sceneId, String title) {
        base.title(sceneId, title);
    }

    @Override
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        base.configureBasePlate(xOffset, zOffset, basePlateSize);
    }

    @Override
    public void scaleSceneView(float factor) {
        base.scaleSceneView(factor);
    }

    @Override
    public void setSceneOffsetY(float yOffset) {
        base.setSceneOffsetY(yOffset);
    }

    @Override
    public void showBasePlate() {
        base.showBasePlate();
    }

    @Override
    public void idle(int ticks) {
        base.idle(ticks);
    }

    @Override
    public void markAsFinished() {
        base.markAsFinished();
    }

    @Override
    public WorldInstructions world() {
        return world;
    }

    @Override
    public OverlayInstructions overlay() {
        return base.overlay();
    }

    @Override
    public EffectInstructions effects() {
        return base.effects();
    }

    /** Ponder's world instructions plus Create's. */
    public static class WorldInstructions implements net.createmod.ponder.api.scene.WorldInstructions {
        private final net.createmod.ponder.api.scene.WorldInstructions base;

        public WorldInstructions(net.createmod.ponder.api.scene.WorldInstructions base) {
            this.base = base;
        }

        /** Sets the speed of the kinetic blocks in the selection. */
        public void setKineticSpeed(Selection selection, float speed) {
            base.modifyBlockEntityNBT(selection, KineticBlockEntity.class, tag -> tag.putFloat("Speed", speed));
        }

        /** Extends (positive) or retracts a pulley's rope by the distance over the duration. */
        public void movePulley(BlockPos pulley, float distance, int duration) {
            // The duration is ignored here and the rope's Offset is set to the distance at once,
            // whereas Create's movePulley animates the pulley's offset by that distance over that
            // many ticks.
            base.modifyBlockEntityNBT(Selection.fromTo(pulley, pulley), KineticBlockEntity.class,
                    tag -> tag.putFloat("Offset", distance));
        }

        @Override
        public void showSection(Selection selection, Direction fadeInDirection) {
            base.showSection(selection, fadeInDirection);
        }

        @Override
        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
            return base.showIndependentSection(selection, fadeInDirection);
        }

        @Override
        public void hideSection(Selection selection, Direction fadeOutDirection) {
            base.hideSection(selection, fadeOutDirection);
        }

        @Override
        public void hideIndependentSection(ElementLink<WorldSectionElement> link, Direction fadeOutDirection) {
            base.hideIndependentSection(link, fadeOutDirection);
        }

        @Override
        public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
            base.moveSection(link, offset, duration);
        }

        @Override
        public void toggleRedstonePower(Selection selection) {
            base.toggleRedstonePower(selection);
        }

        @Override
        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
            base.modifyBlock(pos, stateFunc, spawnParticles);
        }

        @Override
        public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> beType,
                                                                Consumer<CompoundTag> apply) {
            base.modifyBlockEntityNBT(selection, beType, apply);
        }
    }
}
