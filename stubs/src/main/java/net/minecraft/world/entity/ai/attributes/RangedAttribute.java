// Stand-in for Minecraft's RangedAttribute: an attribute kept between a minimum and a maximum.
package net.minecraft.world.entity.ai.attributes;

/** An attribute with bounds. */
public class RangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    /**
     * This stub checks no bounds, unlike Minecraft, which throws when min exceeds max or the
     * default lies outside them.
     */
    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.minValue = min;
        this.maxValue = max;
    }

    @Override
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.clamp(value, minValue, maxValue);
    }
}
