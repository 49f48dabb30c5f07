package dev.vellelio.core.ceremony;

import com.mojang.serialization.Codec;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.immersion.AgeStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The missed ceremony: each player remembers the last age they saw. At
 * login it is compared with the current age; if the world has moved on, the
 * ceremony echo is played after a delay of 100 ticks, together with a chat
 * note naming the missed ages.
 */
public final class CeremonyEcho {
    private CeremonyEcho() {}

    public static final int DELAY_TICKS = 100;

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "vellelio");

    /** Last seen age, persisted and kept across death. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<String>> SEEN_AGE =
            ATTACHMENTS.register("seen_age", () -> AttachmentType
                    .builder(() -> "")
                    .serialize(Codec.STRING)
                    .copyOnDeath()
                    .build());

    private record Pending(UUID player, long due) {}

    /**
     * Held in memory only: pending echoes are lost on restart. SEEN_AGE is unchanged then, so the
     * next login schedules them again.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    public static void register(IEventBus modBus, IEventBus gameBus) {
        ATTACHMENTS.register(modBus);
        gameBus.addListener(EventPriority.LOW, CeremonyEcho::onLogin);
    }

    private static AgeId current(MinecraftServer s) {
        return AgeStatus.current(AgeService.state(s).snapshot());
    }

    /** Sets "has seen everything up to [age]" for online players — never moves backwards. */
    static void markSeen(MinecraftServer s, AgeId age) {
        // No player list means nobody to mark.
        if (s.getPlayerList() == null) return;
        for (ServerPlayer p : s.getPlayerList().getPlayers()) {
            Optional<AgeId> seen = AgeId.byId(p.getData(SEEN_AGE));
            // Only raises the stored age, or fills it when it cannot be read.
            if (seen.isEmpty() || seen.get().ordinal() < age.ordinal()) {
                p.setData(SEEN_AGE, age.id());
            }
        }
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) login(p);
    }

    /** On first login records the current age; returning players behind the world get an echo scheduled. */
    public static boolean login(ServerPlayer p) {
        Optional<AgeId> seen = AgeId.byId(p.getData(SEEN_AGE));
        AgeId now = current(p.server);
        // A first login records the current age and plays no echo.
        if (seen.isEmpty()) {
            p.setData(SEEN_AGE, now.id());
            return false;
        }
        if (now.ordinal() < seen.get().ordinal()) {
            // The world is behind the recorded age (rolled back) — follow it.
            p.setData(SEEN_AGE, now.id());
        }
        // Checks the age read before any rollback correction. After a rollback now is still below
        // it, so this returns.
        if (now.ordinal() <= seen.get().ordinal()) return false;
        // One pending echo per player: logging in again restarts the delay.
        PENDING.removeIf(x -> x.player.equals(p.getUUID()));
        // Login at tick 1000 makes the echo due at tick 1100.
        PENDING.add(new Pending(p.getUUID(), p.server.getTickCount() + DELAY_TICKS));
        return true;
    }

    /** Plays the scheduled echoes whose delay has passed. */
    static void tick(MinecraftServer s) {
        if (PENDING.isEmpty()) return;
        long now = s.getTickCount();
        List<Pending> due = new ArrayList<>();
        // Due entries are removed before any is played.
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending x = it.next();
            if (x.due > now) continue;
            it.remove();
            due.add(x);
        }
        for (Pending x : due) {
            ServerPlayer p = s.getPlayerList().getPlayer(x.player);
            // A player offline when the echo is due loses it until the next login, which
            // reschedules it.
            if (p != null) play(p);
        }
    }

    /** Sends the echo and the missed-ages note if the player is behind, then marks the current age as seen. */
    public static boolean play(ServerPlayer p) {
        AgeId now = current(p.server);
        // Re-checked at play time because the age may change during the delay. A stored age that
        // cannot be read counts as DAWN.
        AgeId seen = AgeId.byId(p.getData(SEEN_AGE)).orElse(AgeId.DAWN);
        if (now.ordinal() <= seen.ordinal()) return false;
        PacketDistributor.sendToPlayer(p, CeremonyService.echoPayload(p, now));
        p.sendSystemMessage(Component.translatable("vellelio.ceremony.missed", missedNames(seen, now))
                .withStyle(ChatFormatting.GOLD));
        p.setData(SEEN_AGE, now.id());
        VellelioCore.LOGGER.info("Ceremony echo of {} for {} (last seen {})",
                now.id(), p.getGameProfile().getName(), seen.id());
        return true;
    }

    /** The missed ages in progression order, comma-separated. */
    static Component missedNames(AgeId seen, AgeId now) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (AgeId a : AgeId.all()) {
            // Excludes the seen age and includes the current one: seen ordinal 1 and now 3 list
            // ages 2 and 3.
            if (a.ordinal() <= seen.ordinal() || a.ordinal() > now.ordinal()) continue;
            if (!first) out.append(", ");
            out.append(Component.translatable("vellelio.age." + a.id() + ".name"));
            first = false;
        }
        return out;
    }

    /** Number of scheduled echoes. */
    public static int pendingCount() { return PENDING.size(); }

    /** Clears the scheduled echoes — the persisted seen ages stay intact. */
    static void clear() { PENDING.clear(); }
}
