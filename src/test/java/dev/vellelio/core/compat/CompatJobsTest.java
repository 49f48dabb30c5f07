/*
 * Starts a host server with chosen mod ids marked loaded, joins player Alice, and drives the
 * compat code through console lines, commands and direct calls on the mod's helpers. start records
 * each id it marks in mods. After each test, stop unmarks those ids, puts the saved CatalystHooks
 * and ArkWork hooks back, and clears the climate source and the stage-sync override, so no static
 * state set in one test reaches the next. Mixin handlers are reached by reflection through call.
 * Formed acts as an IE multiblock and Key as a gated key mapping.
 */
package dev.vellelio.core.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blusunrize.immersiveengineering.api.multiblocks.blocks.component.RedstoneControl;
import blusunrize.immersiveengineering.api.multiblocks.blocks.env.IMultiblockBEHelper;
import blusunrize.immersiveengineering.api.multiblocks.blocks.env.IMultiblockBEHelperMaster;
import blusunrize.immersiveengineering.api.multiblocks.blocks.env.IMultiblockContext;
import blusunrize.immersiveengineering.api.multiblocks.blocks.logic.IMultiblockBE;

import com.enviouse.progressivestages.client.ClientStageCache;
import com.enviouse.progressivestages.common.api.StageId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hollingsworth.arsnouveau.api.util.SourceUtil;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.registry.EmiStackList;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.data.ChunkClaims;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;
import dev.vellelio.core.Host;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.ark.ArkWork;
import dev.vellelio.core.balance.FuelShare;
import dev.vellelio.core.client.immersion.GatedKey;
import dev.vellelio.core.compat.create.AlternatorFuel;
import dev.vellelio.core.compat.create.CreateReference;
import dev.vellelio.core.compat.draconic.DraconicReference;
import dev.vellelio.core.compat.ie.IeReference;
import dev.vellelio.core.compat.kubejs.VelleLioJS;
import dev.vellelio.core.compat.mekanism.MekReference;
import dev.vellelio.core.compat.progressivestages.StageSyncCoalescer;
import dev.vellelio.core.gate.RecipeMarkers;
import dev.vellelio.core.hardship.GridLockService;
import dev.vellelio.core.immersion.KeyGate;
import dev.vellelio.core.immersion.QuestWindow;
import dev.vellelio.core.loot.AgeLoot;
import dev.vellelio.core.loot.AgeLootModifier;
import dev.vellelio.core.machine.CatalystHooks;
import dev.vellelio.core.miner.ExcavatorFilter;
import dev.vellelio.core.mixin.ftbq.QuestViewSpacingMixin;
import dev.vellelio.core.mixin.ps.StageSyncCoalesceMixin;
import dev.vellelio.core.mixin.tfc.TfcDamageMixin;
import dev.vellelio.core.mixin.tfcregistryapi.HelpersMixin;
import dev.vellelio.core.sky.ClimateSources;
import dev.vellelio.core.sky.SkyHarvestDataLoader;
import dev.vellelio.core.sky.StarfallService;

import host.HostServer;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mekanism.common.tile.machine.TileEntityDigitalMiner;

import net.dries007.tfc.util.climate.Climate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforgespi.language.IModInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The jobs of [compat], run from the start in the host example with the named stand-in mods loaded. */
class CompatJobsTest {
    /** A block entity type no block is valid for: the stand-in block entities below get no ticker or capability. */
    static final BlockEntityType<?> NONE = BlockEntityType.Builder.of((p, s) -> null).build(null);
    /**
     * Position shared by the ore processor, the Formed multiblock, the mixin test's shaft and the
     * digital miner.
     */
    static final BlockPos AT = new BlockPos(0, 64, 0);
    /**
     * The mods.toml, the mixin configs, the mixin class bytes and the key gate table are all read
     * through this loader.
     */
    static final ClassLoader CL = CompatJobsTest.class.getClassLoader();

    /**
     * A fresh directory for each test, handed to Host.start.
     */
    @TempDir
    Path dir;
    /**
     * Set only by start, so stop has to check it for null when a test never started a server.
     */
    HostServer host;
    /**
     * Mod ids this test marked loaded, so that stop can mark them unloaded again.
     */
    final List<String> mods = new ArrayList<>();
    /**
     * Static hooks saved as they stood before the test; stop writes all four back, because code
     * run during a test may replace them.
     */
    final CatalystHooks.Source source = CatalystHooks.source;
    final CatalystHooks.Rotation rotation = CatalystHooks.rotation;
    final CatalystHooks.Ticker multiblock = CatalystHooks.multiblock;
    final java.util.function.ToDoubleBiFunction<Level, BlockPos> kinetic = ArkWork.kineticSpeed;

    @AfterEach
    void stop() {
        if (host != null) {
            host.stop();
        }
        // Unmarks every mod that start marked, so the next test sees only the mods it loads
        // itself.
        mods.forEach(m -> ModList.get().setLoaded(m, false));
        CatalystHooks.source = source;
        CatalystHooks.rotation = rotation;
        CatalystHooks.multiblock = multiblock;
        ArkWork.kineticSpeed = kinetic;
        // Passing null clears the climate source and removes the coalescer override.
        ClimateSources.set(null);
        StageSyncCoalescer.overrideEnabled(null);
    }

    /**
     * Marks each id loaded before Host.start, so the server starts with those mods present, then
     * joins Alice, whom the tests fetch with host.player("Alice").
     */
    private HostServer start(String... loaded) {
        for (String m : loaded) {
            ModList.get().setLoaded(m, true);
            mods.add(m);
        }
        host = Host.start(dir);
        host.line(".join Alice");
        return host;
    }

    private ServerLevel level() {
        return host.server().overworld();
    }

    /** A formed IE multiblock: its own master helper and context, with a redstone control; counts its ticks. */
    static final class Formed extends BlockEntity implements IMultiblockBE<Object>, IMultiblockBEHelperMaster<Object>,
            IMultiblockContext<Object> {
        /**
         * Counts tickServer calls, so a test can see how often the multiblock was driven.
         */
        int ticks;
        final RedstoneControl.RSState rs = new RedstoneControl.RSState(BlockPos.ZERO, false);

        /**
         * Built on NONE, so the level attaches no ticker; ticks only moves when something calls
         * tickServer directly.
         */
        Formed(BlockPos pos, BlockState state) { super(NONE, pos, state); }
        /**
         * One object serves as block entity, helper, state and context, so whatever IE code asks
         * for any of these gets this same Formed back.
         */
        public IMultiblockBEHelper<Object> getHelper() { return this; }
        public Object getState() { return this; }
        public IMultiblockContext<Object> getContext() { return this; }
        /**
         * Reports no signal at any position, whatever the fallback, which is why the ie_rs step
         * below reads enabled now false.
         */
        public int getRedstoneInputValue(BlockPos pos, int fallback) { return 0; }
        public void tickServer() { ticks++; }
    }

    /** A key mapping as KeyMappingMixin makes it. */
    static final class Key implements GatedKey {
        /**
         * Holds only what vellelio$setGated last stored, and starts out false.
         */
        boolean gated;

        public boolean vellelio$gated() { return gated; }
        public void vellelio$setGated(boolean g) { gated = g; }
    }

    /** The mixin configs named in neoforge.mods.toml, each mixin's side and target; the plugins other mods find. */
    @Test
    void everyMixinIsListedOnItsSideAndTargetsItsClass() throws Exception {
        String toml = new String(CL.getResourceAsStream("META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8);
        // Captures the file name from each [[mixins]] entry's config = "..." line; whitespace is
        // allowed around the equals sign.
        Matcher m = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        // Every mixin class name seen across both configs and both sides; adding the same name a
        // second time fails the test.
        Set<String> listed = new HashSet<>();
        // Client-only: Minecraft's client, this mod's client package, or a target in a client package or client-only mod.
        Pattern clientRef = Pattern.compile("net/minecraft/client/|com/mojang/blaze3d/|dev/vellelio/core/client/");
        // A target counts as client-only when its name has a client package segment, starts with
        // dev.emi., or contains ftblibrary.ui.; for example, a.b.client.Screen matches on .client.
        Pattern clientTarget = Pattern.compile("[./]client[./]|^dev\\.emi\\.|ftblibrary\\.ui\\.");
        int configs = 0;
        while (m.find()) {
            configs++;
            JsonObject cfg = JsonParser.parseReader(new InputStreamReader(CL.getResourceAsStream(m.group(1)))).getAsJsonObject();
            assertEquals("0.4.0", cfg.getAsJsonObject("mixinextras").get("minVersion").getAsString());
            // Common mixins sit under the mixins key and client-only ones under client; a config
            // may lack either key.
            for (String side : List.of("mixins", "client")) {
                if (!cfg.has(side)) continue;
                for (var e : cfg.getAsJsonArray(side)) {
                    // The full name joins the config's package and the listed entry; for example,
                    // package dev.vellelio.core.mixin and entry tfc.TfcDamageMixin give
                    // dev.vellelio.core.mixin.tfc.TfcDamageMixin.
                    String name = cfg.get("package").getAsString() + "." + e.getAsString();
                    assertTrue(listed.add(name), name + " listed twice");
                    byte[] bytes = CL.getResourceAsStream(name.replace('.', '/') + ".class").readAllBytes();
                    // ISO-8859-1 maps each byte to one char, so the class file can be searched as
                    // text. The class's own internal name is removed first, so only the names it
                    // refers to are matched.
                    String text = new String(bytes, StandardCharsets.ISO_8859_1).replace(name.replace('.', '/'), "");
                    ClassNode node = new ClassNode();
                    // Only the class header and its annotations are needed, so method bodies are
                    // skipped.
                    new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
                    // A Pseudo mixin may target a class that is absent, so its target is not
                    // loaded below.
                    boolean pseudo = node.invisibleAnnotations.stream().anyMatch(a -> a.desc.endsWith("/Pseudo;"));
                    // @Mixin is class-retained, so it shows up among the invisible annotations; a
                    // class without it fails here through orElseThrow.
                    AnnotationNode mixin = node.invisibleAnnotations.stream().filter(a -> a.desc.endsWith("/Mixin;")).findFirst().orElseThrow();
                    // values alternates attribute names and values, so index 1 holds the first
                    // attribute's value. An entry is an ASM Type for a class literal or a String
                    // for a targets name.
                    List<String> targets = ((List<?>) mixin.values.get(1)).stream()
                            .map(t -> t instanceof Type type ? type.getClassName() : (String) t).toList();
                    assertEquals(1, targets.size(), name);
                    // A mixin must sit on the client side exactly when its bytes refer to client
                    // code or its target is client-only; a mismatch either way fails with the
                    // mixin's name and side.
                    assertEquals(side.equals("client"), clientRef.matcher(text).find()
                            || clientTarget.matcher(targets.get(0)).find(), name + " on the " + side + " side");
                    // With initialize false the target is loaded without running its static
                    // initialiser; forName throws if the class is absent.
                    if (!pseudo) assertEquals(targets.get(0), Class.forName(targets.get(0), false, CL).getName());
                }
            }
        }
        assertEquals(2, configs);
        Path pkg = Path.of(CL.getResource("dev/vellelio/core/mixin").toURI());
        try (var files = Files.walk(pkg)) {
            // The top-level classes under the mixin package, leaving out names with $ in them,
            // must equal exactly the set listed in the configs. For example,
            // tfc/TfcDamageMixin.class maps to dev.vellelio.core.mixin.tfc.TfcDamageMixin.
            assertEquals(files.filter(f -> f.toString().endsWith(".class") && !f.toString().contains("$"))
                    .map(f -> "dev.vellelio.core.mixin." + pkg.relativize(f).toString()
                            .replace('/', '.').replace(".class", "")).collect(java.util.stream.Collectors.toSet()), listed);
        }
        // A pack script declares an Age marker through the VelleLio global; the recipe gate drains it.
        Class<?> velleLio = (Class<?>) KubeJSPlugins.bindings().get("VelleLio");
        // KubeJS binds the VelleLio global to the class itself, so scripts call its static
        // methods.
        assertEquals(VelleLioJS.class, velleLio);
        // Invoked with a null receiver, as a script would call it, because requireAge is static.
        velleLio.getMethod("requireAge", String.class, String.class).invoke(null, "vellelio:lead", "age_9");
        // After drain, the recipe id maps to the set of required Ages, with "age_9" read as
        // AgeId.AGE_9.
        assertEquals(Set.of(AgeId.AGE_9), RecipeMarkers.drain().requireAges().get("vellelio:lead"));
    }

    /**
     * Invokes the first declared method named handler as a static method, with setAccessible so
     * that private handlers can be reached. Overloads are not told apart, and when no method
     * matches it throws NoSuchMethodException.
     */
    private static Object call(Class<?> mixin, String handler, Object... args) throws Exception {
        for (Method h : mixin.getDeclaredMethods()) {
            if (h.getName().equals(handler)) {
                h.setAccessible(true);
                return h.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(handler);
    }

    /** What each mixin hands on to, with the mixin's inputs. */
    @Test
    void eachMixinHandsOnToItsLogic() throws Exception {
        // Only tfc is marked loaded, which the HelpersMixin scan below relies on when it expects
        // tfc alone.
        start("tfc");
        var alice = host.player("Alice");
        // StageSyncCoalesceMixin: a held sync is cancelled, then sent once at the end of the tick.
        StageSyncCoalescer.overrideEnabled(true);
        Set<StageId> stages = Set.of(StageId.of("dawn"), StageId.of("age_0"));
        // The true argument makes this callback cancellable, so the handler is able to cancel the
        // send.
        CallbackInfo ci = new CallbackInfo("sendStageSync", true);
        call(StageSyncCoalesceMixin.class, "vellelio$coalesce", alice, stages, ci);
        assertTrue(ci.isCancelled());
        // The held sync goes out at the end of this tick, after which the client cache holds the
        // same stage set.
        host.tick(1);
        assertEquals(stages, ClientStageCache.getStages());
        // PlayerInfoMixin and TfcDamageMixin: thirst pinned full, the health modifier floored at TFC's baseline.
        assertTrue(dev.vellelio.core.compat.tfc.TfcTweaks.thirstDisabled());
        // 0.5 lies below the floor, so the handler returns 0.85.
        assertEquals(0.85f, (float) call(TfcDamageMixin.class, "vellelio$nutritionFloor", 0.5f));
        // CuriosContainerMixin: a change to a locked grid is refused and the grid goes back to the player.
        SimpleContainer grid = new SimpleContainer(4);
        SimpleContainer result = new SimpleContainer(1);
        grid.setItem(0, new ItemStack(Items.SAND, 2));
        result.setItem(0, new ItemStack(Items.IRON_INGOT));
        // After the refusal both containers end up empty, and Alice's first inventory slot holds a
        // stack of two, the sand from the grid.
        assertTrue(GridLockService.refuseGridChange(alice, grid, result));
        assertTrue(grid.isEmpty() && result.isEmpty());
        assertEquals(2, alice.getInventory().getItem(0).getCount());
        // LootModifierManagerMixin: the Age filter runs last.
        List<IGlobalLootModifier> loaded = new ArrayList<>(LootModifierManager.current().getAllLootMods()).reversed();
        assertFalse(loaded.getLast() instanceof AgeLootModifier);
        assertInstanceOf(AgeLootModifier.class, AgeLoot.filterLast(loaded).getLast());
        // HelpersMixin: TFCRegistryAPI's scan reads only the mods that are or need TFC.
        Operation<List<IModInfo>> getMods = args -> ((ModList) args[0]).getMods();
        List<?> scanned = (List<?>) call(HelpersMixin.class, "vellelio$limitScan", ModList.get(), getMods);
        assertEquals(List.of("tfc"), scanned.stream().map(i -> ((IModInfo) i).getModId()).toList());
        // KeyMappingMixin: a key of a mod from a later Age is gated.
        KeyGate.Table table = KeyGate.parse(JsonParser.parseReader(new InputStreamReader(
                CL.getResourceAsStream("assets/vellelio/key_gates.json"))));
        Key key = new Key();
        // At AgeId.DAWN a Mekanism key comes out locked, while vanilla jump stays open.
        key.vellelio$setGated(KeyGate.keyLocked(table, "key.mekanism.mode", AgeId.DAWN, false));
        assertTrue(key.gated);
        key.vellelio$setGated(KeyGate.keyLocked(table, "key.jump", AgeId.DAWN, false));
        assertFalse(key.gated);
        // QuestScreenSizeMixin, QuestViewSpacingMixin: the book's window and paragraph gap.
        assertEquals(new QuestWindow.Rect(40, 30, 320, 240), QuestWindow.rect(400, 300, 80));
        assertEquals(2, call(QuestViewSpacingMixin.class, "vellelio$reduction")); // the default gap 4 takes 2 off FTB's 6
        // AlternatorMixin: an alternator whose network burns no fuel makes nothing.
        KineticBlockEntity shaft = new KineticBlockEntity(NONE, AT, Blocks.AIR.defaultBlockState());
        level().setBlockEntity(shaft);
        assertEquals(0, FuelShare.scaledRate(480, AlternatorFuel.share(shaft)));
        // MineralMixMixin: the excavator digs a spoil in place of an ore of a locked Age.
        ItemStack crystal = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("vellelio:firmament_crystal")));
        assertEquals(Items.SAND, ExcavatorFilter.filter(crystal, () -> new ItemStack(Items.SAND)).getItem());
        assertEquals(Items.RAW_IRON, ExcavatorFilter.filter(new ItemStack(Items.RAW_IRON), () -> ItemStack.EMPTY).getItem());
    }

    @Test
    void emiDisablesTheLockedStacksAndAddsThePages() {
        Object before = EmiApi.getRecipeManager();
        start("emi"); // EMI reloads when Alice's client joins
        // A hundred ticks, so the reload triggered by the join has run before the checks.
        host.line(".tick 100");
        // A new recipe manager object shows that EMI reloaded.
        assertNotSame(before, EmiApi.getRecipeManager());
        Object crystal = BuiltInRegistries.ITEM.get(ResourceLocation.parse("vellelio:firmament_crystal"));
        // The crystal is in EMI's full stack list but missing from the filtered list, while stone
        // bricks remain in the filtered list.
        assertTrue(EmiStackList.stacks.stream().anyMatch(s -> s.getKey() == crystal));
        assertTrue(EmiStackList.filteredStacks.stream().noneMatch(s -> s.getKey() == crystal));
        assertTrue(EmiStackList.filteredStacks.stream().map(EmiStack::getKey).toList().contains(Items.STONE_BRICKS));
        List<String> pages = new ArrayList<>();
        // Collects the id of each category holding at least one recipe; the starforge and
        // ore_processing pages must be among them.
        for (EmiRecipeCategory c : EmiApi.getRecipeManager().getCategories()) {
            if (!EmiApi.getRecipeManager().getRecipes(c).isEmpty()) pages.add(c.getId().toString());
        }
        assertTrue(pages.containsAll(List.of("vellelio:starforge", "vellelio:ore_processing")), pages.toString());
    }

    @Test
    void theCatalystTurnsWithCreatePaysArsSourceAndTicksAnIeMultiblock() {
        start("create", "ars_nouveau", "immersiveengineering");
        // Installs the compat listeners on the NeoForge bus only after the three mods are marked
        // loaded.
        Compat.install(net.neoforged.neoforge.common.NeoForge.EVENT_BUS);
        host.line(".place Alice 0 64 0 vellelio:ore_processor");
        host.line(".place Alice 0 65 0 vellelio:arcane_catalyst");
        // Replaces the block entity at AT with a Formed built from the placed processor's block
        // state.
        Formed formed = new Formed(AT, level().getBlockState(AT));
        level().setBlockEntity(formed);
        KineticBlockEntity shaft = new KineticBlockEntity(NONE, new BlockPos(1, 65, 0), Blocks.AIR.defaultBlockState());
        // A negative speed; the kinetic hook reports its magnitude, 128, as asserted below.
        shaft.setSpeed(-128);
        level().setBlockEntity(shaft);
        // Puts 25 source near the catalyst. After five ticks a fill of 0 returns 15, ten less than
        // was put in.
        SourceUtil.fill(level(), new BlockPos(3, 65, 0), 25);
        // Pours energy into the block above AT, the catalyst at y 65, through its top face.
        level().getCapability(Capabilities.EnergyStorage.BLOCK, AT.above(), Direction.UP).receiveEnergy(400000, false);
        // Five ticks, and the Formed counts exactly five tickServer calls.
        host.tick(5);
        assertTrue(host.run("vellelio catalyst status 0 65 0").get(0).contains(": QUICKENING,"));
        assertEquals(15, SourceUtil.fill(level(), new BlockPos(3, 65, 0), 0));
        assertEquals(5, formed.ticks);
        assertEquals(128, ArkWork.kineticSpeed.applyAsDouble(level(), shaft.getBlockPos()));
    }

    @Test
    void tfcGivesTheStormForecastAndTheTemperatures() {
        start("tfc");
        // Two real hours are 144000 ticks: 2 × 3600 seconds × 20 ticks per second.
        assertTrue(host.run("vellelio sky storm forecast 2").get(0)
                .startsWith("Storm forecast, next 2 real hours (144000 ticks) of TFC weather: rain "));
        int y = SkyHarvestDataLoader.current().aurora().referenceY();
        float average = Climate.getAverageTemperature(level(), new BlockPos(0, y, 0));
        assertTrue(host.run("vellelio sky aurora status 0 64 0").get(2).startsWith(
                "  at Y " + y + ": average " + String.format(Locale.ROOT, "%.2f", average) + " C, now "));
    }

    @Test
    void noStarfallSiteIsPlannedWithinTheClaimMargin() {
        start("ftbchunks");
        // Seed 7 is used for both choices, so any change in the second site comes from the claim
        // alone.
        int[] first = StarfallService.chooseSite(level(), 96, 384, new Random(7)).orElseThrow();
        ChunkClaims claims = (ChunkClaims) FTBChunksAPI.api().getManager();
        // Claims the chunk that holds the first site; x >> 4 gives the chunk coordinate, so block
        // 37 lies in chunk 2 and block −1 in chunk −1.
        assertTrue(claims.claim(new ChunkDimPos(Level.OVERWORLD, first[0] >> 4, first[1] >> 4), UUID.randomUUID()));
        int[] next = StarfallService.chooseSite(level(), 96, 384, new Random(7)).orElseThrow();
        // The larger of the two chunk offsets must exceed 2, so the new site lies more than two
        // chunks from the claimed one on some axis.
        assertTrue(Math.max(Math.abs((next[0] >> 4) - (first[0] >> 4)), Math.abs((next[1] >> 4) - (first[1] >> 4))) > 2);
    }

    /**
     * Parses leniently, so unquoted keys and single-quoted strings such as those below are
     * accepted.
     */
    private static JsonObject step(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    void referenceRunStepsRunAgainstTheStandIns() {
        start("mekanism", "draconicevolution", "immersiveengineering", "create");
        ServerLevel level = level();
        BlockState stone = Blocks.STONE.defaultBlockState();
        // A digital miner at AT, which the mek steps find through the level.
        level.setBlockEntity(new TileEntityDigitalMiner(NONE, AT, stone));
        assertEquals("SPEED +4", MekReference.step("mek_upgrades",
                step("{op: mek_upgrades, speed: 4, every: 20, quiet: true}"), level, AT));
        // Only radius is given; the reply also reports y 0..60 and inverse false.
        assertEquals("radius 5, y 0..60, inverse false", MekReference.step("mek_miner", step("{radius: 5}"), level, AT));
        // The probe sees both radius 5 and speed 4 from the two steps before it, so those steps
        // must run first.
        assertTrue(MekReference.probe(level, AT).startsWith("digital miner: radius 5, inverse false, speed 4,"));
        BlockPos core = new BlockPos(40, 100, 40);
        // de_build forms the reactor at core before de_reactor fuels it with 100 and starts it.
        assertEquals("formed true", DraconicReference.step("de_build", step("{}"), level, core));
        assertTrue(DraconicReference.step("de_reactor", step("{fuel: 100, start: true}"), level, core)
                .startsWith("state RUNNING, fuel 100.0"));
        assertTrue(DraconicReference.probe(level, core).startsWith("DE reactor: RUNNING,"));
        BlockPos mb = new BlockPos(0, 70, 0);
        // A Formed at mb; since it reports no redstone input, enabled_without_signal false leaves
        // it disabled.
        level.setBlockEntity(new Formed(mb, stone));
        assertEquals("rsEnablesMachine true, enabled now false",
                IeReference.step("ie_rs", step("{enabled_without_signal: false}"), level, mb));
        // When it cannot form the named multiblock here, ie_form returns a message naming it.
        assertEquals("no IE multiblock immersiveengineering:excavator",
                IeReference.step("ie_form", step("{name: 'immersiveengineering:excavator'}"), level, mb));
        // ticks=0, because nothing ticks this Formed.
        assertTrue(IeReference.probe(level, mb).startsWith("Formed: ticks=0 rs="));
        FluidTankBlockEntity tank = new FluidTankBlockEntity(NONE, new BlockPos(0, 80, 0), stone);
        // Passive heat is on with a water supply of 50; the probe then reads water 5, heat 1 and
        // level 0 for a boiler of size 0.
        tank.boiler.passiveHeat = true;
        tank.boiler.waterSupply = 50;
        level.setBlockEntity(tank);
        assertTrue(CreateReference.probe(level, tank.getBlockPos())
                .startsWith("boiler: level 0 (size 0, water 5, heat 1), active heat 0, passive true,"));
    }
}
