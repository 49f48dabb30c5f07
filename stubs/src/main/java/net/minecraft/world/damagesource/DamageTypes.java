// Stand-in for Minecraft's DamageTypes: the keys of the vanilla damage types the stand-ins deal.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

/** Vanilla damage types, registered with their vanilla tag memberships when the class loads. */
public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");

    /** The vanilla data pack's memberships of the tags the tree asks about. */
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> VANILLA_TAGS = Map.of(
            DamageTypeTags.IS_PROJECTILE, Set.of(MOB_PROJECTILE),
            DamageTypeTags.BYPASSES_INVULNERABILITY, Set.of(GENERIC_KILL));

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String id) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(id));
    }

    /** The registered holder of that type (made on first use). */
    static synchronized Holder<DamageType> holder(ResourceKey<DamageType> key) {
        Registry<DamageType> r = BuiltInRegistries.registry(Registries.DAMAGE_TYPE);
        return r.getHolder(key).<Holder<DamageType>>map(h -> h)
                .orElseGet(() -> ((MappedRegistry<DamageType>) r).register(key.location(),
                        new DamageType(key.location().getPath(), 0.1F)));
    }

    /** Whether the vanilla data pack puts that type in that tag. */
    static boolean inVanillaTag(Holder<DamageType> type, TagKey<DamageType> tag) {
        Set<ResourceKey<DamageType>> members = VANILLA_TAGS.get(tag);
        return members != null && type.unwrapKey().map(members::contains).orElse(false);
    }
}
