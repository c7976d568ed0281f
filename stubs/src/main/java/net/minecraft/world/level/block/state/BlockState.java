// Stand-in for Minecraft's BlockState: the one state of a block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block m_60734_) {

    public boolean m_60795_() {
        return m_60734_ == Blocks.f_50016_;
    }

    public boolean m_155947_() {
        return m_60734_.hasBlockEntity;
    }

    public boolean m_60713_(Block block) {
        return m_60734_ == block;
    }

    /**
     * Ignores both arguments; in the game, state and position can matter.
     */
    public VoxelShape m_60812_(EmptyBlockGetter level, BlockPos pos) {
        return m_60734_.shape;
    }
}
