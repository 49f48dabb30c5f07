// Stand-in for Minecraft's SoundType: the sound set of a block (named only; sounds are not played here).
package net.minecraft.world.level.block;

/** A block's sound set. */
public class SoundType {
    public static final SoundType STONE = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType("wood", 1.0F, 1.0F);
    public static final SoundType GLASS = new SoundType("glass", 1.0F, 1.0F);
    public static final SoundType METAL = new SoundType("metal", 1.0F, 1.5F);
    public static final SoundType ANVIL = new SoundType("anvil", 0.3F, 1.0F);
    public static final SoundType NETHERITE_BLOCK = new SoundType("netherite_block", 1.0F, 1.0F);
    public static final SoundType ANCIENT_DEBRIS = new SoundType("ancient_debris", 1.0F, 1.0F);
    public static final SoundType LODESTONE = new SoundType("lodestone", 1.0F, 1.0F);
    public static final SoundType BASALT = new SoundType("basalt", 1.0F, 1.0F);
    public static final SoundType CALCITE = new SoundType("calcite", 1.0F, 1.0F);
    public static final SoundType AMETHYST = new SoundType("amethyst", 1.0F, 1.0F);
    public static final SoundType AMETHYST_CLUSTER = new SoundType("amethyst_cluster", 1.0F, 1.0F);
    public static final SoundType COPPER = new SoundType("copper", 1.0F, 1.0F);

    private final String name;
    private final float volume;
    private final float pitch;

    /**
     * Private here; Minecraft's constructor is public and, besides volume and pitch, takes break,
     * step, place, hit and fall sound events, which this stub never holds.
     */
    private SoundType(String name, float volume, float pitch) {
        this.name = name;
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    @Override
    public String toString() {
        return "SoundType{" + name + "}";
    }
}
