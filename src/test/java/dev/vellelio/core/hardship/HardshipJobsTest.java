/*
 * Runs the hardship features against a started host: the crafting grid lock, the tool rule, locked
 * inventory rows, the cave dweller gate, stronger night spawns, ground crafting on a placed pile,
 * and the login status and welcome. Each test starts its own host through start, which puts the
 * debug flag first so ages can be granted by simulation. Most tests check a rule before an age is
 * granted and again after. The ModList loaded flags outlive a test, so stop clears the two that
 * tests turn on before stopping the host.
 */
package dev.vellelio.core.hardship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellelio.core.Host;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.client.immersion.ClientAgeStatus;
import dev.vellelio.core.immersion.AgeStatus;
import dev.vellelio.core.immersion.ImmersionService;

import host.HostServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.StreamSupport;

import net.dries007.tfc.common.blockentities.PlacedItemBlockEntity;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of [hardship], run from the start in the host example. */
class HardshipJobsTest {
    @TempDir
    Path dir;
    HostServer host;

    @AfterEach
    void stop() {
        // Tests turn these mod ids on; clearing them here keeps a later test from seeing them
        // loaded.
        ModList.get().setLoaded("tfc", false);
        ModList.get().setLoaded("cave_dweller", false);
        if (host != null) {
            host.stop();
        }
    }

    private HostServer start(String... toml) {
        // The debug lines come first, the caller's sections follow, and the simulate grants work.
        List<String> lines = new ArrayList<>(List.of("[debug]", "allowSimulate = true"));
        lines.addAll(List.of(toml));
        return host = Host.start(dir, lines.toArray(String[]::new));
    }

    /** The Curios menu's mixin swaps in GridSlots and asks refuseGridChange on every grid change; done here on the player's menu. */
    @Test
    void gridLockRefusesItemsBelowItsAgeAndGivesThemBack() {
        ServerPlayer p = start().join("Alice");
        InventoryMenu menu = p.inventoryMenu;
        Container result = menu.slots.get(0).container;
        CraftingContainer grid = (CraftingContainer) menu.slots.get(1).container;
        GridSlots.replaceGrid(menu.slots, p, grid, result);
        ItemStack iron = new ItemStack(Items.IRON_INGOT, 3);
        // With no age granted, the iron ingot may not go into the grid slot.
        assertFalse(menu.slots.get(1).mayPlace(iron));
        grid.setItem(0, iron);
        // Put in directly, the stack is caught by refuseGridChange, which clears the grid and
        // gives the 3 ingots back to inventory slot 0.
        assertTrue(GridLockService.refuseGridChange(p, grid, result));
        assertTrue(grid.isEmpty());
        assertEquals(3, p.getInventory().getItem(0).getCount());
        // A player with instabuild may place it regardless.
        p.getAbilities().instabuild = true;
        assertTrue(menu.slots.get(1).mayPlace(iron));
        p.getAbilities().instabuild = false;
        // After age_0 the ingot is allowed; the grid is already empty, so nothing is refused.
        host.run("vellelio ages simulate grant age_0");
        assertTrue(menu.slots.get(1).mayPlace(iron));
        assertFalse(GridLockService.refuseGridChange(p, grid, result));
    }

    @Test
    void toolRuleKeepsUnlistedBlocksAndAsksForTheTool() {
        ServerPlayer p = start().join("Alice");
        ServerLevel level = p.serverLevel();
        // Glass, dirt and stone side by side, each broken with an empty hand.
        level.setBlockAndUpdate(new BlockPos(0, 64, 0), Blocks.GLASS.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(1, 64, 0), Blocks.DIRT.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(2, 64, 0), Blocks.STONE.defaultBlockState());
        host.line(".break Alice 0 64 0");
        host.line(".break Alice 1 64 0");
        host.line(".break Alice 2 64 0");
        // Glass stays and dirt breaks; stone stays until an iron pickaxe is in hand.
        assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).is(Blocks.GLASS));
        assertTrue(level.getBlockState(new BlockPos(1, 64, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(2, 64, 0)).is(Blocks.STONE));
        host.line(".give Alice minecraft:iron_pickaxe");
        host.line(".break Alice 2 64 0");
        assertTrue(level.getBlockState(new BlockPos(2, 64, 0)).isAir());
        // Granting age_0 lets the empty hand break the glass.
        host.run("vellelio ages simulate grant age_0");
        host.line(".break Alice 0 64 0");
        assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).isAir());
    }

    @Test
    void inventoryRowsAreSweptEverySecondAndOpenWithTheAge() {
        ServerPlayer p = start().join("Alice");
        Inventory inv = p.getInventory();
        // Menu slot 20 starts locked.
        assertTrue(InventoryRowsService.lockedSlot(p.inventoryMenu.slots.get(20)), "what SlotMixin asks");
        inv.setItem(10, new ItemStack(Items.BUCKET));
        // 20 ticks is one second at 20 ticks per second, and one sweep moves the bucket from slot
        // 10 to the free hotbar slot 0.
        host.tick(20);
        assertTrue(inv.getItem(10).isEmpty());
        assertEquals(Items.BUCKET, inv.getItem(0).getItem());
        // With hotbar slots 1 to 8 full and slot 0 holding the bucket, the next swept stack has
        // nowhere to go and is dropped as an item entity.
        for (int i = 1; i < 9; i++) inv.setItem(i, new ItemStack(Items.LEAD, 64));
        inv.setItem(20, new ItemStack(Items.IRON_INGOT, 5));
        host.tick(20);
        assertTrue(inv.getItem(20).isEmpty());
        assertTrue(StreamSupport.stream(p.serverLevel().getAllEntities().spliterator(), false)
                .anyMatch(e -> e instanceof ItemEntity i && i.getItem().is(Items.IRON_INGOT)), "dropped");
        // After age_0, slot 20 opens and keeps its stack, while slot 10 is still swept and its
        // stack lands in slot 18.
        host.run("vellelio ages simulate grant age_0");
        assertFalse(InventoryRowsService.lockedSlot(p.inventoryMenu.slots.get(20)));
        inv.setItem(20, new ItemStack(Items.IRON_INGOT, 5));
        inv.setItem(10, new ItemStack(Items.IRON_INGOT, 5));
        host.tick(20);
        assertEquals(5, inv.getItem(20).getCount());
        assertTrue(inv.getItem(10).isEmpty());
        assertEquals(5, inv.getItem(18).getCount());
    }

    @Test
    void caveDwellerIsRefusedFromItsAgeOnAndDiscardedWhenTheAgeComes() {
        ModList.get().setLoaded("cave_dweller", true);
        start();
        EntityType<?> dweller = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(CaveDwellerGate.ENTITY_ID));
        ServerLevel level = host.server().overworld();
        Entity hunting = null;
        // Up to 80 natural spawns are tried until one is still in the level afterwards.
        for (int i = 0; i < 80 && hunting == null; i++) {
            Entity e = dweller.spawn(level, new BlockPos(0, 40, 0), MobSpawnType.NATURAL);
            hunting = level.getEntity(e.getUUID());
        }
        assertTrue(hunting != null, "a Dawn roll of cave_dweller_hunt lets one in");
        host.run("vellelio ages simulate grant age_2");
        // From age_2 the summon is refused, and the command reports it with the duplicate UUID
        // message.
        assertEquals(List.of("Unable to summon entity due to duplicate UUIDs"), host.run("summon cave_dweller:cave_dweller 0 40 0"));
        // A status broadcast removes the one that got in before the age.
        ImmersionService.broadcast(host.server());
        assertTrue(hunting.isRemoved());
    }

    @Test
    void nightsStrengthenDarkSpawnsAsTheTableSays() {
        start();
        // The nights table loads with no problems before any age is granted.
        assertEquals(List.of(), NightsService.table(host.server()).problems());
        host.run("vellelio ages simulate grant age_9");
        ServerLevel level = host.server().overworld();
        Zombie day = EntityType.ZOMBIE.spawn(level, new BlockPos(0, 64, 0), MobSpawnType.NATURAL);
        assertEquals(20, day.getMaxHealth());
        // Time 18000 is night, and zombies now spawn with 50 health and 5 attack damage instead of
        // a plain 20 health.
        host.line(".time 18000");
        Zombie night = EntityType.ZOMBIE.spawn(level, new BlockPos(0, 64, 0), MobSpawnType.NATURAL);
        assertEquals(50, night.getMaxHealth());
        assertEquals(50, night.getHealth());
        assertEquals(5, night.getAttributeValue(Attributes.ATTACK_DAMAGE));
        int zombies = count(level);
        host.tick(1);
        assertEquals(zombies + 1, count(level), "night_spawn 2: one extra");
        int armed = 0;
        // 40 structure spawns at gear chance 0.5: all or none wearing the netherite helmet has
        // odds of 2 in 2^40, so the bounds hold.
        for (int i = 0; i < 40; i++) {
            Zombie z = EntityType.ZOMBIE.spawn(level, new BlockPos(0, 64, 0), MobSpawnType.STRUCTURE);
            armed += z.getItemBySlot(EquipmentSlot.HEAD).is(Items.NETHERITE_HELMET) ? 1 : 0;
        }
        assertTrue(armed > 0 && armed < 40, "gear_chance 0.5: " + armed);
    }

    private static int count(ServerLevel level) {
        // Counts the zombies among all entities in the level.
        return (int) StreamSupport.stream(level.getAllEntities().spliterator(), false).filter(e -> e instanceof Zombie).count();
    }

    /** With TFC loaded GridLockService.register adds GroundCraft's listener; the mods were built before this test turned TFC on. */
    @Test
    void groundCraftCraftsAPileOfFour() {
        ModList.get().setLoaded("tfc", true);
        start();
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, GroundCraft::onRightClick);
        var recipes = host.server().getRecipeManager();
        List<RecipeHolder<?>> all = new ArrayList<>(recipes.getRecipes());
        Ingredient iron = Ingredient.of(Items.IRON_INGOT);
        // A shapeless recipe turning four iron ingots into a bucket is added to the server's list,
        // so the pile of four below can match it.
        all.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("vellelio", "test_bucket"), new ShapelessRecipe("",
                CraftingBookCategory.MISC, new ItemStack(Items.BUCKET), NonNullList.of(Ingredient.EMPTY, iron, iron, iron, iron))));
        recipes.replaceRecipes(all);
        ServerPlayer p = host.join("Alice");
        BlockPos pos = new BlockPos(0, 64, 0);
        // The placed_item block gets one iron ingot in each of its four slots.
        host.line(".setblock 0 64 0 tfc:placed_item {inventory:{Items:[" + "{Slot:0,id:\"minecraft:iron_ingot\",count:1},"
                + "{Slot:1,id:\"minecraft:iron_ingot\",count:1},{Slot:2,id:\"minecraft:iron_ingot\",count:1},"
                + "{Slot:3,id:\"minecraft:iron_ingot\",count:1}]}}");
        var pile = ((PlacedItemBlockEntity) p.serverLevel().getBlockEntity(pos)).getInventory();
        // Without sneaking the use leaves the pile. Sneaking crafts it, empties the pile, puts the
        // bucket in hand and removes the block.
        host.line(".use Alice 0 64 0");
        assertFalse(GroundCraft.isEmpty(pile), "not sneaking");
        host.line(".sneak Alice on");
        host.line(".use Alice 0 64 0");
        assertTrue(GroundCraft.isEmpty(pile));
        assertTrue(p.getMainHandItem().is(Items.BUCKET));
        assertTrue(p.serverLevel().getBlockState(pos).isAir());
    }

    @Test
    void loginSendsTheAgeStatusAndTheWelcomeOncePonderNeedsOperators() {
        start();
        // age_1 is granted before joining, so the status sent at login reports it.
        host.run("vellelio ages simulate grant age_1");
        ServerPlayer p = host.join("Alice");
        AgeStatus s = ClientAgeStatus.get();
        assertEquals(AgeId.AGE_1, s.age());
        assertEquals(ImmersionService.status(host.server()).goalItem(), s.goalItem());
        // At age_1 the grid lock and the tool rule are off and the cave dweller flag is on.
        assertFalse(s.gridLock() || s.toolRule());
        assertTrue(s.caveDweller());
        assertTrue(p.getData(ImmersionService.WELCOMED.get()));
        // The welcome flag is set at login, so a second welcomeIfNew returns false.
        assertFalse(ImmersionService.welcomeIfNew(p));
        // A ponder command is registered that answers "pondering": the player's run does not show
        // it, the server's run does.
        host.server().getCommands().getDispatcher().register(Commands.literal("ponder").executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("pondering"), false);
            return 1;
        }));
        assertFalse(host.runAs("Alice", "ponder").stream().anyMatch(l -> l.contains("pondering")));
        assertTrue(host.run("ponder").contains("pondering"));
    }

    @Test
    void noWelcomeWhenItIsOff() {
        // With welcome turned off under [ui], the joined player is not marked welcomed.
        ServerPlayer p = start("[ui]", "welcome = false").join("Bob");
        assertFalse(p.getData(ImmersionService.WELCOMED.get()));
    }
}
