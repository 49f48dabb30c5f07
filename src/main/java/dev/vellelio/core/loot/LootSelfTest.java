/*
 * Registers two checks with the recorder. One checks that the loaded modifier order ends with
 * exactly one age filter. The other builds a chest table with one gated item and one kept item,
 * rolls it in the overworld, and checks that only the gated item is gone. Both read AgeLoot's
 * static state: the order exists only after a manager was noted, and the reported counts cover
 * every roll since start.
 */
package dev.vellelio.core.loot;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeIndex;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.command.SelfTest;
import dev.vellelio.core.config.ServerConfig;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

/** The loot gate's checks: the filter's position in the chain, and one real roll against real ages. */
public final class LootSelfTest {
    private LootSelfTest() {
    }

    public static void run(SelfTest.Recorder r, MinecraftServer server) {
        r.test("loot_filter_runs_last", () -> {
            // With the gate turned off, neither the order nor a roll would show anything.
            SelfTest.check(ServerConfig.lootFilter(), "gate.lootFilter is off");
            List<IGlobalLootModifier> mods = AgeLoot.appliedOrder();
            // An empty order means no manager was noted, or the noted one has been collected.
            SelfTest.check(!mods.isEmpty(),
                    "no loot modifier manager seen (mixin LootModifierManagerMixin not applied?)");
            SelfTest.checkEquals(1L, mods.stream().filter(m -> m instanceof AgeLootModifier).count(),
                    "vellelio:age_filter modifiers loaded");
            // The list is non-empty here, so its last element exists.
            SelfTest.check(mods.get(mods.size() - 1) instanceof AgeLootModifier,
                    "the age filter is not the last global loot modifier: "
                            + mods.get(mods.size() - 1).getClass().getName());
            return mods.size() + " global loot modifiers, vellelio:age_filter last";
        });

        r.test("loot_filter_rolls_server_ages", () -> {
            // The roll below sets only ORIGIN, so AgeLoot finds no player and gates it by
            // AgeService.currentSnapshot(). The expected outcome assumes that snapshot equals this
            // state's set.
            Set<AgeId> unlocked = AgeService.state(server).snapshot().unlocked();
            AgeIndex idx = AgeIndex.current();
            // Picks the aged item whose age is not unlocked and whose registry id sorts first, so
            // repeated runs choose the same item.
            Optional<Item> locked = idx.items().entrySet().stream()
                    .filter(e -> !unlocked.contains(e.getValue()))
                    .map(Map.Entry::getKey)
                    .min(Comparator.comparing(i -> BuiltInRegistries.ITEM.getKey(i).toString())); // never depend on map iteration order
            // A disabled item is always removed whatever the ages, so it serves as the gated item
            // instead.
            if (locked.isEmpty()) {
                // every aged item is unlocked: fall back to a disabled item
                locked = idx.disabledItems().stream()
                        .min(Comparator.comparing(i -> BuiltInRegistries.ITEM.getKey(i).toString()));
            }
            SelfTest.check(locked.isPresent(), "no item of a locked Age and no disabled item in the index");
            // A control stack the rule keeps; together the two stacks show that the roll ran through the
            // gate rather than merely dropping everything.
            Item free = BuiltInRegistries.ITEM.stream()
                    .filter(i -> i != Items.AIR && LootAgeRule.keep(idx.ageOf(i), idx.isDisabled(i), unlocked))
                    .findFirst().orElseThrow();

            // Each pool holds a single entry, so before filtering the roll yields the gated item
            // and the control item.
            LootTable t = LootTable.lootTable()
                    .withPool(LootPool.lootPool().add(LootItem.lootTableItem(locked.get())))
                    .withPool(LootPool.lootPool().add(LootItem.lootTableItem(free)))
                    .build();
            // Global loot modifiers are matched against the table's id, so the ad-hoc table is
            // given one before it is rolled.
            t.setLootTableId(ResourceLocation.fromNamespaceAndPath("vellelio", "selftest/age_filter"));

            // The CHEST parameter set needs ORIGIN, here the centre of the world spawn; no entity
            // parameter is set, so the roll has no player.
            List<ItemStack> loot = t.getRandomItems(new LootParams.Builder(server.overworld())
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(server.overworld().getSharedSpawnPos()))
                    .create(LootContextParamSets.CHEST));
            Item gone = locked.get();
            // Failing here means the gate let a locked or disabled item through.
            SelfTest.check(loot.stream().noneMatch(s -> s.is(gone)),
                    BuiltInRegistries.ITEM.getKey(gone) + " survived the roll: " + loot);
            // Failing here means the gate removed a stack its own rule keeps.
            SelfTest.check(loot.stream().anyMatch(s -> s.is(free)),
                    BuiltInRegistries.ITEM.getKey(free) + " was removed: " + loot);

            // These counts include this roll and every earlier roll since start.
            long[] n = AgeLoot.counts();
            // When the index gives the item no age, the item is labelled disabled, as it is in the
            // fallback case.
            return BuiltInRegistries.ITEM.getKey(gone) + " ("
                    + Optional.ofNullable(idx.ageOf(gone)).map(AgeId::id).orElse("disabled")
                    + ") removed, " + BuiltInRegistries.ITEM.getKey(free) + " kept; "
                    + n[0] + " rolls, " + n[1] + " stacks removed since start";
        });
    }
}
