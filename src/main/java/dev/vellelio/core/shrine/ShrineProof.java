package dev.vellelio.core.shrine;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.proof.TallyData;
import dev.vellelio.core.proof.TallyService;
import dev.vellelio.core.proof.TallyTrigger;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/** The tally's player-facing half: progress lines and the space left on a bucket; the counting
 *  itself lives in {@link TallyService}. */
public final class ShrineProof {

    /**
     * Static helpers only; never instantiated.
     */
    private ShrineProof() {}

    /** A required subject's progress against its tier's floor. */
    public record Progress(TallyRequirement req, long have, Item shown) {
        public boolean met() {
            // Met once have reaches the floor. parse rejects a count below 1, so a have of 0 is
            // never met.
            return have >= req.count();
        }
    }

    /** The filter for one requirement: its exact item id or tag. */
    static Predicate<String> filter(TallyRequirement req) {
        return TallyTrigger.filter(req.item().map(ResourceLocation::parse),
                req.tag().map(ResourceLocation::parse));
    }

    /** The concrete item a requirement names, for display: the item itself, or a tag's first
     *  member; air when neither resolves. */
    static Item shown(TallyRequirement req) {
        if (req.item().isPresent()) {
            // An item id missing from the registry shows as air rather than failing; name() then
            // prints the raw id.
            return BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(req.item().get()))
                    .orElse(Items.AIR);
        }
        // parse admits exactly one of item and tag, so with no item the tag is always present
        // here.
        var key = TagKey.create(Registries.ITEM, ResourceLocation.parse(req.tag().orElseThrow()));
        // Which member is "first" follows the tag's own order; an empty or unbound tag shows as
        // air.
        return BuiltInRegistries.ITEM.getTag(key)
                .flatMap(set -> set.stream().findFirst())
                .map(Holder::value).orElse(Items.AIR);
    }

    /** Progress toward a tier's subject for a player -- or the best member, with
     *  {@code player == null}. Empty when the tier carries no tally. */
    public static Optional<Progress> progress(MinecraftServer server, int tier,
                                              @Nullable ServerPlayer player) {
        return progressOf(server, tier, player == null ? null : player.getUUID());
    }

    /** The same, by uuid: the member's own counts, or the stored best when {@code member} is null. */
    public static Optional<Progress> progressOf(MinecraftServer server, int tier,
                                                @Nullable UUID member) {
        Optional<TallyRequirement> req = ShrineService.data().tallyFor(tier);
        if (req.isEmpty()) return Optional.empty();
        // An age id that AgeId cannot resolve is passed to the counting as null.
        AgeId from = AgeId.byId(req.get().age()).orElse(null);
        Predicate<String> f = filter(req.get());
        // A null member reads the stored best over all members instead of one player's counts.
        long have = member != null
                ? TallyService.countsOf(server, member).sum(f, from)
                : TallyData.get(server).best(f, from);
        return Optional.of(new Progress(req.get(), have, shown(req.get())));
    }

    /** The member's progress toward the current tier's subject. Empty when no tier is current or
     *  the current tier carries no tally. */
    public static Optional<Progress> current(MinecraftServer server, UUID member) {
        return ShrineRules.currentTier(ShrineService.unlocked(server))
                .flatMap(t -> progressOf(server, t, member));
    }

    /** The space left on an owner's bucket for one item id under the current tier. 0 when there is
     *  no current tier, no tally, the item does not match, or the count is already reached. */
    public static long room(MinecraftServer server, UUID owner, String item) {
        Optional<Integer> tier = ShrineRules.currentTier(ShrineService.unlocked(server));
        if (tier.isEmpty()) return 0;
        Optional<TallyRequirement> req = ShrineService.data().tallyFor(tier.get());
        if (req.isEmpty()) return 0;
        Predicate<String> f = filter(req.get());
        if (!f.test(item)) return 0;
        AgeId from = AgeId.byId(req.get().age()).orElse(null);
        // Clamped at 0 once counts pass the floor: count 64 with 40 counted leaves 24; with 70
        // counted it leaves 0.
        return Math.max(0, req.get().count() - TallyService.countsOf(server, owner).sum(f, from));
    }

    static Component name(Progress p) {
        // Air means the item or tag did not resolve, so the raw id (or "#" plus the tag) stands in
        // for the name.
        return p.shown() == Items.AIR
                ? Component.literal(p.req().item()
                        .orElseGet(() -> "#" + p.req().tag().orElseThrow()))
                : new ItemStack(p.shown()).getHoverName();
    }

    static MutableComponent missingLine(Progress p) {
        // Unlike progressOf, an unresolved age reads as AGE_0 here so the line always has an age
        // to name.
        AgeId age = AgeId.byId(p.req().age()).orElse(AgeId.AGE_0);
        return ShrineService.msg("vellelio.shrine.proof.missing", fmt(p.req().count()),
                name(p), ShrineService.ageName(age), fmt(p.have()));
    }

    static String fmt(long n) {
        // Locale.ROOT keeps the grouping fixed whatever the server locale: 12345 prints as
        // "12,345".
        return String.format(Locale.ROOT, "%,d", n);
    }

    // ---------- drawing the altar's energy rites ----------
    // Which bucket is drawing, which of its rites are charge, and how much it needs.

    /** The slot of the bucket the heart is drawing now: the current tier, or the gathering bucket
     *  when no tier is current and a gathering is pending. */
    static Optional<String> drawSlot(MinecraftServer server) {
        Optional<Integer> tier = ShrineRules.currentTier(ShrineService.unlocked(server));
        // drawRites parses this "tier_" prefix back, so the two formats must stay in step.
        if (tier.isPresent()) return Optional.of("tier_" + tier.get());
        return ShrineGathering.pending(server) ? Optional.of("gathering") : Optional.empty();
    }

    /** A bucket's charge rites: its ENERGY_CONSUME rites only. */
    static List<ShrineTier.Rite> drawRites(String slot) {
        var data = ShrineService.data();
        // The slot must be "gathering" or "tier_" plus an integer; anything else throws. An
        // unknown tier gives no rites.
        var rites = slot.equals("gathering") ? data.gatheringRites()
                : data.tier(Integer.parseInt(slot.substring("tier_".length())))
                        .map(ShrineTier::rites).orElse(List.of());
        return rites.stream().filter(r -> r.type() == ShrineTier.Rite.Type.ENERGY_CONSUME).toList();
    }

    /** The slot's total charge: the sum of its ENERGY_CONSUME amounts. */
    static long drawNeed(String slot) {
        long total = 0;
        // A slot with no charge rites needs 0.
        for (ShrineTier.Rite rite : drawRites(slot)) total += rite.amount();
        return total;
    }

    /** How much the heart has drawn, only while it holds the current draw slot; 0 otherwise. */
    static long drawn(MinecraftServer server, ShrineHeartBlockEntity be) {
        Optional<String> slot = drawSlot(server);
        // Energy drawn for an earlier slot counts as 0 once the draw slot moves on.
        return slot.isPresent() && slot.get().equals(be.drawnFor) ? be.drawn : 0L;
    }
}
