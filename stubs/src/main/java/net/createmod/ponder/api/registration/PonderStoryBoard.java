// Stand-in for Ponder's PonderStoryBoard: the code that writes one scene.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;

/** A scene's program. */
@FunctionalInterface
public interface PonderStoryBoard {
    void program(SceneBuilder scene, SceneBuildingUtil util);
}
