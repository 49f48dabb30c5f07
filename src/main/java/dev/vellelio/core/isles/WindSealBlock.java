package dev.vellelio.core.isles;

import com.mojang.serialization.MapCodec;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Wind-Seal orb puzzle. Each orb faces one horizontal direction; an orb lights
 * only if it faces the {@link #FIRST first} orb's direction turned one
 * clockwise step per orb already lit. Lighting four removes the nearby
 * Wind-Seal lids.
 */
public final class WindSealBlock extends HorizontalDirectionalBlock
{
    public static final MapCodec<WindSealBlock> CODEC = simpleCodec(WindSealBlock::new);
    /** Whether this orb is lit. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /** Marks the orb whose facing is the alignment's reference direction. */
    public static final BooleanProperty FIRST = BooleanProperty.create("first");

    /** Horizontal scan reach for orbs around a pressed one. */
    public static final int SEAL_REACH = 6;
    /** Scan reach for lids around the orb that solves the puzzle. */
    public static final int LID_REACH = 8;

    public WindSealBlock(BlockBehaviour.Properties props)
    {
        super(props);
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(LIT, false)
            .setValue(FIRST, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec()
    {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.add(FACING, LIT, FIRST);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx)
    {
        // The orb faces back toward the player who places it.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit)
    {
        // Only the server runs the puzzle; the client just reports success so the hand swings.
        if (level instanceof ServerLevel sl)
        {
            press(sl, pos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    /** What pressing an orb did. */
    public enum Outcome
    {
        /** The required Age is not unlocked yet. */
        ASLEEP,
        /** Aligned so far — more to light. */
        AWAKE,
        /** Out of alignment; every orb in reach goes dark. */
        WRONG,
        /** The fourth orb lit: the lids are removed. */
        SOLVED,
        /** Not an orb, or already lit. */
        NOTHING
    }

    /**
     * Press one orb: light it if it faces the expected direction, otherwise
     * reset every orb in reach.
     */
    public static Outcome press(ServerLevel level, BlockPos pos)
    {
        BlockState state = level.getBlockState(pos);
        // A lit orb can never be pressed again to raise the count.
        if (!(state.getBlock() instanceof WindSealBlock) || state.getValue(LIT))
        {
            return Outcome.NOTHING;
        }
        // Orbs stay asleep until Age 4 is unlocked.
        if (!AgeState.get(level.getServer()).snapshot().isUnlocked(AgeId.AGE_4))
        {
            // A sleeping orb's state is left untouched.
            level.playSound(null, pos, SoundEvents.STONE_HIT, SoundSource.BLOCKS, 0.6F, 0.6F);
            return Outcome.ASLEEP;
        }

        // Includes the pressed orb, which is unlit here, so lit counts only other orbs.
        List<BlockPos> seals = seals(level, pos);
        // If several FIRST orbs are in reach, the last one scanned wins.
        BlockPos first = null;
        int lit = 0;
        for (BlockPos p : seals)
        {
            BlockState s = level.getBlockState(p);
            if (s.getValue(FIRST))
            {
                first = p;
            }
            if (s.getValue(LIT))
            {
                lit++;
            }
        }

        // The pressed orb must face the first orb's direction turned one
        // clockwise step per orb already lit.
        Direction want = null;
        // With no FIRST orb in reach, want stays null and every press is WRONG.
        if (first != null)
        {
            want = level.getBlockState(first).getValue(FACING);
            // Example: the first orb faces NORTH and two orbs are lit, so want is
            // NORTH→EAST→SOUTH.
            for (int i = 0; i < lit; i++)
            {
                want = want.getClockWise();
            }
        }
        if (want == null || state.getValue(FACING) != want)
        {
            // Out of alignment: every orb goes dark.
            for (BlockPos p : seals)
            {
                // The reset clears only LIT; FIRST markers and facings stay.
                level.setBlock(p, level.getBlockState(p).setValue(LIT, false), Block.UPDATE_ALL);
            }
            level.playSound(null, pos, SoundEvents.BREEZE_DEFLECT, SoundSource.BLOCKS, 1.0F, 0.6F);
            return Outcome.WRONG;
        }

        level.setBlock(pos, state.setValue(LIT, true), Block.UPDATE_ALL);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
            1.2F, 0.7F + 0.2F * lit); // the chime climbs with every seal
        // Counts every lit orb in reach, so orbs from a neighbouring puzzle count too. Using >=
        // means extra lit orbs still solve. Solved orbs stay lit.
        if (lit + 1 >= 4)
        {
            // Solved: clear every lid within reach.
            for (BlockPos p : BlockPos.betweenClosed(pos.offset(-LID_REACH, -LID_REACH, -LID_REACH),
                pos.offset(LID_REACH, LID_REACH, LID_REACH)))
            {
                if (level.getBlockState(p).is(IsleRegistry.WIND_SEAL_LID.get()))
                {
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
            level.playSound(null, pos, SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.BLOCKS, 1.5F, 0.8F);
            return Outcome.SOLVED;
        }
        return Outcome.AWAKE;
    }

    /** Every orb within reach of {@code pos}, including the one at {@code pos}. */
    static List<BlockPos> seals(ServerLevel level, BlockPos pos)
    {
        List<BlockPos> out = new ArrayList<>();
        // Scans 13×5×13 = 845 positions, only two blocks up or down.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-SEAL_REACH, -2, -SEAL_REACH),
            pos.offset(SEAL_REACH, 2, SEAL_REACH)))
        {
            if (level.getBlockState(p).getBlock() instanceof WindSealBlock)
            {
                // betweenClosed reuses one mutable position, so each hit must be copied before it
                // is kept.
                out.add(p.immutable());
            }
        }
        return out;
    }
}
