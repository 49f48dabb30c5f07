/*
 * Declares the boss's entity types, item, block, block item, effect and sounds in five deferred
 * registers that all use the "vellelio" namespace. register(modBus) must run first: it attaches
 * each register to the mod bus and adds two listeners. The holders only resolve once registration
 * has run. After that, the attribute listener gives the Primordial type its attributes, and the
 * tab listener puts the shard and the glass item into two vanilla creative tabs.
 */
package dev.vellelio.core.boss;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every registry entry the boss needs, under the core's mod id: the Primordial entity,
 * its projectiles, the Consecrated Shard item, the Firmament Glass block, the Firmament
 * Ward effect and the boss's sounds.
 */
public final class BossRegistry {
    /**
     * Only static members are kept here, so the class is never instantiated.
     */
    private BossRegistry() {
    }

    /**
     * Every id below becomes vellelio:<name>. The registers hold nothing in the game until
     * register(modBus) attaches them.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "vellelio");
    /**
     * The Items and Blocks variants add helpers such as registerSimpleBlockItem, which the glass
     * item below uses.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vellelio");
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vellelio");
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "vellelio");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "vellelio");

    /** The Primordial boss entity. */
    public static final DeferredHolder<EntityType<?>, EntityType<PrimordialEntity>> PRIMORDIAL =
            ENTITY_TYPES.register("primordial", () -> EntityType.Builder
                    .<PrimordialEntity>of(PrimordialEntity::new, MobCategory.MONSTER)
                    .sized(6.0f, 7.0f)
                    .fireImmune()
                    .clientTrackingRange(10)
                    // Positions are sent to clients every tick.
                    .updateInterval(1)
                    .build("primordial"));

    /**
     * Same shape as the boss: fire-immune, with its position sent every tick. The hitbox is
     * smaller and the tracking range shorter, at 8 chunks instead of 10.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StarFallEntity>> STAR_FALL =
            ENTITY_TYPES.register("star_fall", () -> EntityType.Builder
                    .<StarFallEntity>of(StarFallEntity::new, MobCategory.MISC)
                    .sized(0.6f, 0.6f)
                    .fireImmune()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("star_fall"));

    /**
     * Like the star fall but with a 0.5 hitbox. Both projectiles sit in MISC, so they are not
     * counted as monsters.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AgeShotEntity>> AGE_SHOT =
            ENTITY_TYPES.register("age_shot", () -> EntityType.Builder
                    .<AgeShotEntity>of(AgeShotEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .fireImmune()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("age_shot"));

    /** The thrown form of the shard. */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownShard>> THROWN_SHARD =
            ENTITY_TYPES.register("thrown_shard", () -> EntityType.Builder
                    .<ThrownShard>of(ThrownShard::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build("thrown_shard"));

    /** The Consecrated Shard item. */
    public static final DeferredItem<ConsecratedShardItem> CONSECRATED_SHARD =
            ITEMS.register("consecrated_shard",
                    () -> new ConsecratedShardItem(new Item.Properties()
                            .stacksTo(16)
                            .rarity(Rarity.EPIC)));

    /**
     * The Firmament Glass: a glass block with a purple map colour.
     */
    public static final DeferredBlock<TransparentBlock> FIRMAMENT_GLASS =
            BLOCKS.register("firmament_glass", () -> new TransparentBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).mapColor(MapColor.COLOR_PURPLE)));
    /**
     * The item shares the block's id "firmament_glass" and is built with default item properties,
     * so placing it yields FIRMAMENT_GLASS.
     */
    public static final DeferredItem<BlockItem> FIRMAMENT_GLASS_ITEM =
            ITEMS.registerSimpleBlockItem("firmament_glass", FIRMAMENT_GLASS);
    /**
     * The effect's constructor takes no arguments and serves directly as the supplier.
     */
    public static final DeferredHolder<MobEffect, MobEffect> FIRMAMENT_WARD =
            EFFECTS.register("firmament_ward", FirmamentWardEffect::new);

    /**
     * Each sound id is a dotted path under the mod namespace. For example, "primordial.idle"
     * becomes vellelio:primordial.idle, and the sound definitions must use those exact keys.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> IDLE = sound("primordial.idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> VEIL_OPEN = sound("primordial.veil_open");
    public static final DeferredHolder<SoundEvent, SoundEvent> VEIL_CLOSE = sound("primordial.veil_close");
    public static final DeferredHolder<SoundEvent, SoundEvent> SLAM_TELEGRAPH = sound("primordial.slam_telegraph");
    public static final DeferredHolder<SoundEvent, SoundEvent> SLAM = sound("primordial.slam");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHARGE = sound("primordial.charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> LANTERNS_OUT = sound("primordial.lanterns_out");
    public static final DeferredHolder<SoundEvent, SoundEvent> BEAM = sound("primordial.beam");
    public static final DeferredHolder<SoundEvent, SoundEvent> PULL = sound("primordial.pull");
    /**
     * The registered id is primordial.star_fall, not the field's name, so that is the key a sound
     * definition must match.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> STAR_FALL_IMPACT = sound("primordial.star_fall");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHATTER = sound("primordial.shatter");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHARD = sound("primordial.shard");
    public static final DeferredHolder<SoundEvent, SoundEvent> DEATH = sound("primordial.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> DEATH_STAR = sound("primordial.death_star");

    /** Registers a variable-range sound event under the mod id. */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        // A variable-range event has no fixed attenuation distance; how far it carries scales with
        // the volume it is played at.
        return SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("vellelio", name)));
    }

    /**
     * This must be called once while the mod is being built, before the registry events fire.
     * Otherwise none of the holders above ever resolve.
     */
    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
        ITEMS.register(modBus);
        BLOCKS.register(modBus);
        EFFECTS.register(modBus);
        SOUNDS.register(modBus);
        // Supplies the Primordial's attribute set. Without it, the living entity type has no
        // attributes to spawn with.
        modBus.addListener(BossRegistry::attributes);
        modBus.addListener(BossRegistry::creativeTab);
    }

    /**
     * This event fires after entity types are registered, so PRIMORDIAL.get() resolves here.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(PRIMORDIAL.get(), PrimordialEntity.createAttributes().build());
    }

    /**
     * The two checks are independent. Each tab key matches at most one of them, and every other
     * tab is left unchanged.
     */
    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(CONSECRATED_SHARD.get());
        }
        if (event.getTabKey() == CreativeModeTabs.COLORED_BLOCKS) {
            event.accept(FIRMAMENT_GLASS_ITEM.get());
        }
    }
}
