// Stand-in for Minecraft's ResourceKey: the key of an entry, such as a dimension, by its location.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation m_135782_) {
}
