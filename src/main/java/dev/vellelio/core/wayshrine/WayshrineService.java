/*
 * Runs the server side of Wayshrine cores as static methods over shared state: the core block
 * entity's fields, the block's PHASE and INTACT properties, and one saved record per core keyed by
 * dimension and position. validate() keeps these three in step, and most entry points call it
 * first so that rotation and missing are fresh before refusal() or the rites read them. Play moves
 * from a ruin whose form stands to RESTORED, then an offering, then prayer ticks, and finally
 * light(). light() writes the LIT record, marks the blessing index and drops the stone the first
 * time. Operator paths light, reset or report a core directly.
 */
package dev.vellelio.core.wayshrine;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.compat.modonomicon.ShrineMultiblocks;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.net.ShrinePreviewPayload;
import dev.vellelio.core.shrine.BlessingIndex;
import dev.vellelio.core.shrine.BlessingSources;
import dev.vellelio.core.shrine.ShrineDataLoader;
import dev.vellelio.core.shrine.ShrineRegistry;
import dev.vellelio.core.shrine.ShrineRules;
import dev.vellelio.core.shrine.ShrineService;
import dev.vellelio.core.shrine.ShrineState;
import dev.vellelio.core.shrine.ShrineTier;
import dev.vellelio.core.text.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The server rules of Wayshrines: validation of the form, offerings, prayer,
 * lighting and the operator paths. All player-facing words are translatable
 * {@code vellelio.wayshrine.*} keys.
 */
public final class WayshrineService {

    /** How often the server re-verifies a Wayshrine without being told. */
    static final int VALIDATE_INTERVAL = 200;
    /** Ticks since the last prayer tick past which a praying player is gone. */
    static final int PRAY_TIMEOUT_TICKS = 10;
    /** Lower bound handed to the prayer target. */
    static final int MIN_PRAYER_TICKS = 40;
    /** Minimum ticks between repeated infos in one player's chat. */
    private static final int MESSAGE_COOLDOWN = 20;

    /** A block changed further out than this (XZ) cannot reach this Wayshrine. */
    static final int BOX_XZ = 6;
    /**
     * Vertical reach of the box used by onBlockChanged, measured from the core's Y. For a core at
     * y=64, changes from y=62 through y=73 count and all others are ignored.
     */
    static final int BOX_DOWN = 2;
    static final int BOX_UP = 9;

    /** Structures that count as Wayshrines. */
    public static final TagKey<Structure> STRUCTURES = TagKey.create(Registries.STRUCTURE,
            ResourceLocation.fromNamespaceAndPath("vellelio", "wayshrine"));

    /**
     * Holds only static members, so no instance is ever made.
     */
    private WayshrineService() {
    }

    /**
     * Asks the loader each time rather than caching, so every caller sees the data from the latest
     * load.
     */
    static WayshrineData data() {
        return WayshrineDataLoader.current();
    }

    // --- Ages -------------------------------------------------------------------

    /** The highest unlocked Age. */
    public static AgeId currentAge(MinecraftServer s) {
        // ShrineRules reduces the unlocked set from the Age snapshot to a single AgeId. Offerings,
        // rites and the Age gate all key off this value.
        return ShrineRules.highest(AgeService.state(s).snapshot().unlocked());
    }

    /** The awakened count for the unlocked Ages. */
    static int awakened(MinecraftServer s) {
        return ShrineRules.awakened(AgeService.state(s).snapshot().unlocked());
    }

    // --- Types ---------------------------------------------------------------

    /** A type's name, as every player-facing line speaks it. */
    public static Component typeName(String type) {
        // The type id is the fallback, so a type with no translation still shows its raw id. Type
        // "stone" looks up vellelio.wayshrine.type.stone.
        return Component.translatableWithFallback("vellelio.wayshrine.type." + type, type);
    }

    /** The thing the current Age wants laid before the core, or empty. */
    public static Optional<Item> expectedOffering(MinecraftServer s) {
        // The id string comes from the data for the current Age. An id that cannot be parsed, is
        // not in the item registry, or resolves to air gives empty, which callers report as an
        // unknown offering.
        return data().offeringFor(currentAge(s))
                .map(ResourceLocation::tryParse)
                .flatMap(BuiltInRegistries.ITEM::getOptional)
                .filter(i -> i != Items.AIR);
    }

    // --- Records and sources --------------------------------------------------

    /** A Wayshrine's core entity, if loaded and of the right kind. */
    @Nullable
    static WayshrineCoreBlockEntity core(ServerLevel level, BlockPos pos) {
        // Null covers both an unloaded position and a block entity of another kind, and every
        // caller treats null as "no core here".
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof WayshrineCoreBlockEntity be ? be : null;
    }

    /** A core came to life in a loaded level: make sure it has its record. */
    static void onCoreLoaded(ServerLevel level, BlockPos pos, WayshrineCoreBlockEntity be) {
        // Called before any early return, so every loaded core is invalidated, whether or not it
        // has a type.
        be.invalidate();
        if (be.type.isEmpty()) {
            return; // no type yet: nothing to record
        }
        // A record is only created when none exists, so an existing record, with its lit Age and
        // stone flag, survives chunk reloads unchanged.
        WayshrineSavedData sd = WayshrineSavedData.get(level.getServer());
        GlobalPos gp = GlobalPos.of(level.dimension(), pos.immutable());
        if (sd.record(gp).isPresent()) {
            return;
        }
        BlockState st = level.getBlockState(pos);
        // When the block state lacks the properties, the record falls back to RUIN and not intact.
        WayshrinePhase phase = st.hasProperty(WayshrineCoreBlock.PHASE)
                ? st.getValue(WayshrineCoreBlock.PHASE) : WayshrinePhase.RUIN;
        boolean intact = st.hasProperty(WayshrineCoreBlock.INTACT)
                && st.getValue(WayshrineCoreBlock.INTACT);
        // A fresh record starts with no lit Age and zero in its time slot. This is the same shape
        // validate() builds when it finds a record missing.
        sd.put(new WayshrineSavedData.Record(gp, be.type, phase, intact, "", 0, false));
        VellelioCore.LOGGER.info("Wayshrine {} at {} registered ({})", be.type, gp, phase.getSerializedName());
    }

    /** A core's block is gone: its record goes too. */
    public static void onCoreRemoved(ServerLevel level, BlockPos pos) {
        // remove() yields the old record only if one existed, so removing a position with no
        // record logs nothing.
        WayshrineSavedData.get(level.getServer())
                .remove(GlobalPos.of(level.dimension(), pos.immutable()))
                .ifPresent(r -> {
                    VellelioCore.LOGGER.warn("Wayshrine core {} at {} was removed; its record is gone", r.type(), r.where());
                    // Only a record that was carrying blessings marks the index, since dropping
                    // any other record leaves the blessing sources unchanged.
                    if (r.blessing()) {
                        BlessingIndex.markDirty();
                    }
                });
    }

    /** Every Wayshrine carrying blessings, as a radius source. */
    public static List<BlessingSources.Source> sources(MinecraftServer s, int awakened) {
        // The radius is read once, so every source in one call shares the same configured radius
        // and the same tier set for the given awakened count.
        List<BlessingSources.Source> out = new ArrayList<>();
        int radius = ServerConfig.wayshrineRadius();
        for (WayshrineSavedData.Record r : WayshrineSavedData.get(s).records()) {
            // Records that do not carry blessings, such as ruins, restored forms or broken lit
            // cores, produce no source.
            if (!r.blessing()) {
                continue;
            }
            BlockPos p = r.where().pos();
            out.add(new BlessingSources.Source(BlessingSources.Kind.WAYSHRINE,
                    r.where().dimension().location().toString(), p.getX(), p.getY(), p.getZ(),
                    radius, BlessingSources.allTiers(awakened), false));
        }
        return out;
    }

    // --- Validation ----------------------------------------------------------

    /** Core server tick: validate when told to, or on the timer. */
    static void tick(ServerLevel level, BlockPos pos, BlockState state, WayshrineCoreBlockEntity be) {
        // Game time drives both the validation timer and the prayer timeouts, so both use the same
        // clock.
        long now = level.getGameTime();
        // The check runs either when validationDue was raised or when the timer has passed. Prayer
        // progress is stepped on every tick either way.
        if (be.validationDue || now >= be.nextValidation) {
            validate(level, pos, be);
        }
        tickPrayer(level, pos, be, now);
    }

    /** Checks the form and brings phase, intact flag, record and beam in line
     *  with it; returns the check. */
    public static ShrineMultiblocks.RingCheck validate(ServerLevel level, BlockPos pos, WayshrineCoreBlockEntity be) {
        // The flag and timer are reset before any early return, so even a failed lookup waits
        // VALIDATE_INTERVAL ticks before the timer fires again. At game time 1000, the next timed
        // check is at 1200.
        be.validationDue = false;
        be.nextValidation = level.getGameTime() + VALIDATE_INTERVAL;
        Optional<WayshrineData.Type> t = data().type(be.type);
        BlockState st = level.getBlockState(pos);
        // With an unknown type or a block that is no longer the core, a failed check is returned
        // at once. Phase, record and client fields are left untouched.
        if (t.isEmpty() || !st.is(WayshrineRegistry.CORE.get())) {
            return new ShrineMultiblocks.RingCheck(false, null, Rotation.NONE, 0, 0,
                    List.of("unknown Wayshrine type " + be.type), List.of());
        }
        ShrineMultiblocks.RingCheck c = ShrineMultiblocks.check(level, pos,
                ResourceLocation.parse(t.get().multiblock()));
        // A form counts as standing only when the multiblock is known and matches. An unknown
        // multiblock id never counts as valid.
        boolean valid = c.known() && c.valid();
        // A null rotation is the shared signal for "the form does not stand". refusal, riteDone,
        // keyPositions, inspect and simulateLight all read it.
        be.rotation = valid ? c.rotation() : null;
        WayshrinePhase phase = st.getValue(WayshrineCoreBlock.PHASE);
        // LIT is never lowered here. A lit core that loses a block stays LIT with INTACT false,
        // while any other core becomes RESTORED or RUIN from the check alone: a RESTORED core
        // missing one block becomes RUIN.
        WayshrinePhase np = phase == WayshrinePhase.LIT ? WayshrinePhase.LIT
                : (valid ? WayshrinePhase.RESTORED : WayshrinePhase.RUIN);
        boolean wasIntact = st.getValue(WayshrineCoreBlock.INTACT);
        // The block is only written when phase or intact actually differs, which avoids a block
        // update on every timed check.
        if (np != phase || valid != wasIntact) {
            level.setBlock(pos, st.setValue(WayshrineCoreBlock.PHASE, np)
                    .setValue(WayshrineCoreBlock.INTACT, valid), 3);
            if (np == WayshrinePhase.RUIN) {
                // Prayers are cleared, but the laid offering stays in the core.
                be.prayers.clear(); // a ruined Wayshrine hears no prayers
            }
        }
        // The record follows the core; one is made if it is missing.
        WayshrineSavedData sd = WayshrineSavedData.get(level.getServer());
        GlobalPos gp = GlobalPos.of(level.dimension(), pos.immutable());
        // A missing record is created here as well, so the record always follows the core once it
        // has been validated.
        WayshrineSavedData.Record rec = sd.record(gp).orElse(
                new WayshrineSavedData.Record(gp, be.type, np, valid, "", 0, false));
        sd.put(rec.withState(np, valid));
        // Only a lit core whose intact flag flips changes what blesses. Restored or ruined cores
        // never touch the index.
        if (np == WayshrinePhase.LIT && valid != wasIntact) {
            BlessingIndex.markDirty();
            VellelioCore.LOGGER.info("Wayshrine {} at {} {}", be.type, gp,
                    valid ? "stands again: its blessings return" : "is broken: it falls quiet");
        }
        // Client-facing state; only marked changed when something differs.
        int missing = c.known() ? Math.max(0, c.total() - c.matched()) : -1;
        int beam = beamColor(np, valid, t.get().ruinBeam());
        // A lit core's beam is drawn wider than a ruin's or a restored core's.
        float width = np == WayshrinePhase.LIT ? 0.08F : 0.05F;
        int radius = ServerConfig.wayshrineRadius();
        // All four client-facing values are compared, so changed() fires only when something the
        // client shows has moved.
        if (missing != be.missing || beam != be.beamColor || width != be.beamWidth || radius != be.radius) {
            be.missing = missing;
            be.beamColor = beam;
            be.beamWidth = width;
            be.radius = radius;
            be.changed();
        }
        return c;
    }

    /** The beam colour: the type's faint ruin beam until lit, the awakened
     *  tier's colour while lit and intact, and none otherwise. */
    static int beamColor(WayshrinePhase phase, boolean intact, int ruinBeam) {
        // Outside LIT, the top byte is forced to 0x40 and the low 24 bits come from the type. A
        // ruinBeam of 0xAABBCC gives 0x40AABBCC.
        if (phase != WayshrinePhase.LIT) {
            return 0x40000000 | (ruinBeam & 0x00FFFFFF);
        }
        ShrineState.Snapshot st = ShrineState.get();
        // A lit core shows no beam when it is broken, when there is no global shrine snapshot,
        // when that snapshot is not intact, or when nothing is awakened.
        if (!intact || st == null || !st.intact() || st.awakened() <= 0) {
            return 0; // lit but not blessing: no beam
        }
        // The awakened count is capped at 9 and shifted to a zero-based tier index: 3 awakened
        // uses tier 2, and 12 awakened uses tier 8. A missing tier falls back to the constant, and
        // the result is masked to 24 bits before the 0x90 top byte is added.
        int rgb = ShrineDataLoader.current().tier(Math.min(st.awakened(), 9) - 1)
                .map(x -> x.response().beamColor()).orElse(0xFFFFD27F) & 0x00FFFFFF;
        return 0x90000000 | rgb;
    }

    /** A block near a Wayshrine core changed: the next check must not wait. */
    public static void onBlockChanged(ServerLevel level, BlockPos pos) {
        // Every record is scanned on each call, with records from other dimensions skipped. A core
        // at (100,64,100) is reached by a change at (106,73,94), but not by one at (107,64,100) or
        // (100,61,100).
        for (WayshrineSavedData.Record r : WayshrineSavedData.get(level.getServer()).records()) {
            if (r.where().dimension() != level.dimension()) {
                continue;
            }
            BlockPos c = r.where().pos();
            if (Math.abs(c.getX() - pos.getX()) <= BOX_XZ
                    && Math.abs(c.getZ() - pos.getZ()) <= BOX_XZ) {
                int dy = pos.getY() - c.getY();
                if (dy >= -BOX_DOWN && dy <= BOX_UP) {
                    // Only a loaded core is invalidated. Records whose chunk is unloaded are
                    // passed over, and they get their invalidation from onCoreLoaded later.
                    WayshrineCoreBlockEntity be = core(level, c);
                    if (be != null) {
                        be.invalidate();
                    }
                }
            }
        }
    }

    // --- Examining -------------------------------------------------------------

    /** Examining a core: a lit one shows the pointer (or the preview when
     *  broken), any other one its first blocker, with the preview while the
     *  form does not stand. */
    public static void inspect(ServerLevel level, BlockPos pos, ServerPlayer player) {
        // The throttle gates the whole inspection, validation included, so repeated clicks within
        // the cooldown do nothing at all.
        WayshrineCoreBlockEntity be = core(level, pos);
        if (be == null || !throttle(be, level, player)) {
            return;
        }
        Optional<WayshrineData.Type> t = data().type(be.type);
        if (t.isEmpty()) {
            player.displayClientMessage(msg("vellelio.wayshrine.unknown"), true);
            return;
        }
        // Validating first makes the phase, rotation and missing count read below reflect the
        // world as it is now.
        validate(level, pos, be);
        WayshrinePhase phase = level.getBlockState(pos).getValue(WayshrineCoreBlock.PHASE);
        if (phase == WayshrinePhase.LIT) {
            if (be.rotation == null) {
                sendPreview(level, pos, t.get(), player);
                player.displayClientMessage(msg("vellelio.wayshrine.broken").withStyle(ChatFormatting.GRAY), true);
            } else {
                player.displayClientMessage(WayshrinePointer.line(level.getServer(), player, false), true);
            }
            return;
        }
        // The chorus rite is skipped because the player examining the core is not praying.
        Optional<Component> no = refusal(level, pos, be, true);
        // The preview only goes out while the form does not stand, and the chat line is sent in
        // either case.
        if (be.rotation == null) {
            sendPreview(level, pos, t.get(), player);
        }
        player.displayClientMessage(no.orElse(msg("vellelio.wayshrine.ready")), true);
    }

    // --- Offering -------------------------------------------------------------

    public enum OfferResult {
        /**
         * The outcomes of offer(). Every outcome except ACCEPTED leaves the player's stack
         * untouched.
         */
        ACCEPTED, WRONG_ITEM, OCCUPIED, NOT_RESTORED, TOO_EARLY, LIT, UNKNOWN_OFFERING
    }

    /** Using an item on a core: offers it when the core is restored. Returns
     *  whether the use was handled. */
    public static boolean useWithItem(ServerLevel level, BlockPos pos, ItemStack stack, ServerPlayer player) {
        // Returns false for anything that is not a RESTORED core, leaving the use unhandled. For a
        // restored core the use counts as handled whatever offer() decides.
        BlockState st = level.getBlockState(pos);
        if (!st.is(WayshrineRegistry.CORE.get()) || st.getValue(WayshrineCoreBlock.PHASE) != WayshrinePhase.RESTORED) {
            return false;
        }
        offer(level, pos, stack, player);
        return true;
    }

    /** Laying the age's offering on a restored core. */
    public static OfferResult offer(ServerLevel level, BlockPos pos, ItemStack stack, @Nullable ServerPlayer player) {
        // Checks run in a fixed order and the first failing one decides the result. A lit core
        // handed the wrong item reports LIT, not WRONG_ITEM.
        WayshrineCoreBlockEntity be = core(level, pos);
        if (be == null) {
            return OfferResult.NOT_RESTORED;
        }
        Optional<WayshrineData.Type> t = data().type(be.type);
        validate(level, pos, be);
        BlockState st = level.getBlockState(pos);
        Optional<Item> expected = expectedOffering(level.getServer());
        OfferResult r;
        Component line;
        // An unknown type is reported as NOT_RESTORED, using the missing count that validate()
        // just set.
        if (t.isEmpty() || st.getValue(WayshrineCoreBlock.PHASE) == WayshrinePhase.RUIN) {
            r = OfferResult.NOT_RESTORED;
            line = missingLine(be.missing);
        } else if (st.getValue(WayshrineCoreBlock.PHASE) == WayshrinePhase.LIT) {
            r = OfferResult.LIT;
            line = msg("vellelio.wayshrine.lit_already");
        } else if (currentAge(level.getServer()).ordinal() < t.get().minAge().ordinal()) {
            r = OfferResult.TOO_EARLY;
            line = msg("vellelio.wayshrine.waits");
        } else if (!be.offering.isEmpty()) {
            r = OfferResult.OCCUPIED;
            line = msg("vellelio.wayshrine.occupied", be.offering.getHoverName());
        } else if (expected.isEmpty()) {
            r = OfferResult.UNKNOWN_OFFERING;
            line = msg("vellelio.wayshrine.unknown_offering");
        } else if (!stack.is(expected.get())) {
            r = OfferResult.WRONG_ITEM;
            line = msg("vellelio.wayshrine.wrong", new ItemStack(expected.get()).getHoverName());
        } else {
            // split(1) takes exactly one item from the player's stack, so a stack of 5 leaves 4.
            // Progress and prayers restart for the new offering.
            be.offering = stack.split(1);
            be.prayerProgress = 0;
            be.prayers.clear(); // praying restarts on the new offering
            be.changed();
            level.playSound(null, pos, ShrineRegistry.ACCEPTED.get(), SoundSource.BLOCKS, 0.8F, 1.1F);
            level.sendParticles(ParticleTypes.ENCHANT, pos.getX() + 0.5, pos.getY() + 1.3, pos.getZ() + 0.5,
                    25, 0.4, 0.4, 0.4, 0.4);
            if (player != null) {
                player.displayClientMessage(msg("vellelio.wayshrine.offered", be.offering.getHoverName())
                        .withStyle(ChatFormatting.GOLD), false);
                // After a successful offering, the first unmet rite (chorus skipped) is shown as a
                // hint to the player.
                unmetRites(level, pos, be, true).stream().findFirst()
                        .ifPresent(c -> player.displayClientMessage(c, false));
            }
            VellelioCore.LOGGER.info("Wayshrine {} at {}: offering {} laid by {}",
                    be.type, pos, be.offering, player == null ? "test" : player.getGameProfile().getName());
            return OfferResult.ACCEPTED;
        }
        if (player != null) {
            player.displayClientMessage(line, true);
            level.playSound(null, pos, ShrineRegistry.REFUSED.get(), SoundSource.BLOCKS, 0.6F, 1.2F);
            // The preview is only sent for a refusal caused by the form, and only when the type is
            // known.
            if (r == OfferResult.NOT_RESTORED && t.isPresent()) {
                sendPreview(level, pos, t.get(), player);
            }
        }
        return r;
    }

    /** Taking the offering back puts it in the inventory, or drops it when full. */
    public static boolean takeBack(ServerLevel level, BlockPos pos, @Nullable ServerPlayer player) {
        WayshrineCoreBlockEntity be = core(level, pos);
        if (be == null || be.offering.isEmpty()) {
            return false;
        }
        // The offering is cleared and prayers reset before the item is handed over, so the core
        // never holds and gives at the same time.
        ItemStack back = be.offering;
        be.offering = ItemStack.EMPTY;
        be.prayerProgress = 0;
        be.prayers.clear();
        be.changed();
        if (player != null) {
            Component name = back.getHoverName(); // before the inventory empties the stack
            // When add() cannot place the stack, it is dropped at the player instead.
            if (!player.getInventory().add(back)) {
                player.drop(back, false);
            }
            player.displayClientMessage(msg("vellelio.wayshrine.taken_back", name), true);
        }
        return true;
    }

    // --- Rites ----------------------------------------------------------------

    /** Why a Wayshrine will not (yet) burn: the first blocker as one line, or
     *  empty when nothing blocks.
     *
     *  <p>{@code skipChorus} leaves out the players-praying rite.</p> */
    public static Optional<Component> refusal(ServerLevel level, BlockPos pos, WayshrineCoreBlockEntity be,
            boolean skipChorus) {
        // Blockers are checked in order: type, lit, form, Age, the wanted offering, then rites.
        // Only the first is reported.
        Optional<WayshrineData.Type> t = data().type(be.type);
        if (t.isEmpty()) {
            return Optional.of(msg("vellelio.wayshrine.unknown"));
        }
        if (level.getBlockState(pos).getValue(WayshrineCoreBlock.PHASE) == WayshrinePhase.LIT) {
            return Optional.of(msg("vellelio.wayshrine.lit_already"));
        }
        // This reads the rotation from the last validate(), so callers validate first to get a
        // current answer.
        if (be.rotation == null) {
            return Optional.of(missingLine(be.missing));
        }
        if (currentAge(level.getServer()).ordinal() < t.get().minAge().ordinal()) {
            return Optional.of(msg("vellelio.wayshrine.waits"));
        }
        Optional<Item> expected = expectedOffering(level.getServer());
        if (expected.isEmpty()) {
            return Optional.of(msg("vellelio.wayshrine.unknown_offering"));
        }
        // The offering must be the current Age's item, so an item laid in an earlier Age stops
        // counting once the Age changes.
        if (be.offering.isEmpty() || !be.offering.is(expected.get())) {
            return Optional.of(msg("vellelio.wayshrine.wants", new ItemStack(expected.get()).getHoverName()));
        }
        return unmetRites(level, pos, be, skipChorus).stream().findFirst();
    }

    /** The unmet rites of the current Age, one translatable line each. */
    static List<Component> unmetRites(ServerLevel level, BlockPos pos, WayshrineCoreBlockEntity be,
            boolean skipChorus) {
        // An unknown type yields an empty list, which the callers read as "nothing unmet".
        List<Component> out = new ArrayList<>();
        Optional<WayshrineData.Type> t = data().type(be.type);
        if (t.isEmpty()) {
            return out;
        }
        for (ShrineTier.Rite rite : data().ritesFor(currentAge(level.getServer()))) {
            if ((skipChorus && rite.type() == ShrineTier.Rite.Type.PLAYERS_PRAYING)
                    || riteDone(level, pos, be, t.get(), rite)) {
                continue;
            }
            // ENERGY rites show their amount with grouping, so 12000 becomes "12,000". Every other
            // rite shows its min in words.
            Object arg = rite.type() == ShrineTier.Rite.Type.ENERGY
                    ? String.format(Locale.ROOT, "%,d", rite.amount()) : Numbers.words(rite.min());
            // A rite's own hint key replaces the default key built from its type name, and both
            // keys take the same argument.
            String key = rite.hint().isEmpty()
                    ? "vellelio.wayshrine.rite." + rite.type().name().toLowerCase(Locale.ROOT) : rite.hint();
            out.add(msg(key, arg));
        }
        return out;
    }

    /** Whether one rite is met. Rite types not handled here count as done. */
    static boolean riteDone(ServerLevel level, BlockPos pos, WayshrineCoreBlockEntity be,
            WayshrineData.Type t, ShrineTier.Rite rite) {
        // BLOCKSTATE and ENERGY need a standing form. BLOCKSTATE is met when every key position
        // has the property at the value, and a key with no positions counts as met. SKY needs
        // night, open sky above the core and no rain. PLAYERS_PRAYING is met when fewer than min
        // players are online, or when at least min are praying: with min 3 and two online, it is
        // met.
        return switch (rite.type()) {
            case BLOCKSTATE -> {
                if (be.rotation == null) {
                    yield false; // no shape, no rite
                }
                for (BlockPos p : keyPositions(level, pos, be, t, rite.key())) {
                    if (!hasProperty(level.getBlockState(p), rite.property(), rite.value())) {
                        yield false;
                    }
                }
                yield true;
            }
            case SKY -> level.isNight() && level.canSeeSky(pos.above()) && !level.isRaining();
            case PLAYERS_PRAYING -> level.getServer().getPlayerCount() < rite.min()
                    || be.prayers.size() >= rite.min();
            case ENERGY -> be.rotation != null && ShrineService.storedEnergy(level,
                    keyPositions(level, pos, be, t, rite.key())) >= rite.amount();
            default -> true;
        };
    }

    /**
     * Returns the world positions of every cell with the given key in the multiblock, turned by
     * the core's current rotation. The list is empty while the form does not stand.
     */
    static List<BlockPos> keyPositions(ServerLevel level, BlockPos pos, WayshrineCoreBlockEntity be,
            WayshrineData.Type t, char key) {
        if (be.rotation == null) {
            return List.of();
        }
        return ShrineMultiblocks.positions(level, pos, ResourceLocation.parse(t.multiblock()), be.rotation, key);
    }

    /** Whether the state has the named property at the named value. */
    public static boolean hasProperty(BlockState state, String name, String value) {
        // The property is matched by name and its value by serialized name. For example, "lit" is
        // compared with "true" as strings, and a state without the property gives false.
        for (Property<?> p : state.getProperties()) {
            if (p.getName().equals(name)) {
                return valueName(state, p).equals(value);
            }
        }
        return false;
    }

    /**
     * The type parameter binds the value's type to the property's, so getName() accepts the value
     * read from the state.
     */
    private static <T extends Comparable<T>> String valueName(BlockState state,
            Property<T> p) {
        return p.getName(state.getValue(p));
    }

    // --- Prayer -----------------------------------------------------------------

    /** A player prays at the core: heard while nothing blocks, answered with
     *  the blocker when something does. */
    public static void pray(ServerLevel level, BlockPos pos, ServerPlayer player) {
        WayshrineCoreBlockEntity be = core(level, pos);
        if (be == null) {
            return;
        }
        // Only a player's first prayer is checked. Later calls from a player already in the map
        // just refresh the timestamp.
        if (!be.prayers.containsKey(player.getUUID())) {
            // First prayer of this player: refuse early and say why.
            validate(level, pos, be);
            Optional<Component> no = refusal(level, pos, be, true); // the players-praying rite is not checked yet
            if (no.isPresent()) {
                // The throttle only silences the refusal message. A refused prayer is still not
                // recorded, whatever the throttle says.
                if (throttle(be, level, player)) {
                    player.displayClientMessage(no.get(), true);
                    level.playSound(null, pos, ShrineRegistry.REFUSED.get(), SoundSource.BLOCKS, 0.5F, 0.9F);
                    if (be.rotation == null) {
                        data().type(be.type).ifPresent(t -> sendPreview(level, pos, t, player));
                    }
                }
                return;
            }
        }
        // This timestamp is what praying() compares against PRAY_TIMEOUT_TICKS, so a player must
        // pray again within 10 ticks to stay in the chorus.
        be.prayers.put(player.getUUID(), level.getGameTime()); // refreshes this player's prayer
    }

    static int prayerTicks() {
        // Converts the configured seconds at 20 ticks per second, so a setting of 30 gives 600
        // ticks.
        return ServerConfig.wayshrinePrayerSeconds() * 20;
    }

    /** The players still praying in range of pos; the others are dropped from the prayers. */
    public static List<ServerPlayer> praying(ServerLevel level, BlockPos pos, Map<UUID, Long> prayers, long now) {
        // The radius falls back to 6 while the config is not loaded. Distance is measured squared
        // from the block centre, so radius 6 admits players within 36 squared blocks.
        int radius = ServerConfig.loaded() ? ServerConfig.SHRINE_PRAY_RADIUS.get() : 6;
        List<ServerPlayer> praying = new ArrayList<>();
        var it = prayers.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(e.getKey());
            // A player is dropped when offline, dead, in another level, silent too long, or out of
            // range. Prayed at 100 and checked at 111, the gap is 11, which exceeds 10.
            if (p == null || !p.isAlive() || p.level() != level
                    || now - e.getValue() > PRAY_TIMEOUT_TICKS
                    || p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > (double) radius * radius) {
                // Removing through the iterator edits the caller's map in place, so be.prayers
                // itself loses the stale entries.
                it.remove();
            } else {
                praying.add(p);
            }
        }
        return praying;
    }

    /** Counts the players still praying in range; a full prayer with nothing
     *  blocking lights the Wayshrine. */
    private static void tickPrayer(ServerLevel level, BlockPos pos, WayshrineCoreBlockEntity be, long now) {
        // Nothing is done only when there are no prayers and no progress left to step.
        if (be.prayers.isEmpty() && be.prayerProgress == 0) {
            return;
        }
        List<ServerPlayer> praying = praying(level, pos, be.prayers, now);
        int n = praying.size();
        // The target depends on the number of players praying now, so it can move from tick to
        // tick as players join or leave.
        int target = ShrineRules.prayerTarget(prayerTicks(), MIN_PRAYER_TICKS, n);
        // Progress is stepped even when nobody is still praying, and it is saved before the early
        // return.
        be.prayerProgress = ShrineRules.stepProgress(be.prayerProgress, n);
        be.setChanged();
        if (n == 0) {
            return;
        }
        // The bar is refreshed every 4 ticks and particles every 3 ticks, with 3 particles per
        // praying player.
        if (now % 4 == 0) {
            String bar = ShrineRules.bar(be.prayerProgress, target, 20);
            Component c = n == 1 ? msg("vellelio.wayshrine.prayer.progress", bar)
                    : msg("vellelio.wayshrine.prayer.progress_many", Numbers.capitalized(n), bar);
            for (ServerPlayer p : praying) {
                p.displayClientMessage(c.copy().withStyle(ChatFormatting.GOLD), true);
            }
        }
        if (now % 3 == 0) {
            level.sendParticles(ParticleTypes.ENCHANT, pos.getX() + 0.5, pos.getY() + 1.4, pos.getZ() + 0.5,
                    3 * n, 0.8, 0.4, 0.8, 0.5);
        }
        // Only at the target is the full refusal run, chorus included. A failure then clears
        // progress and prayers, so everyone must pray again from the start.
        if (be.prayerProgress >= target) {
            Optional<Component> no = refusal(level, pos, be, false); // now the players-praying rite counts too
            if (no.isPresent()) {
                // Something still blocks: the prayer starts over.
                be.prayerProgress = 0;
                be.prayers.clear();
                for (ServerPlayer p : praying) {
                    p.displayClientMessage(no.get(), true);
                }
                return;
            }
            // The names of the players who completed the prayer are passed on for the light log.
            light(level, pos, be, praying.stream().map(p -> p.getGameProfile().getName()).toList());
        }
    }

    /** Lights the Wayshrine, tells every player, and drops its stone the first
     *  time it is lit. */
    static void light(ServerLevel level, BlockPos pos, WayshrineCoreBlockEntity be, List<String> by) {
        MinecraftServer s = level.getServer();
        AgeId age = currentAge(s);
        // Lighting uses up the offering and clears all prayer state before the block and record
        // change.
        be.offering = ItemStack.EMPTY; // the offering is used up
        be.prayerProgress = 0;
        be.prayers.clear();
        BlockState st = level.getBlockState(pos);
        level.setBlock(pos, st.setValue(WayshrineCoreBlock.PHASE, WayshrinePhase.LIT)
                .setValue(WayshrineCoreBlock.INTACT, true), 3);
        WayshrineSavedData sd = WayshrineSavedData.get(s);
        GlobalPos gp = GlobalPos.of(level.dimension(), pos.immutable());
        // A missing record defaults to a stone not yet given, so lighting a core with no record
        // also drops its stone.
        WayshrineSavedData.Record old = sd.record(gp).orElse(
                new WayshrineSavedData.Record(gp, be.type, WayshrinePhase.LIT, true, "", 0, false));
        boolean first = !old.stoneGiven();
        // The record is overwritten with the current Age, the overworld game time and the stone
        // marked as given.
        sd.put(new WayshrineSavedData.Record(gp, be.type, WayshrinePhase.LIT, true, age.id(),
                s.overworld().getGameTime(), true));
        BlessingIndex.markDirty();
        level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5,
                60, 0.6, 1.2, 0.6, 0.08);
        level.playSound(null, pos, WayshrineRegistry.LIT.get(), SoundSource.BLOCKS, 1.2F, 1.0F);
        Component line = msg("vellelio.wayshrine.burns", typeName(be.type)).withStyle(ChatFormatting.GOLD);
        for (ServerPlayer p : s.getPlayerList().getPlayers()) {
            p.sendSystemMessage(line);
        }
        // Add a reference to the surrounding Wayshrine structure, if there is one.
        StructureStart start = level.structureManager().getStructureWithPieceAt(pos, STRUCTURES);
        if (start.isValid()) {
            level.structureManager().addReference(start);
        }
        if (first) {
            dropStone(level, pos, be.type);
        }
        be.changed();
        // Validating after the phase change recomputes the lit beam and width, and it turns the
        // record's intact flag off if the form has already broken.
        validate(level, pos, be); // repaints the beam now that the fire burns
        VellelioCore.LOGGER.info("Wayshrine {} at {} lit in {} by {}{}",
                be.type, gp, age.id(), by, first ? "; its stone dropped" : "");
    }

    /** Drops the Wayshrine's stone above the core, as an invulnerable item that never despawns. */
    public static ItemEntity dropStone(ServerLevel level, BlockPos pos, String type) {
        // The stone appears 1.2 blocks above the core's corner, centred on X and Z. The 20-tick
        // pickup delay gives one second before anyone can take it.
        ItemEntity e = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                WayshrineStoneItem.of(type, pos), 0, 0, 0);
        e.setUnlimitedLifetime();
        e.setInvulnerable(true);
        e.setPickUpDelay(20);
        level.addFreshEntity(e);
        return e;
    }

    // --- Operator paths ----------------------------------------------------------

    /** Lights now, without offering or rites. Returns the blocker when the form,
     *  the type or the Age does not allow it, or null once lit. */
    @Nullable
    public static Component simulateLight(ServerLevel level, BlockPos pos) {
        // This path skips the offering, rites and prayer, but still refuses an already lit core, a
        // broken form, an unknown type, or an Age below the type's minimum.
        WayshrineCoreBlockEntity be = core(level, pos);
        if (be == null) {
            return Component.literal("No Wayshrine core at " + pos.toShortString());
        }
        validate(level, pos, be);
        BlockState st = level.getBlockState(pos);
        if (st.getValue(WayshrineCoreBlock.PHASE) == WayshrinePhase.LIT) {
            return msg("vellelio.wayshrine.lit_already");
        }
        if (be.rotation == null) {
            return missingLine(be.missing);
        }
        Optional<WayshrineData.Type> t = data().type(be.type);
        if (t.isEmpty()) {
            return msg("vellelio.wayshrine.unknown");
        }
        if (currentAge(level.getServer()).ordinal() < t.get().minAge().ordinal()) {
            return msg("vellelio.wayshrine.waits");
        }
        light(level, pos, be, List.of("simulate"));
        return null;
    }

    /** Back to ruin; with {@code stone} the stone may drop again. */
    @Nullable
    public static Component reset(ServerLevel level, BlockPos pos, boolean stone) {
        WayshrineCoreBlockEntity be = core(level, pos);
        if (be == null) {
            return Component.literal("No Wayshrine core at " + pos.toShortString());
        }
        // All prayer state and the offering are cleared here. Unlike takeBack, the offering is
        // discarded and not returned to anyone.
        be.offering = ItemStack.EMPTY;
        be.prayerProgress = 0;
        be.prayers.clear();
        BlockState st = level.getBlockState(pos);
        // Whether the core was blessing is read before the block is rewritten, since that write
        // erases the LIT phase.
        boolean wasBlessing = st.getValue(WayshrineCoreBlock.PHASE) == WayshrinePhase.LIT
                && st.getValue(WayshrineCoreBlock.INTACT);
        level.setBlock(pos, st.setValue(WayshrineCoreBlock.PHASE, WayshrinePhase.RUIN)
                .setValue(WayshrineCoreBlock.INTACT, false), 3);
        WayshrineSavedData sd = WayshrineSavedData.get(level.getServer());
        GlobalPos gp = GlobalPos.of(level.dimension(), pos.immutable());
        // With stone true the stone flag is cleared, so the next lighting drops a new stone.
        // Otherwise the old flag is kept. When no record exists nothing is written here, and the
        // validate() below creates one.
        sd.record(gp).ifPresent(r -> sd.put(new WayshrineSavedData.Record(gp, r.type(),
                WayshrinePhase.RUIN, false, "", 0, !stone && r.stoneGiven())));
        if (wasBlessing) {
            BlessingIndex.markDirty();
        }
        // Validating right after the reset lets a form that still stands move from RUIN straight
        // to RESTORED.
        validate(level, pos, be);
        be.changed();
        VellelioCore.LOGGER.info("Wayshrine {} at {} reset by an operator{}", be.type, gp, stone ? " (stone forgotten)" : "");
        return null;
    }

    /** The live state of one Wayshrine, as English chat lines. */
    public static List<Component> status(ServerLevel level, BlockPos pos) {
        List<Component> out = new ArrayList<>();
        WayshrineCoreBlockEntity be = core(level, pos);
        if (be == null) {
            out.add(Component.literal("No Wayshrine core at " + pos.toShortString()));
            return out;
        }
        // Asking for the status also validates, so it can change the phase, the record and the
        // beam.
        ShrineMultiblocks.RingCheck c = validate(level, pos, be);
        BlockState st = level.getBlockState(pos);
        Optional<WayshrineData.Type> t = data().type(be.type);
        out.add(Component.literal("Wayshrine " + be.type + " at " + pos.toShortString()
                + ": phase " + st.getValue(WayshrineCoreBlock.PHASE).getSerializedName()
                + ", intact " + st.getValue(WayshrineCoreBlock.INTACT)
                + ", facing " + st.getValue(WayshrineCoreBlock.FACING).getSerializedName()
                + t.map(x -> ", min " + x.minAge().id() + ", multiblock " + x.multiblock()).orElse(", UNKNOWN TYPE"))
                .withStyle(ChatFormatting.GOLD));
        out.add(Component.literal("Form: " + (c.valid() ? "stands, rotation " + c.rotation()
                : c.matched() + "/" + c.total() + " blocks, missing " + c.missing())));
        if (t.isPresent()) {
            for (var e : missingByKey(c).entrySet()) {
                out.add(Component.literal("  key " + e.getKey() + ": " + e.getValue() + " missing"));
            }
        }
        out.add(Component.literal("Offering: " + (be.offering.isEmpty() ? "none" : be.offering)
                + "; wanted in " + currentAge(level.getServer()).id() + ": "
                + data().offeringFor(currentAge(level.getServer())).orElse("none")));
        // The target is shown with at least one prayer counted, so the number stays meaningful
        // when nobody is praying.
        out.add(Component.literal("Rites not done: "
                + unmetRites(level, pos, be, false).stream().map(Component::getString).toList()
                + "; prayer " + be.prayerProgress + "/" + ShrineRules.prayerTarget(prayerTicks(), MIN_PRAYER_TICKS, Math.max(1, be.prayers.size()))
                + " with " + be.prayers.size() + " praying"));
        WayshrineSavedData.get(level.getServer()).record(GlobalPos.of(level.dimension(), pos.immutable()))
                .ifPresent(r -> out.add(Component.literal("Record: lit in " + (r.litAge().isEmpty() ? "-" : r.litAge())
                        + ", stone given " + r.stoneGiven() + ", carries blessings " + r.blessing()
                        + " within " + ServerConfig.wayshrineRadius())));
        return out;
    }

    /**
     * Counts the failing counted cells per key. The TreeMap keeps keys in character order, so 'a'
     * is listed before 'b'.
     */
    private static Map<Character, Integer> missingByKey(ShrineMultiblocks.RingCheck c) {
        Map<Character, Integer> out = new TreeMap<>();
        for (ShrineMultiblocks.Cell cell : c.cells()) {
            if (cell.counts() && !cell.ok()) {
                out.merge(cell.key(), 1, Integer::sum);
            }
        }
        return out;
    }

    // --- Preview & lines ------------------------------------------------------

    /** Sends the form's preview to the player. */
    static void sendPreview(ServerLevel level, BlockPos pos, WayshrineData.Type t, ServerPlayer player) {
        // The rotation comes from the block state rather than be.rotation, so a preview can be
        // drawn even when the form does not stand.
        Rotation r = WayshrineCoreBlock.rotationOf(level.getBlockState(pos));
        PacketDistributor.sendToPlayer(player,
                new ShrinePreviewPayload(ResourceLocation.parse(t.multiblock()), pos.immutable(), r.ordinal(), false));
    }

    /**
     * Exactly one uses the singular line. Any other count uses the plural line with the count in
     * capitalized words, and the -1 of an unknown form is passed as 0.
     */
    public static Component missingLine(int missing) {
        if (missing == 1) {
            return msg("vellelio.wayshrine.missing.one");
        }
        return msg("vellelio.wayshrine.missing.many", Numbers.capitalized(Math.max(missing, 0)));
    }

    /**
     * A thin wrapper that returns a mutable translatable line, so callers can add a style to it.
     */
    static MutableComponent msg(String key, Object... args) {
        return Component.translatable(key, args);
    }

    /** Gated per-player messages, so repeated clicks stay quiet. */
    private static boolean throttle(WayshrineCoreBlockEntity be, ServerLevel level, ServerPlayer player) {
        // The cooldown is kept per player and per core, and the time is only stored when a message
        // is allowed. Last at 100: a call at 115 stays quiet, while a call at 120 passes and
        // stores 120.
        Long last = be.lastMessage.get(player.getUUID());
        if (last != null && level.getGameTime() - last < MESSAGE_COOLDOWN) {
            return false;
        }
        be.lastMessage.put(player.getUUID(), level.getGameTime());
        return true;
    }
}
