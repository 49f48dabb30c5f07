// Stand-in for Minecraft's DefaultAttributes: the attribute suppliers of the living entity types.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Attribute suppliers by entity type; NeoForge's EntityAttributeCreationEvent adds the mods' own. */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.PLAYER, net.minecraft.world.entity.player.Player.createAttributes().build());
        SUPPLIERS.put(EntityType.ZOMBIE, net.minecraft.world.entity.monster.Monster.createMonsterAttributes().build());
    }

    private DefaultAttributes() {
    }

    /** The supplier of that type; types without one get the plain living-entity attributes. */
    public static synchronized AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        return s != null ? s : LivingEntity.createLivingAttributes().build();
    }

    /** Sets the supplier of a type (what the attribute creation event does). */
    public static synchronized void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
