// Stand-in for NeoForge's FluidType: the shared properties of a fluid's source and flowing forms.
package net.neoforged.neoforge.fluids;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.common.SoundAction;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** A fluid type; its name is "fluid_type.&lt;ns&gt;.&lt;path&gt;" of its registry id. */
public class FluidType {
    /** The mB in one bucket. */
    public static final int BUCKET_VOLUME = 1000;

    /**
     * The properties are stored but never read back here. This stub has no getters such as
     * getLightLevel, getViscosity or getTemperature and no sound lookup by SoundAction, all of
     * which NeoForge's FluidType provides.
     */
    private final Properties properties;
    private String descriptionId;

    public FluidType(Properties properties) {
        this.properties = properties;
    }

    /** The translation key of the name. */
    public String getDescriptionId() {
        if (descriptionId == null) {
            descriptionId = Util.makeDescriptionId("fluid_type",
                    net.minecraft.core.registries.BuiltInRegistries.registry(NeoForgeRegistries.Keys.FLUID_TYPES).getKey(this));
        }
        return descriptionId;
    }

    /** The name. */
    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    /** The properties of a fluid type. */
    public static final class Properties {
        private int lightLevel;
        private int viscosity = 1000;
        private int temperature = 300;
        private boolean canSwim = true;
        private boolean canDrown = true;
        private boolean canPushEntity = true;
        private boolean canExtinguish;
        private boolean canConvertToSource;
        private boolean supportsBoating;
        private boolean canHydrate;
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }

        public Properties canSwim(boolean canSwim) {
            this.canSwim = canSwim;
            return this;
        }

        public Properties canDrown(boolean canDrown) {
            this.canDrown = canDrown;
            return this;
        }

        public Properties canPushEntity(boolean canPushEntity) {
            this.canPushEntity = canPushEntity;
            return this;
        }

        public Properties canExtinguish(boolean canExtinguish) {
            this.canExtinguish = canExtinguish;
            return this;
        }

        public Properties canConvertToSource(boolean canConvertToSource) {
            this.canConvertToSource = canConvertToSource;
            return this;
        }

        public Properties supportsBoating(boolean supportsBoating) {
            this.supportsBoating = supportsBoating;
            return this;
        }

        public Properties canHydrate(boolean canHydrate) {
            this.canHydrate = canHydrate;
            return this;
        }

        public Properties sound(SoundAction action, SoundEvent sound) {
            sounds.put(action, sound);
            return this;
        }
    }
}
