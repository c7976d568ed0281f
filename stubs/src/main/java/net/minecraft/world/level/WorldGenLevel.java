// Stand-in for Minecraft's WorldGenLevel: the level that a chunk is generated in, with the chunks
// around it that generation may read. A position in no chunk of the region reads as air.
package net.minecraft.world.level;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public record WorldGenLevel(Level m_6018_, Map<ChunkPos, ChunkAccess> chunks) {

    public BlockState m_8055_(BlockPos pos) {
        ChunkAccess chunk = chunks.get(new ChunkPos(pos.x() >> 4, pos.z() >> 4));
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(pos);
    }
}
