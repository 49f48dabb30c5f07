package dev.vellelio.core.hardship;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.progressivestages.CraftLocks;
import dev.vellelio.core.compat.tfc.TfcPiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Crafting straight on a TFC ground pile: a sneak right-click with an empty main
 * hand matches the pile's first four stacks, laid out as a 2x2 grid, against the
 * crafting recipes. The server crafts only recipes the player is allowed
 * ({@link CraftLocks}); the client claims the click when any recipe matches.
 */
public final class GroundCraft {

    /**
     * Read once at class load. A null ModList counts as TFC being absent.
     */
    private static final boolean TFC = ModList.get() != null && ModList.get().isLoaded("tfc");

    private GroundCraft() {}

    /** Registers the right-click handler, only when TFC is loaded. */
    static void register(IEventBus gameBus) {
        if (TFC) {
            // HIGH priority, so a claimed click is canceled before NORMAL-priority listeners see
            // it.
            gameBus.addListener(EventPriority.HIGH, GroundCraft::onRightClick);
        }
    }

    /** A matched recipe: the recipe, the pile slot order used, and the placed grid. */
    public record Match(RecipeHolder<CraftingRecipe> recipe, int[] order, CraftingInput.Positioned placed) {

        /** The recipe's result item, for a preview. */
        public ItemStack preview(Level level) {
            return recipe.value().getResultItem(level.registryAccess());
        }
    }

    /** True if none of the pile's first four stacks holds an item. */
    public static boolean isEmpty(IItemHandler pile) {
        // min() covers piles with fewer than four slots.
        for (int i = 0; i < Math.min(GridLock.PILE_SLOTS, pile.getSlots()); i++) {
            if (!pile.getStackInSlot(i).isEmpty()) return false;
        }
        return true;
    }

    /**
     * The first slot order ({@link GridLock#orders}) whose 2x2 layout matches an
     * allowed crafting recipe, if any. Per layout the primary match is tried first,
     * then every other matching recipe.
     */
    public static Optional<Match> find(Level level, IItemHandler pile, int facing,
            Predicate<RecipeHolder<CraftingRecipe>> allowed) {
        if (isEmpty(pile)) return Optional.empty();
        RecipeManager recipes = level.getRecipeManager();
        List<CraftingInput> tried = new ArrayList<>();
        for (int[] order : GridLock.orders(facing)) {
            List<ItemStack> cells = new ArrayList<>(GridLock.PILE_SLOTS);
            for (int slot : order) {
                // Slots beyond the pile's size become empty cells. Copies keep recipe matching
                // from touching the pile's stacks.
                cells.add(slot < pile.getSlots() ? pile.getStackInSlot(slot).copy() : ItemStack.EMPTY);
            }
            // ofPositioned trims empty rows and columns and records the offset. Items only in
            // cells 1 and 3 give a 1x2 input with left=1, top=0.
            CraftingInput.Positioned placed = CraftingInput.ofPositioned(2, 2, cells);
            CraftingInput input = placed.input();
            // Different orders can trim to the same input: evaluate it once.
            if (tried.stream().anyMatch(t -> same(t, input))) continue;
            tried.add(input);
            Optional<RecipeHolder<CraftingRecipe>> primary = recipes.getRecipeFor(RecipeType.CRAFTING, input, level);
            if (primary.isEmpty()) continue;
            // If the player may not use the primary match, the other matching recipes are tried in
            // turn.
            if (allowed.test(primary.get())) return Optional.of(new Match(primary.get(), order, placed));
            for (RecipeHolder<CraftingRecipe> stacked : recipes.getRecipesFor(RecipeType.CRAFTING, input, level)) {
                if (allowed.test(stacked)) return Optional.of(new Match(stacked, order, placed));
            }
        }
        return Optional.empty();
    }

    private static boolean same(CraftingInput a, CraftingInput b) {
        if (a.width() != b.width() || a.height() != b.height()) return false;
        for (int i = 0; i < a.size(); i++) {
            ItemStack x = a.getItem(i);
            ItemStack y = b.getItem(i);
            // Counts are ignored; only item and components decide whether two inputs are the same.
            if (x.isEmpty() != y.isEmpty() || !ItemStack.isSameItemSameComponents(x, y)) return false;
        }
        return true;
    }

    /** The allow-predicate of the server's find: the recipe gate, with the pile as the grid. */
    public static Predicate<RecipeHolder<CraftingRecipe>> allowedFor(ServerPlayer player, IItemHandler pile) {
        List<ItemStack> parts = parts(pile);
        // The parts are copied once, when the predicate is built, and shared by every recipe it
        // tests.
        return r -> CraftLocks.allowed(player, r,
                r.value().getResultItem(player.registryAccess()), parts);
    }

    /** Copies of the pile's non-empty stacks among its first four slots. */
    private static List<ItemStack> parts(IItemHandler pile) {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < Math.min(GridLock.PILE_SLOTS, pile.getSlots()); i++) {
            ItemStack s = pile.getStackInSlot(i);
            if (!s.isEmpty()) out.add(s.copy());
        }
        return out;
    }

    /**
     * Consumes the pile by the matched recipe and gives the result to the crafter.
     * Returns the crafted item, or {@link ItemStack#EMPTY} when the recipe yields
     * nothing usable (the pile then stays untouched).
     */
    public static ItemStack craft(ServerPlayer player, ServerLevel level, IItemHandlerModifiable pile, Match match) {
        CraftingInput input = match.placed().input();
        CraftingRecipe recipe = match.recipe().value();
        // Recipes may read the crafting player; the finally always clears it again.
        CommonHooks.setCraftingPlayer(player);
        ItemStack result;
        NonNullList<ItemStack> rest;
        try {
            result = recipe.assemble(input, level.registryAccess());
            rest = recipe.getRemainingItems(input);
        } finally {
            CommonHooks.setCraftingPlayer(null);
        }
        // Checked before any slot is cleared, so a rejected result leaves the pile untouched.
        if (result.isEmpty() || !result.isItemEnabled(level.enabledFeatures())) return ItemStack.EMPTY;

        // Taken before the clearing below, which would otherwise leave this list empty.
        List<ItemStack> used = parts(pile); // for the crafting events
        // Clear the consumed slots first, so single remainders can go back into
        // their source slot below.
        for (int i = 0; i < Math.min(GridLock.PILE_SLOTS, pile.getSlots()); i++) pile.setStackInSlot(i, ItemStack.EMPTY);
        int left = match.placed().left();
        int top = match.placed().top();
        for (int row = 0; row < input.height(); row++) {
            for (int col = 0; col < input.width(); col++) {
                ItemStack remainder = rest.get(col + row * input.width());
                if (remainder.isEmpty()) continue;
                // Maps a trimmed-input cell back to a pile slot. In a 1x2 input with left=1,
                // top=0, row 1 col 0 is grid cell 1 + 1*2 = 3, which is pile slot order[3].
                int slot = match.order()[col + left + (row + top) * 2];
                // Stacked remainders, or a slot the pile lacks, go to the player instead.
                if (remainder.getCount() == 1 && slot < pile.getSlots()) {
                    // A single remainder goes back into the pile slot it came from.
                    pile.setStackInSlot(slot, remainder);
                } else {
                    ItemHandlerHelper.giveItemToPlayer(player, remainder);
                }
            }
        }
        // The player receives a copy below, while the original stack is returned to the caller.
        result.onCraftedBy(level, player, result.getCount());
        EventHooks.firePlayerCraftingEvent(
                player, result, new SimpleContainer(used.toArray(ItemStack[]::new)));
        player.triggerRecipeCrafted(match.recipe(), used);
        // Special recipes are not unlocked in the recipe book.
        if (!recipe.isSpecial()) player.awardRecipes(List.of(match.recipe()));
        ItemHandlerHelper.giveItemToPlayer(player, result.copy());
        VellelioCore.LOGGER.debug("Ground craft {} by {}", match.recipe().id(),
                player.getGameProfile().getName());
        return result;
    }

    /** Little puffs of the consumed items plus a pickup sound. */
    static void effects(ServerLevel level, BlockPos pos, List<ItemStack> parts) {
        // Slightly above the block's bottom centre, where the pile's items sit.
        Vec3 c = Vec3.atBottomCenterOf(pos).add(0, 0.1, 0);
        for (ItemStack s : parts) {
            if (s.isEmpty()) continue;
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, s),
                    c.x, c.y, c.z, 2, 0.2, 0.05, 0.2, 0.05);
        }
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.5F, 0.8F);
    }

    static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // Only main-hand clicks count, and a click another listener already canceled is left
        // alone.
        if (event.getHand() != InteractionHand.MAIN_HAND || event.isCanceled()) return;
        if (!player.isShiftKeyDown() || !player.getMainHandItem().isEmpty()) return;
        if (player.isSpectator() || player instanceof FakePlayer) return;
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        IItemHandlerModifiable pile = TfcPiles.pile(level, pos);
        if (pile == null) return;
        // Horizontal facing as 0..3, the input GridLock.viewOrder expects.
        int facing = player.getDirection().get2DDataValue();

        if (player instanceof ServerPlayer sp && level instanceof ServerLevel server) {
            Optional<Match> match = find(level, pile, facing, allowedFor(sp, pile));
            if (match.isEmpty()) return; // nothing matched: leave the click alone
            // Captured before craft() clears the pile, for the particles.
            List<ItemStack> parts = parts(pile);
            // If the craft yields nothing, nothing was consumed and the click is not claimed.
            if (craft(sp, server, pile, match.get()).isEmpty()) return;
            TfcPiles.update(level, pos);
            effects(server, pos, parts);
            claim(event);
        } else if (level.isClientSide()
                && find(level, pile, facing, r -> true).isPresent()) {
            // Client: claim the click whenever any recipe matches.
            claim(event);
        }
    }

    private static void claim(PlayerInteractEvent.RightClickBlock event) {
        event.setCanceled(true);
        // SUCCESS makes the canceled click count as handled.
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
