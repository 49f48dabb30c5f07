package dev.vellelio.core.origin;

import dev.vellelio.core.boss.ArenaAltars;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/**
 * One of the four altars of the grand arena (the {@code arena_altar} cell of
 * the plan). Right-click with an empty hand to start its channel; the shared
 * channel logic lives in {@link ArenaAltars}.
 */
public class ArenaAltarBlock extends Block {
	/** Whether the altar is active; an active altar ignores further use. */
	public static final BooleanProperty ACTIVE = BlockStateProperties.LIT;

	public ArenaAltarBlock(BlockBehaviour.Properties props) {
		super(props);
		// Altars are placed inactive; ACTIVE reuses the vanilla lit property.
		registerDefaultState(this.stateDefinition.any().setValue(ACTIVE, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(ACTIVE);
	}

	@Override
	public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
		// Pick-block yields the origin altar item, not an item of this block.
		return new ItemStack(OriginRegistry.ORIGIN_ALTAR_ITEM.get());
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Only an empty main hand on an inactive altar starts a channel; anything else passes to
		// other handling.
		if (!player.getMainHandItem().isEmpty() || state.getValue(ACTIVE)) {
			return InteractionResult.PASS;
		}
		// On the client this falls through to SUCCESS so the hand swings; on the server the answer
		// from startChannel decides whether a channel starts.
		if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
			return ArenaAltars.startChannel(server, pos, sp) ? InteractionResult.SUCCESS : InteractionResult.PASS;
		}
		return InteractionResult.SUCCESS;
	}
}
