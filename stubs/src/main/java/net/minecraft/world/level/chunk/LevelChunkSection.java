// Stand-in for Minecraft's LevelChunkSection: 16 by 16 by 16 block states.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {

    private final BlockState[] states = new BlockState[4096];

    public LevelChunkSection() {
        Arrays.fill(states, Blocks.f_50016_.m_49966_());
    }

    public boolean m_188008_() {
        return Arrays.stream(states).allMatch(BlockState::m_60795_);
    }

    public BlockState m_62982_(int x, int y, int z) {
        return states[(y << 8) | (z << 4) | x];
    }

    /**
     * The lock flag is ignored; the game returns the previous state.
     */
    public void m_62991_(int x, int y, int z, BlockState state, boolean locked) {
        states[(y << 8) | (z << 4) | x] = state;
    }
}
