// Stand-in for Minecraft's Item (the game is not served).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

public class Item {
    public Item(Properties properties) {}

    /** Nothing the stand-in host does reads an item's properties. */
    public static class Properties {
        public Properties setId(ResourceKey<Item> id) { return this; }
    }
}
