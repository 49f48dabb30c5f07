// Stand-in for Minecraft's AttributeSupplier: the attributes an entity type has and their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

/** Attribute base values of a kind of living entity. */
public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> bases;

    AttributeSupplier(Map<Holder<Attribute>, Double> bases) {
        this.bases = Map.copyOf(bases);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A fresh instance of that attribute, or null when the type does not have it. */
    @Nullable
    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        Double base = bases.get(attribute);
        return base == null ? null : new AttributeInstance(attribute, base);
    }

    /** Collects attributes. */
    public static class Builder {
        private final Map<Holder<Attribute>, Double> bases = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(bases);
        }
    }
}
