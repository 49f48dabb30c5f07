// Stand-in for Immersive Engineering's MineralVein: an excavator vein of a mineral mix.
package blusunrize.immersiveengineering.api.excavator;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ColumnPos;

/** A vein: centre column, mineral mix id, radius and how much was dug out. */
public class MineralVein {
    private final ColumnPos pos;
    private final ResourceLocation mineral;
    private final int radius;
    private int depletion;

    public MineralVein(ColumnPos pos, ResourceLocation mineral, int radius) {
        this.pos = pos;
        this.mineral = mineral;
        this.radius = radius;
    }

    public ColumnPos getPos() {
        return pos;
    }

    public ResourceLocation getMineralName() {
        return mineral;
    }

    public int getRadius() {
        return radius;
    }

    public int getDepletion() {
        return depletion;
    }

    public void setDepletion(int depletion) {
        this.depletion = depletion;
    }

    @Override
    public String toString() {
        return mineral + "@" + pos;
    }
}
