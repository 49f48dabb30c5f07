/*
 * Builds two Ponder scenes, each by wrapping the given SceneBuilder in a CreateSceneBuilder and
 * running a timed script: title and base plate first, then sections revealed step by step with
 * text overlays, idles between steps, and markAsFinished last. Parts that move later (the rocket,
 * the two hatch leaves, the grate) are shown as independent sections, and their ElementLinks are
 * kept so that later moveSection calls can shift them. The move offsets are tied to the selection
 * coordinates, so changing the layout means changing the offsets too.
 */
package dev.vellelio.core.compat.ponder;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The two authored Ponder scenes.
 * Each scene is an ordinary Ponder {@code SceneBuilder}.
 */
final class VellelioScenes {

	private VellelioScenes() {}

	static void siloHatch(SceneBuilder scene, SceneBuildingUtil util) {
		CreateSceneBuilder s = new CreateSceneBuilder(scene);
		s.title("silo_hatch", "A Silo Hatch over the Launch Pad");
		s.configureBasePlate(0, 0, 14);
		s.scaleSceneView(0.55f);
		s.setSceneOffsetY(-1);
		s.showBasePlate();
		s.idle(10);

		// Step 1: the shaft and its shored walls.
		Selection silo = util.select().fromTo(10, 1, 0, 13, 6, 13)
				.add(util.select().fromTo(0, 1, 10, 9, 6, 13));
		// The silo selection is an L of walls: the band x10–13 at full depth, plus the band z10–13
		// for x0–9, both from y1 to y6.
		s.world().showSection(silo, Direction.DOWN);
		s.idle(15);
		s.overlay().showText(80)
				.text("Sink a shaft into the ground, eight deep at least. "
						+ "Shore its walls; the rock remembers every cut.")
				.pointAt(util.vector().blockSurface(util.grid().at(10, 4, 6), Direction.WEST))
				.placeNearTarget()
				.attachKeyFrame();
		s.idle(90);

		// Step 2: launch pad and rocket at the bottom.
		s.world().showSection(util.select().fromTo(5, 1, 5, 7, 1, 7), Direction.DOWN);
		s.idle(10);
		// The rocket is the single column x6, z6 from y2 to y6, standing on the pad at y1. It is
		// independent so it can later be lifted and hidden apart from the world.
		ElementLink<WorldSectionElement> rocket = s.world().showIndependentSection(
				util.select().fromTo(6, 2, 6, 6, 6, 6), Direction.DOWN);
		s.idle(15);
		s.overlay().showText(60)
				.text("Set the launch pad at the bottom, and the rocket on it.")
				.pointAt(util.vector().blockSurface(util.grid().at(6, 1, 6), Direction.UP))
				.placeNearTarget();
		s.idle(70);

		// Step 3: the hatch rim and both leaves, side by side.
		Selection hatch = util.select().fromTo(0, 7, 0, 13, 7, 13)
				.substract(util.select().fromTo(3, 7, 3, 9, 7, 9));
		// The rim is the whole y7 layer minus the opening x3–9, z3–9. That opening is filled by
		// the two leaves shown next.
		s.world().showSection(hatch, Direction.DOWN);
		s.idle(10);
		// The west leaf covers x3–5, three blocks, and the east leaf covers x6–9, four blocks.
		// Together they close the opening exactly.
		ElementLink<WorldSectionElement> westLeaf = s.world().showIndependentSection(
				util.select().fromTo(3, 7, 3, 5, 7, 9), Direction.DOWN);
		ElementLink<WorldSectionElement> eastLeaf = s.world().showIndependentSection(
				util.select().fromTo(6, 7, 3, 9, 7, 9), Direction.DOWN);
		s.idle(15);
		s.overlay().showText(90)
				.text("Glue two leaves over the shaft. Each rides a gantry carriage "
						+ "and slides into a pocket under the rim.")
				.pointAt(util.vector().topOf(util.grid().at(4, 7, 6)))
				.placeNearTarget()
				.attachKeyFrame();
		s.idle(100);

		// Instant link: open the hatch.
		s.overlay().showText(50)
				.text("One redstone link opens the hatch.")
				.pointAt(util.vector().topOf(util.grid().at(6, 7, 6)))
				.placeNearTarget();
		s.idle(20);
		// Each leaf moves by its own width: west by −3 to x0–2 and east by +4 to x10–13. This
		// leaves x3–9 open above the rocket column at x6.
		s.world().moveSection(westLeaf, util.vector().of(-3, 0, 0), 40);
		s.world().moveSection(eastLeaf, util.vector().of(4, 0, 0), 40);
		s.idle(50);

		// Delayed link: launch after ten heartbeats.
		s.overlay().showText(70)
				.text("A delayed link wakes the pad. Ten heartbeats later the rocket rises.")
				.pointAt(util.vector().topOf(util.grid().at(6, 6, 6)))
				.placeNearTarget()
				.attachKeyFrame();
		s.idle(80);
		// A rise of 16 over 60 ticks takes the rocket from y2–6 to y18–22, far above the rim at
		// y7, before it is hidden upward.
		s.world().moveSection(rocket, util.vector().of(0, 16, 0), 60);
		s.idle(50);
		s.world().hideIndependentSection(rocket, Direction.UP);
		s.idle(15);
		s.overlay().showText(60)
				.text("Ride it up through your own sky.")
				.pointAt(util.vector().topOf(util.grid().at(6, 7, 6)))
				.placeNearTarget();
		s.idle(70);

		// Close the hatch again.
		s.world().moveSection(westLeaf, util.vector().of(3, 0, 0), 40);
		// These offsets are the exact negatives of the opening moves, so the leaves land back on
		// x3–5 and x6–9.
		s.world().moveSection(eastLeaf, util.vector().of(-4, 0, 0), 40);
		s.idle(50);
		s.markAsFinished();
	}

	static void portcullis(SceneBuilder scene, SceneBuildingUtil util) {
		CreateSceneBuilder s = new CreateSceneBuilder(scene);
		s.title("portcullis", "A Portcullis on a Rope Pulley");
		s.configureBasePlate(0, 0, 9);
		s.scaleSceneView(.85f);
		s.showBasePlate();
		s.idle(10);

		BlockPos pulley = util.grid().at(4, 7, 4);
		BlockPos shift = util.grid().at(7, 7, 4);

		// The grate covers x3–5, y4–6 in the z4 plane. Subtracting it from the wall keeps the
		// grate out of the wall section, so it can be shown on its own and moved.
		Selection gate = util.select().fromTo(3, 4, 4, 5, 6, 4);
		Selection wall = util.select().fromTo(0, 1, 3, 8, 6, 5)
				.substract(gate);

		// Drive is the block at x8 plus the one at x7, the block later powered with redstone.
		// Winch is x4–6 on y7 and includes the pulley at x4.
		Selection drive = util.select().position(8, 7, 4)
				.add(util.select().position(shift));
		Selection winch = util.select().fromTo(4, 7, 4, 6, 7, 4);

		// Step 1: the wall with its slot.
		s.world().showSection(wall, Direction.DOWN);
		s.idle(15);
		s.overlay().showText(60)
				.text("Leave a slot in the wall above your gate, as tall as the gate.")
				.pointAt(util.vector().blockSurface(util.grid().at(4, 5, 3), Direction.NORTH))
				.placeNearTarget()
				.attachKeyFrame();
		s.idle(70);

		// Step 2: the grate on the pulley.
		ElementLink<WorldSectionElement> bars = s.world().showIndependentSection(gate, Direction.DOWN);
		// This row also shows (7,7,3), the block that is later toggled with redstone and
		// highlighted.
		s.world().showSection(util.select().fromTo(4, 7, 4, 8, 7, 4)
				.add(util.select().position(7, 7, 3)), Direction.DOWN);
		s.idle(15);
		s.overlay().showText(70)
				.text("Glue an iron grate together and hang it in the slot "
						+ "under a rope pulley.")
				.pointAt(util.vector().topOf(pulley))
				.placeNearTarget();
		s.idle(80);

		// Lower the grate.
		s.world().setKineticSpeed(drive, 32);
		s.world().setKineticSpeed(winch, 32);
		// The pulley extension and the grate move share a distance of 3 and a duration of 40, so
		// the rope and the bars stay in step. The grate goes from y4–6 down to y1–3.
		s.world().movePulley(pulley, 3, 40);
		s.world().moveSection(bars, util.vector().of(0, -3, 0), 40);
		s.idle(45);
		// The 45-tick idle just covers the 40-tick move, so the shafts stop once the grate has
		// arrived.
		s.world().setKineticSpeed(drive, 0);
		s.world().setKineticSpeed(winch, 0);
		s.overlay().showText(60)
				.text("Turn the pulley one way and the grate drops. The gate is shut.")
				.pointAt(util.vector().blockSurface(util.grid().at(4, 2, 4), Direction.NORTH))
				.placeNearTarget()
				.attachKeyFrame();
		s.idle(70);

		// Throw the lever: the gearshift reverses the pulley.
		s.world().toggleRedstonePower(util.select().fromTo(7, 7, 3, 7, 7, 4));
		s.effects().indicateRedstone(util.grid().at(7, 7, 3));
		s.idle(10);
		s.world().setKineticSpeed(drive, 32);
		// Drive keeps +32 while the winch turns at −32, which shows the reversal after the
		// redstone toggle. The −3 and +3 moves bring the grate back to y4–6.
		s.world().setKineticSpeed(winch, -32);
		s.world().movePulley(pulley, -3, 40);
		s.world().moveSection(bars, util.vector().of(0, 3, 0), 40);
		s.idle(45);
		s.world().setKineticSpeed(drive, 0);
		s.world().setKineticSpeed(winch, 0);
		s.overlay().showText(70)
				.text("Throw the lever on the gearshift and the pulley turns back. "
						+ "The grate rises into the wall.")
				.pointAt(util.vector().blockSurface(util.grid().at(7, 7, 3), Direction.NORTH))
				.placeNearTarget();
		s.idle(80);

		s.overlay().showText(60)
				.text("Pair two redstone links and the gate obeys from across the yard.")
				.pointAt(util.vector().topOf(shift))
				.placeNearTarget();
		s.idle(70);
		s.markAsFinished();
	}
}
