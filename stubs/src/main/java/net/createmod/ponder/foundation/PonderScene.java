// Stand-in for Ponder's PonderScene: one scene, written by running its storyboard (nothing is shown).
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.EffectInstructions;
import net.createmod.ponder.api.scene.OverlayInstructions;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.api.scene.TextElementBuilder;
import net.createmod.ponder.api.scene.WorldInstructions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A scene: its id, title, texts, total length in ticks and the instructions, as lines. */
public class PonderScene implements SceneBuilder, WorldInstructions, OverlayInstructions, EffectInstructions {
    private final ResourceLocation schematic;
    private String id = "";
    private String title = "";
    private final List<String> texts = new ArrayList<>();
    private final List<String> instructions = new ArrayList<>();
    private int ticks;
    private boolean finished;

    public PonderScene(ResourceLocation schematic) {
        this.schematic = schematic;
    }

    public ResourceLocation getSchematic() {
        return schematic;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getTexts() {
        return texts;
    }

    public List<String> getInstructions() {
        return instructions;
    }

    /** The idle ticks added up. */
    public int getTicks() {
        return ticks;
    }

    public boolean isFinished() {
        return finished;
    }

    private void note(String s) {
        instructions.add(s);
    }

    @Override
    public void title(String sceneId, String title) {
        this.id = sceneId;
        this.title = title;
    }

    @Override
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        note("base plate " + basePlateSize);
    }

    @Override
    public void scaleSceneView(float factor) {
        note("scale " + factor);
    }

    @Override
    public void setSceneOffsetY(float yOffset) {
        note("offset y " + yOffset);
    }

    @Override
    public void showBasePlate() {
        note("show base plate");
    }

    @Override
    public void idle(int ticks) {
        // Only adds to a running total, while Ponder waits that many ticks before the next
        // instruction.
        this.ticks += ticks;
    }

    @Override
    public void markAsFinished() {
        finished = true;
    }

    @Override
    public WorldInstructions world() {
        return this;
    }

    @Override
    public OverlayInstructions overlay() {
        return this;
    }

    @Override
    public EffectInstructions effects() {
        return this;
    }

    @Override
    public void showSection(Selection selection, Direction fadeInDirection) {
        note("show " + selection.positions().size() + " blocks");
    }

    @Override
    public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
        note("show section of " + selection.positions().size() + " blocks");
        return new ElementLink<>(WorldSectionElement.class);
    }

    @Override
    public void hideSection(Selection selection, Direction fadeOutDirection) {
        note("hide " + selection.positions().size() + " blocks");
    }

    @Override
    public void hideIndependentSection(ElementLink<WorldSectionElement> link, Direction fadeOutDirection) {
        note("hide section");
    }

    @Override
    public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
        note("move section by " + offset);
    }

    @Override
    public void toggleRedstonePower(Selection selection) {
        note("toggle redstone");
    }

    @Override
    public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
        // The state function is never applied, so the block keeps its state, whereas Ponder
        // changes the block at pos by it.
        note("modify block at " + pos);
    }

    @Override
    public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> beType,
                                                            Consumer<CompoundTag> apply) {
        // The consumer only fills a fresh empty tag, which is noted; unlike Ponder, no block
        // entity in the selection changes.
        CompoundTag tag = new CompoundTag();
        apply.accept(tag);
        note("modify " + beType.getSimpleName() + " " + tag);
    }

    @Override
    public void indicateRedstone(BlockPos pos) {
        note("indicate redstone at " + pos);
    }

    @Override
    public void indicateSuccess(BlockPos pos) {
        note("indicate success at " + pos);
    }

    @Override
    public TextElementBuilder showText(int duration) {
        texts.add("");
        int index = texts.size() - 1;
        return new TextElementBuilder() {
            @Override
            public TextElementBuilder text(String defaultText) {
                texts.set(index, defaultText);
                return this;
            }

            // Ignores the point, unlike Ponder, where it aims the text at that spot;
            // placeNearTarget and attachKeyFrame likewise do nothing here.
            @Override
            public TextElementBuilder pointAt(Vec3 vec) {
                return this;
            }

            @Override
            public TextElementBuilder placeNearTarget() {
                return this;
            }

            @Override
            public TextElementBuilder attachKeyFrame() {
                return this;
            }
        };
    }
}
