// Stand-in for Minecraft's ParticleTypes: the vanilla particles the mod names.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla particle kinds, registered when the class loads. */
public final class ParticleTypes {
    public static final SimpleParticleType CAMPFIRE_SIGNAL_SMOKE = simple("campfire_signal_smoke", true);
    public static final SimpleParticleType CLOUD = simple("cloud", false);
    /**
     * DUST and ITEM are plain ParticleType instances that carry only the limiter flag. In
     * Minecraft, ParticleType is abstract, and each of these types supplies codecs for its
     * options.
     */
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>(false));
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark", false);
    public static final SimpleParticleType ENCHANT = simple("enchant", false);
    public static final SimpleParticleType ENCHANTED_HIT = simple("enchanted_hit", false);
    public static final SimpleParticleType END_ROD = simple("end_rod", false);
    public static final SimpleParticleType EXPLOSION = simple("explosion", true);
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter", true);
    public static final SimpleParticleType FLAME = simple("flame", false);
    public static final SimpleParticleType FLASH = simple("flash", false);
    public static final ParticleType<ItemParticleOption> ITEM = register("item", new ParticleType<>(false));
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke", false);
    public static final SimpleParticleType POOF = simple("poof", false);
    public static final SimpleParticleType PORTAL = simple("portal", false);
    public static final SimpleParticleType REVERSE_PORTAL = simple("reverse_portal", false);
    public static final SimpleParticleType SNOWFLAKE = simple("snowflake", false);
    public static final SimpleParticleType SONIC_BOOM = simple("sonic_boom", true);
    public static final SimpleParticleType SQUID_INK = simple("squid_ink", true);
    public static final SimpleParticleType SWEEP_ATTACK = simple("sweep_attack", true);
    public static final SimpleParticleType WITCH = simple("witch", false);

    private ParticleTypes() {
    }

    private static SimpleParticleType simple(String id, boolean overrideLimiter) {
        return register(id, new SimpleParticleType(overrideLimiter));
    }

    private static <T extends ParticleType<?>> T register(String id, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(id), type);
    }
}
