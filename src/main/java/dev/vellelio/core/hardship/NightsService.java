package dev.vellelio.core.hardship;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.immersion.AgeStatus;

import java.io.Reader;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Engine of {@code nights.json}. Night is what {@code ServerLevel#isNight} says. Monsters that
 * spawn in the dark are marked at finalize; when they join, the current age's row is applied and
 * natural spawns queue their extra mobs. Health and damage are permanent base-attribute modifiers.
 */
public final class NightsService {

    public static final ResourceLocation TABLE = ResourceLocation.fromNamespaceAndPath("vellelio", "balance/nights.json");

    /** Attribute modifier ids. */
    public static final ResourceLocation HEALTH_ID = ResourceLocation.fromNamespaceAndPath("vellelio", "night_health");
    public static final ResourceLocation DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("vellelio", "night_damage");

    /** Spawn judgement mark between FinalizeSpawn and EntityJoin. */
    public static final String MARK = "vellelio:night";

    // Content tags: which mob types may get armor and which a weapon. Missing tag, empty set: harmless.
    private static final TagKey<EntityType<?>> ARMORED = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("vellelio", "blood_moon_armored"));
    private static final TagKey<EntityType<?>> MELEE = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("vellelio", "blood_moon_melee"));

    /**
     * Spawn types not listed, such as spawners, spawn eggs and commands, are never marked.
     */
    private static final Set<MobSpawnType> TYPES = Set.of(MobSpawnType.NATURAL, MobSpawnType.CHUNK_GENERATION,
            MobSpawnType.STRUCTURE, MobSpawnType.PATROL, MobSpawnType.REINFORCEMENT, MobSpawnType.EVENT,
            MobSpawnType.JOCKEY);

    private static final Map<String, EquipmentSlot> SLOTS = Map.of(
            "head", EquipmentSlot.HEAD, "chest", EquipmentSlot.CHEST, "legs", EquipmentSlot.LEGS,
            "feet", EquipmentSlot.FEET, "mainhand", EquipmentSlot.MAINHAND);

    private static volatile ResourceManager cachedFor;
    /**
     * Until the first table() call every age reads as neutral.
     */
    private static volatile Nights cached = Nights.parse(new JsonObject());

    private NightsService() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(NightsService::onFinalize);
        gameBus.addListener(NightsService::onJoin);
    }

    public static boolean tablePresent(MinecraftServer s) {
        return s.getResourceManager().getResource(TABLE).isPresent();
    }

    /**
     * Cached on resource-manager identity: a resource reload hands over a new manager, so the
     * table is read again without an event.
     */
    public static Nights table(MinecraftServer s) {
        ResourceManager rm = s.getResourceManager();
        if (rm != cachedFor) {
            // A missing or unreadable file leaves this empty table, so every age is neutral. The
            // manager is still recorded below, so the file is not read again until the next
            // reload.
            Nights t = Nights.parse(new JsonObject());
            Optional<Resource> r = rm.getResource(TABLE);
            if (r.isPresent()) {
                try (Reader reader = r.get().openAsReader()) {
                    t = Nights.parse(JsonParser.parseReader(reader).getAsJsonObject());
                } catch (Exception e) {
                    VellelioCore.LOGGER.warn("Nights: cannot read {}", TABLE, e);
                }
            } else {
                VellelioCore.LOGGER.warn("Nights: {} missing, nights stay vanilla", TABLE);
            }
            // cached is written before the volatile cachedFor, so a thread that sees the new
            // manager also sees its table.
            cached = t;
            cachedFor = rm;
        }
        return cached;
    }

    /** The current age's row. */
    public static Nights.Row row(MinecraftServer s) {
        return table(s).row(AgeStatus.current(AgeService.state(s).snapshot()));
    }

    /**
     * A spawn of one of the listed types by a mob of category monster or an {@code Enemy},
     * minus the bosses and the Cave Dweller.
     */
    public static boolean eligible(Mob mob, MobSpawnType type) {
        // Either the monster category or the Enemy interface qualifies a mob; bosses are always
        // excluded.
        return TYPES.contains(type)
                && (mob.getType().getCategory() == MobCategory.MONSTER || mob instanceof Enemy)
                && !mob.getType().is(Tags.EntityTypes.BOSSES)
                // The Dweller has its own hunting rule.
                && !CaveDwellerService.isDweller(mob);
    }

    /** Whether {@code pos} counts as dark, see {@link Nights#dark}. */
    public static boolean dark(ServerLevel level, BlockPos pos) {
        return Nights.dark(level.getBrightness(LightLayer.SKY, pos),
                level.dimensionType().hasSkyLight(), level.isNight());
    }

    static void onFinalize(FinalizeSpawnEvent event) {
        Mob mob = event.getEntity();
        ServerLevel level = event.getLevel().getLevel();
        // Darkness is judged at the finalize coordinates, where the mob actually spawns.
        if (!eligible(mob, event.getSpawnType())
                || !dark(level, BlockPos.containing(event.getX(), event.getY(), event.getZ()))) {
            return;
        }
        // 1 marks a natural spawn, 2 any other eligible one
        mob.getPersistentData().putByte(MARK, (byte) (event.getSpawnType() == MobSpawnType.NATURAL ? 1 : 2));
    }

    /**
     * Applies the current row to a marked fresh mob; natural spawns queue their extra mobs for
     * the next tick.
     */
    static void onJoin(EntityJoinLevelEvent event) {
        // Only mobs joining a server level are handled.
        if (!(event.getEntity() instanceof Mob mob)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Unmarked mobs are left alone, including any mob that spawned in light.
        if (!mob.getPersistentData().contains(MARK)) {
            return;
        }
        boolean natural = mob.getPersistentData().getByte(MARK) == 1;
        // The mark is removed so the mob is not handled again if it joins a level a second time,
        // since persistent data is saved with the entity.
        mob.getPersistentData().remove(MARK);
        Nights.Row row = row(level.getServer());
        apply(mob, row);
        if (natural) {
            // One roll per natural spawn decides the fractional extra.
            int extra = Nights.extraSpawns(row.nightSpawn(), level.random.nextDouble());
            if (extra > 0) queueExtras(level, mob.getType(), mob.blockPosition(), extra);
        }
    }

    /** Apply the row to one fresh mob. */
    public static void apply(Mob mob, Nights.Row row) {
        // Example: health 1.5 adds 0.5 of base, so a base of 20 max health becomes 30.
        modifier(mob, Attributes.MAX_HEALTH, HEALTH_ID, row.health());
        modifier(mob, Attributes.ATTACK_DAMAGE, DAMAGE_ID, row.damage());
        // Raising max health does not raise current health, so it is set after the modifiers.
        mob.setHealth(mob.getMaxHealth()); // start at the new maximum
        if (row.gearChance() <= 0) return;
        boolean armored = mob.getType().is(ARMORED);
        boolean melee = mob.getType().is(MELEE);
        for (Map.Entry<String, String> g : row.gearItems().entrySet()) {
            EquipmentSlot slot = SLOTS.get(g.getKey());
            // Each slot rolls on its own, only for types in the matching tag, and never replaces
            // equipment the mob already has.
            if ((slot == EquipmentSlot.MAINHAND ? !melee : !armored)
                    || !mob.getItemBySlot(slot).isEmpty()
                    || mob.getRandom().nextDouble() >= row.gearChance()) {
                continue;
            }
            // An id with no registered item leaves the slot empty.
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(g.getValue()));
            item.ifPresent(i -> mob.setItemSlot(slot, new ItemStack(i)));
        }
    }

    /** A factor of 1 or less leaves no modifier. */
    private static void modifier(Mob mob, Holder<Attribute> attribute, ResourceLocation id, double factor) {
        AttributeInstance inst = mob.getAttribute(attribute);
        if (inst == null) return;
        inst.removeModifier(id); // re-applying a row must not stack duplicates
        // Because of this, a row can never make mobs weaker than their base.
        if (factor > 1) {
            inst.addPermanentModifier(new AttributeModifier(id, factor - 1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /** Spawns {@code n} more mobs of {@code type} at {@code pos} on the next tick. */
    private static void queueExtras(ServerLevel level, EntityType<?> type, BlockPos pos, int n) {
        MinecraftServer s = level.getServer();
        // The extras are deferred to a server task for the next tick instead of being added during
        // this join event.
        s.tell(new TickTask(s.getTickCount() + 1, () -> {
            // Extras spawn as EVENT. If still dark they are marked non-natural, get the row and
            // queue no extras of their own, so there is no chain.
            for (int i = 0; i < n; i++) type.spawn(level, pos, MobSpawnType.EVENT);
        }));
    }
}
