// Stand-in for Ponder's TextElementBuilder: a text box being set up.
package net.createmod.ponder.api.scene;

import net.minecraft.world.phys.Vec3;

/** Text box settings; each returns the builder. */
public interface TextElementBuilder {
    /** The English text (Ponder keys it for translation). */
    TextElementBuilder text(String defaultText);

    TextElementBuilder pointAt(Vec3 vec);

    TextElementBuilder placeNearTarget();

    TextElementBuilder attachKeyFrame();
}
