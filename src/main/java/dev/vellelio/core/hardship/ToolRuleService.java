package dev.vellelio.core.hardship;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.client.immersion.ClientAgeStatus;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.immersion.AgeStatus;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Enforces {@link ToolRule}: zero break speed and cancelled breaks. Sided: clients read the
 * replicated flag, the server the world's age.
 */
public final class ToolRuleService {

    /** Blocks that need the correct tool while the rule is active. */
    public static final TagKey<Block> NEEDS_TOOL_EARLY =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("vellelio", "needs_tool_early"));

    /**
     * While this tag has entries, only blocks in it can be broken while the rule is active.
     * Empty means no such restriction.
     */
    public static final TagKey<Block> DAWN_BREAKABLE =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("vellelio", "dawn_breakable"));

    private ToolRuleService() {}

    public static void register(IEventBus gameBus) {
        // LOWEST: runs after the other break-speed listeners
        gameBus.addListener(EventPriority.LOWEST, ToolRuleService::onBreakSpeed);
        // HIGH: cancels before most other break listeners run
        gameBus.addListener(EventPriority.HIGH, ToolRuleService::onBreak);
    }

    /** Server decision: whether the rule applies in this world. */
    public static boolean active(MinecraftServer s) {
        return ToolRule.active(AgeStatus.current(AgeService.state(s).snapshot()), ServerConfig.toolRuleUntil());
    }

    /** Client side reads the replicated flag, server side the world. */
    static boolean active(Player player) {
        if (player.level().isClientSide()) {
            // ClientAgeStatus is read only on the physical client. Any other client-side level
            // treats the rule as off.
            return FMLEnvironment.dist.isClient()
                    && ClientAgeStatus.toolRule();
        }
        MinecraftServer s = player.level().getServer();
        // Without a server the rule counts as off.
        return s != null && active(s);
    }

    /** Whether breaking is refused (per side, see {@link #active(Player)}). */
    public static boolean blocks(Player player, BlockState state, boolean ruleActive) {
        // An inactive rule skips the tag and tool lookups.
        if (!ruleActive) return false;
        return ToolRule.blocks(true, listed(state), state.is(NEEDS_TOOL_EARLY),
                exempt(player), player.getMainHandItem().isCorrectToolForDrops(state));
    }

    /**
     * A block is listed while the dawn list is empty or explicitly names it.
     */
    public static boolean listed(BlockState state) {
        return state.is(DAWN_BREAKABLE) || !dawnListActive();
    }

    /**
     * A tag missing from the registry also counts as inactive.
     */
    public static boolean dawnListActive() {
        // An empty tag counts as inactive, hence a size query instead of Optional.isPresent.
        return BuiltInRegistries.BLOCK.getTag(DAWN_BREAKABLE).map(set -> set.size() > 0).orElse(false);
    }

    private static boolean exempt(Player player) {
        return player.isCreative() || player.isSpectator() || player instanceof FakePlayer;
    }

    /**
     * Speed 0 only stops mining progress, so onBreak cancels the break itself as well.
     */
    static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        if (blocks(player, event.getState(), active(player))) event.setNewSpeed(0);
    }

    /** Refuses the break itself as well, on the server. */
    static void onBreak(BlockEvent.BreakEvent event) {
        // Client levels are skipped, and a break already cancelled by another listener stays
        // cancelled without a second log line.
        if (event.getLevel().isClientSide() || event.isCanceled()) return;
        Player player = event.getPlayer();
        if (blocks(player, event.getState(), active(player))) {
            event.setCanceled(true);
            VellelioCore.LOGGER.debug("Break of {} by {} refused (hardship.toolRuleUntilAge)",
                    event.getState().getBlock(), player.getGameProfile().getName());
        }
    }
}
