// Stand-in for Minecraft's VoxelShape: a block's shape, compared by identity.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
