// Stand-in for Minecraft's StructureManager: handed to feature generation, holds nothing here.
package net.minecraft.world.level;

public class StructureManager {
}
