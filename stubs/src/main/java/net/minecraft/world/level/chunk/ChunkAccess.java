// Stand-in for Minecraft's ChunkAccess: a chunk's sections from its lowest Y up, and the positions
// of its block entities. Positions are read within the chunk, X and Z taken modulo 16.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess {

    /**
     * Positions only; the game's chunk maps each position to a block entity object.
     */
    public final Set<BlockPos> blockEntities = new HashSet<>();
    private final ChunkPos pos;
    private final int minY;
    private final LevelChunkSection[] sections;

    public ChunkAccess(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.sections = new LevelChunkSection[height / 16];
        Arrays.setAll(sections, i -> new LevelChunkSection());
    }

    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    public ChunkPos m_7697_() {
        return pos;
    }

    public int m_151568_(int sectionIndex) {
        return (minY >> 4) + sectionIndex;
    }

    public int m_141937_() {
        return minY;
    }

    public int m_151558_() {
        return minY + sections.length * 16;
    }

    public BlockState m_8055_(BlockPos pos) {
        if (pos.y() < minY || pos.y() >= m_151558_()) {
            return Blocks.f_50016_.m_49966_();
        }
        return sections[(pos.y() - minY) >> 4].m_62982_(pos.x() & 15, pos.y() & 15, pos.z() & 15);
    }

    /**
     * The game's version also takes a moving flag and returns the old state.
     */
    public void setBlockState(BlockPos pos, BlockState state) {
        sections[(pos.y() - minY) >> 4].m_62991_(pos.x() & 15, pos.y() & 15, pos.z() & 15, state, false);
        if (state.m_155947_()) {
            blockEntities.add(pos);
        }
    }

    public void m_8114_(BlockPos pos) {
        blockEntities.remove(pos);
    }
}
