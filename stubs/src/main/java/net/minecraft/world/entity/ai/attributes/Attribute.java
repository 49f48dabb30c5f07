// Stand-in for Minecraft's Attribute: a named number of a living entity with its default.
package net.minecraft.world.entity.ai.attributes;

/** A kind of attribute. */
public class Attribute {
    private final double defaultValue;
    private final String descriptionId;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    /** Brings a value into the attribute's range. */
    public double sanitizeValue(double value) {
        return value;
    }
}
