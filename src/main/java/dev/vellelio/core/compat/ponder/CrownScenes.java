/*
 * Builds three Ponder storyboards for the Lens Crown on an 11 by 11 base plate at 0.7 scale. Each
 * scene reveals the build in stages with showSection, points an overlay text at the part just
 * shown, and waits with idle before the next step. Every idle after a text is ten ticks longer
 * than that text's duration, so one text has gone before the next appears. MOUNTS and LINES pair
 * by index, each line one block north of its mount, and swing changes a mount's stored data and
 * block state together so its lens is drawn in or out.
 */
package dev.vellelio.core.compat.ponder;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import dev.vellelio.core.crown.LensMountBlock;
import dev.vellelio.core.crown.LensMountBlockEntity;
import dev.vellelio.core.crown.StarAnvilBlock;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The Lens Crown scenes: building the ring, setting chords, and automating
 * the anvil.
 */
final class CrownScenes {

    /** The Star Anvil in the centre of the ring. */
    private static final BlockPos ANVIL = new BlockPos(5, 1, 5);

    /** The three mounts on the north side. */
    private static final BlockPos[] MOUNTS = {
            new BlockPos(3, 2, 1), new BlockPos(5, 2, 1), new BlockPos(7, 2, 1)
    };

    /** The redstone line in front of each mount. */
    private static final BlockPos[] LINES = {
            new BlockPos(3, 2, 0), new BlockPos(5, 2, 0), new BlockPos(7, 2, 0)
    };

    private CrownScenes() {}

    /** The four corner pillars with their caps. */
    private static Selection pillarsAndCaps(SceneBuildingUtil util) {
        // Seeded with the first corner's lower block so the loop has a selection to add to; that
        // block also lies in the first corner's column, so the seed adds nothing new.
        Selection s = util.select().position(1, 2, 1);
        // Each corner column spans y 2 to 3, the pillar and the cap above it.
        for (int[] xz : new int[][]{{1, 1}, {1, 9}, {9, 1}, {9, 9}}) {
            s = s.add(util.select().fromTo(xz[0], 2, xz[1], xz[0], 3, xz[1]));
        }
        return s;
    }

    /** The socket layer of the ring, without the pillars. */
    private static Selection sockets(SceneBuildingUtil util) {
        // Takes the whole y=2 layer from 1 to 9, inside of the ring included, and removes the
        // corner columns, so sockets and pillars can be revealed as separate steps.
        return util.select().fromTo(1, 2, 1, 9, 2, 9).substract(pillarsAndCaps(util));
    }

    /** Swings one mount's lens in or out. */
    private static void swing(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos mount, boolean in) {
        // Writes the mount's stored swing value straight to its end point, 10 when in and 0 when
        // out, and sets powered to match.
        scene.world().modifyBlockEntityNBT(util.select().position(mount),
                LensMountBlockEntity.class, tag -> {
                    tag.putInt("swing", in ? 10 : 0);
                    tag.putBoolean("powered", in);
                });
        // The hasProperty check leaves any state without IN as it is, since setValue on a state
        // lacking the property throws.
        scene.world().modifyBlock(mount,
                s -> s.hasProperty(LensMountBlock.IN)
                        ? s.setValue(LensMountBlock.IN, in) : s, false);
    }

    /** The ring and the anvil: what the crown is made of. */
    static void lensCrown(SceneBuilder builder, SceneBuildingUtil util) {
        // Each scene wraps the plain SceneBuilder in a CreateSceneBuilder, whose world, overlay
        // and effects calls carry the rest of the scene.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("lens_crown", "The Lens Crown");
        scene.configureBasePlate(0, 0, 11);
        scene.scaleSceneView(0.7f);
        scene.showBasePlate();
        scene.idle(10);

        // The y=1 ring layer contains the anvil position, so the anvil is cut out here and dropped
        // in on its own afterwards.
        Selection ring = util.select().fromTo(1, 1, 1, 9, 1, 9)
                .substract(util.select().position(ANVIL));
        scene.world().showSection(ring, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("Lay a ring of smooth rock or rock bricks, 9 by 9. The middle stays free for pipes and hoppers.")
                .pointAt(util.vector().topOf(util.grid().at(1, 1, 5)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        scene.world().showSection(util.select().position(ANVIL), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showText(60)
                .text("The Star Anvil sits in its centre.")
                .pointAt(util.vector().topOf(ANVIL))
                .placeNearTarget();
        scene.idle(70);

        // Pillars with caps and then sockets; together the two steps cover the whole y=2 layer
        // plus the caps at y=3.
        scene.world().showSection(pillarsAndCaps(util), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("Raise a pillar on each corner and cap it with storm glass.")
                .pointAt(util.vector().blockSurface(util.grid().at(1, 3, 1), Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        scene.world().showSection(sockets(util), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(90)
                .text("Twelve sockets stand on the ring, three to a side. Rock will do; a lens mount there carries a lens.")
                .pointAt(util.vector().blockSurface(MOUNTS[1], Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        scene.overlay().showText(80)
                .text("Right-click the anvil with an empty hand. The crown shows what it still lacks.")
                .pointAt(util.vector().topOf(ANVIL))
                .placeNearTarget();
        scene.idle(90);
        scene.markAsFinished();
    }

    /** Recipe, lens, redstone pulse: what a chord is. */
    static void chords(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("chords", "Chords");
        scene.configureBasePlate(0, 0, 11);
        scene.scaleSceneView(0.7f);
        scene.showBasePlate();

        // The full crown box, y 1 to 3, is shown at once; only the redstone lines at z=0 lie
        // outside it and are revealed one by one.
        Selection crown = util.select().fromTo(1, 1, 1, 9, 3, 9);
        scene.world().showSection(crown, Direction.DOWN);
        scene.idle(20);

        scene.overlay().showText(80)
                .text("Right-click a mount with a lens to set it. Sneak and right-click with an empty hand to take it back.")
                .pointAt(util.vector().blockSurface(MOUNTS[0], Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        // Power the first line and swing its lens in.
        scene.world().showSection(util.select().position(LINES[0]), Direction.SOUTH);
        scene.idle(10);
        // The line is powered and the mount swung in the same tick, because swing changes only the
        // mount, not the line.
        scene.world().toggleRedstonePower(util.select().position(LINES[0]));
        scene.effects().indicateRedstone(LINES[0]);
        swing(scene, util, MOUNTS[0], true);
        scene.overlay().showText(80)
                .text("While a mount gets a redstone signal, its lens swings in toward the anvil. It counts once it is fully in.")
                .pointAt(util.vector().blockSurface(LINES[0], Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        // Starts at 1 because the first line and mount were handled above; the other two follow
        // five ticks apart with no text, giving the three-lens chord.
        for (int i = 1; i < 3; i++) {
            scene.world().showSection(util.select().position(LINES[i]), Direction.SOUTH);
            scene.idle(5);
            scene.world().toggleRedstonePower(util.select().position(LINES[i]));
            scene.effects().indicateRedstone(LINES[i]);
            swing(scene, util, MOUNTS[i], true);
        }
        // The anvil is set ACTIVE only once all three lenses are in; the same guarded modifyBlock
        // turns it off under the roof and on again after.
        scene.world().modifyBlock(ANVIL,
                s -> s.hasProperty(StarAnvilBlock.ACTIVE)
                        ? s.setValue(StarAnvilBlock.ACTIVE, true) : s, false);
        scene.overlay().showText(90)
                .text("Every forging needs its exact chord. Swing in its lenses and no others; one lens too many makes another chord.")
                .pointAt(util.vector().topOf(ANVIL))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // A roof pauses the forging.
        scene.world().showSection(util.select().fromTo(4, 4, 4, 6, 4, 6), Direction.DOWN);
        // The 3 by 3 roof at y=4 spans x and z 4 to 6, straight over the anvil at (5,1,5); ACTIVE
        // is cleared in the same tick it appears.
        scene.world().modifyBlock(ANVIL,
                s -> s.hasProperty(StarAnvilBlock.ACTIVE)
                        ? s.setValue(StarAnvilBlock.ACTIVE, false) : s, false);
        scene.idle(10);
        scene.overlay().showText(80)
                .text("The anvil forges only under the open sky. A roof pauses it, and nothing is lost.")
                .pointAt(util.vector().topOf(util.grid().at(5, 4, 5)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        // Hiding the roof upward and setting ACTIVE back to true shows the forging resuming.
        scene.world().hideSection(util.select().fromTo(4, 4, 4, 6, 4, 6), Direction.UP);
        scene.world().modifyBlock(ANVIL,
                s -> s.hasProperty(StarAnvilBlock.ACTIVE)
                        ? s.setValue(StarAnvilBlock.ACTIVE, true) : s, false);
        scene.idle(10);
        scene.overlay().showText(70)
                .text("Under the night sky it forges twice as fast.")
                .pointAt(util.vector().topOf(ANVIL))
                .placeNearTarget();
        scene.idle(80);
        scene.markAsFinished();
    }

    /** The scripted chord: the anvil as a machine, and how to feed it. */
    static void chordLibrary(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("chord_library", "A Chord Library");
        scene.configureBasePlate(0, 0, 11);
        scene.scaleSceneView(0.7f);
        scene.showBasePlate();

        // The crown without the provider and comparator row, shown later.
        Selection crown = util.select().fromTo(1, 1, 1, 9, 3, 9)
                .substract(util.select().fromTo(4, 1, 5, 7, 1, 5)
                        .substract(util.select().position(ANVIL)));
        // The row x 4 to 7 at y=1, z=5 holds the anvil at x=5, so the anvil is taken out of that
        // row before the row is subtracted: the crown keeps the anvil and hides only (4,1,5),
        // (6,1,5) and (7,1,5).
        scene.world().showSection(crown, Direction.DOWN);
        scene.idle(20);

        // (4,1,5) is the first hidden block, the provider named in the text below.
        scene.world().showSection(util.select().position(4, 1, 5), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showText(90)
                .text("A pattern provider in blocking mode pushes one set of items and fluid per pattern into the anvil.")
                .pointAt(util.vector().topOf(util.grid().at(4, 1, 5)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // (6,1,5) and (7,1,5) are the rest of the hidden row, revealed together for the comparator
        // step.
        scene.world().showSection(util.select().fromTo(6, 1, 5, 7, 1, 5), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showText(90)
                .text("A comparator on the anvil gives the signal of the chord the waiting recipe needs.")
                .pointAt(util.vector().topOf(util.grid().at(6, 1, 5)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // All three lines appear in the same tick, unlike the staggered reveal in chords.
        for (BlockPos line : LINES) {
            scene.world().showSection(util.select().position(line), Direction.SOUTH);
        }
        scene.idle(10);
        scene.overlay().showText(90)
                .text("Decode the signal into the mount lines. One redstone link frequency per lens is enough.")
                .pointAt(util.vector().blockSurface(LINES[1], Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // All three mounts swing in together with no idle between them, and the success effect on
        // the anvil follows at once.
        for (BlockPos mount : MOUNTS) {
            swing(scene, util, mount, true);
        }
        scene.effects().indicateSuccess(ANVIL);
        scene.overlay().showText(80)
                .text("A hopper or an import bus under the anvil takes the result. The library runs on its own.")
                .pointAt(util.vector().blockSurface(util.grid().at(5, 0, 5), Direction.WEST))
                .placeNearTarget();
        scene.idle(90);
        scene.markAsFinished();
    }
}
