// Stand-in for Minecraft's WorldGenLevel: the level that a chunk is generated in.
package net.minecraft.world.level;

public record WorldGenLevel(Level m_6018_) {
}
