/*
 * Checks and performs the Gathering rite at the shrine heart, using the saved relic records in
 * ShrineSavedData and the heart's block entity as shared state. relics() sorts the records into
 * present, lent and enshrined tiers by reading each plinth. refusal() applies its gates in order
 * and returns the first failing reason as a chat message: the ShrineRules block, then drawn
 * energy, then the prayer chorus. complete() performs none of these checks; it lends every
 * enshrined relic, drops it above the heart, marks the shrine gathered, resets the heart's prayer
 * state and starts the gathering ceremony.
 */
package dev.vellelio.core.shrine;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.ceremony.CeremonyService;
import dev.vellelio.core.immersion.ImmersionService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The Age IX rite, the Gathering of Ages: the relics enshrined on offering plinths are lent back and
 * released above the shrine heart, and the gathering ceremony begins.
 */
public final class ShrineGathering {

    private ShrineGathering() {
    }

    /** Tiers of relics present on their plinths, tiers of lent relics, and the enshrined relics themselves. */
    record Relics(Set<Integer> present, Set<Integer> lent, List<ShrineSavedData.Relic> enshrined) {
    }

    /** One pass over every recorded relic; a relic only counts as present if its plinth is loaded and holds it. */
    static Relics relics(ServerLevel level) {
        Set<Integer> present = new HashSet<>();
        Set<Integer> lent = new HashSet<>();
        List<ShrineSavedData.Relic> enshrined = new ArrayList<>();
        for (ShrineSavedData.Relic r : ShrineSavedData.get(level.getServer()).relics().values()) {
            if (r.lent()) {
                lent.add(r.tier());
                continue;
            }
            // isLoaded is tested first, so a plinth in an unloaded chunk counts as absent; the
            // relic must also still sit on its plinth.
            if (level.isLoaded(r.plinth())
                    && level.getBlockEntity(r.plinth()) instanceof OfferingPlinthBlockEntity pb
                    && pb.isRelic() && present.add(r.tier())) {
                enshrined.add(r);
            }
        }
        // Sorting by tier makes complete() release relics in ascending tier order.
        enshrined.sort(Comparator.comparingInt(ShrineSavedData.Relic::tier));
        return new Relics(present, lent, enshrined);
    }

    /** True once Age IX is reached but the Gathering has not yet happened. */
    public static boolean pending(MinecraftServer s) {
        // Once setGathered(true) runs in complete(), this stays false even while Age IX remains
        // the highest unlocked age.
        return ShrineRules.highest(ShrineService.unlocked(s)) == AgeId.AGE_9 && !ShrineSavedData.get(s).gathered();
    }

    /** The reason the Gathering is refused, if any (see {@link ShrineRules#gatheringBlock}). */
    static Optional<Component> refusal(ServerLevel level, ShrineService.Heart h, ShrineService.Rites rites,
                                       boolean sendPreview, @Nullable ServerPlayer player) {
        MinecraftServer s = level.getServer();
        ShrineSavedData sd = ShrineSavedData.get(s);
        Relics relics = relics(level);
        Optional<ShrineRules.GatheringBlock> block = ShrineRules.gatheringBlock(
                ShrineService.unlocked(s), sd.gathered(), ShrineConsecration.maintenanceActive(s),
                sd.intact(), relics.present(), relics.lent());
        if (block.isPresent()) {
            return Optional.of(switch (block.get()) {
                case NOT_SINGULARITY -> ShrineService.msg("vellelio.shrine.sleeping");
                case BROKEN -> {
                    // When no incomplete ring is reported, ring 8 is used for both the preview and
                    // the message.
                    int ring = ShrineService.firstIncompleteRing(h.be()).orElse(8);
                    if (sendPreview && player != null) ShrineService.sendPreview(player, h, ring);
                    yield ShrineService.ruinsMessage(level, h, ring);
                }
                case MAINTENANCE -> ShrineService.msg("vellelio.shrine.maintenance.no_prayer");
                case DONE -> ShrineService.msg("vellelio.shrine.gathered");
                case RELIC_MISSING -> ShrineService.msg("vellelio.shrine.gathering.missing",
                        ShrineService.ageName(AgeId.all().get(ShrineRules.firstMissingRelic(relics.present()).orElse(0) + 1)));
                case RELIC_LENT -> ShrineService.msg("vellelio.shrine.gathering.lent");
            });
        }
        // SKIP stops after the rule gates, so energy and chorus are not checked.
        if (rites == ShrineService.Rites.SKIP) return Optional.empty();
        long drawNeed = ShrineProof.drawNeed("gathering");
        long drawn = ShrineProof.drawn(s, h.be());
        // Energy is compared before the chorus, so a heart short on both reports only the energy
        // shortfall.
        if (drawn < drawNeed) {
            return Optional.of(ShrineService.msg("vellelio.shrine.gathering.energy",
                    ShrineProof.fmt(drawNeed), ShrineProof.fmt(drawn)));
        }
        // Only ALL requires the chorus; any other non-SKIP value checks energy alone.
        if (rites == ShrineService.Rites.ALL) {
            // The required number of prayers depends on the current online player count.
            int need = ShrineRules.gatheringChorus(s.getPlayerCount());
            if (h.be().prayers.size() < need) {
                return Optional.of(ShrineService.msg("vellelio.shrine.rite.chorus", need));
            }
        }
        return Optional.empty();
    }

    /**
     * Completes the Gathering: every enshrined relic is lent from its plinth and dropped above the heart,
     * the shrine is marked gathered, the drawn energy is spent and the gathering ceremony starts.
     */
    static void complete(ShrineService.Heart h, List<String> by) {
        ServerLevel level = h.level();
        MinecraftServer s = level.getServer();
        ShrineSavedData sd = ShrineSavedData.get(s);
        double x = h.pos().getX() + 0.5;
        // Items appear 1.2 blocks above the heart, centred on its block.
        double y = h.pos().getY() + 1.2;
        double z = h.pos().getZ() + 0.5;
        int released = 0;
        for (ShrineSavedData.Relic r : relics(level).enshrined()) {
            // A plinth that no longer holds a plinth block entity is skipped and not counted in
            // released.
            if (level.getBlockEntity(r.plinth()) instanceof OfferingPlinthBlockEntity pb) {
                ItemStack out = pb.lend();
                // Rewriting the record with lent set to true makes later relics() calls count this
                // tier as lent rather than present.
                sd.putRelic(new ShrineSavedData.Relic(r.plinth(), r.tier(), r.item(), true));
                ItemEntity e = new ItemEntity(level, x, y, z, out, 0, 0, 0);
                // Unlimited lifetime and invulnerability keep the released relic from despawning
                // or being destroyed.
                e.setUnlimitedLifetime();
                e.setInvulnerable(true);
                // 20 ticks is one second at the normal tick rate.
                e.setPickUpDelay(20);
                level.addFreshEntity(e);
                BlockPos p = r.plinth();
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, p.getX() + 0.5, p.getY() + 1.2,
                        p.getZ() + 0.5, 25, 0.3, 0.4, 0.3, 0.02);
                released++;
            }
        }
        // Marking gathered first means refusal() afterwards reports DONE whatever the relics'
        // state.
        sd.setGathered(true);
        ShrineService.spendDrawn(h.be(), "the Gathering");
        // Prayer progress, prayers and interactions are cleared so the next rite starts from
        // nothing.
        h.be().prayerProgress = 0;
        h.be().prayers.clear();
        h.be().interacted.clear();
        h.be().awakeningUntil = level.getGameTime() + 240L;
        // setChanged flags the block entity so its modified fields are saved.
        h.be().setChanged();
        VellelioCore.LOGGER.info("Shrine: the Gathering is heard (by {}): {} relic(s) released above the heart at {}",
                by, released, h.pos());
        CeremonyService.startGathering(s, GlobalPos.of(level.dimension(), h.pos()));
        ImmersionService.broadcast(s);
        h.be().invalidate();
    }
}
