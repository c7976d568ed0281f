// Stand-in for Minecraft's EmptyBlockGetter: a world with nothing in it, to ask a shape against.
package net.minecraft.world.level;

public enum EmptyBlockGetter {
    INSTANCE
}
