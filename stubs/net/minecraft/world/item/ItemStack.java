// Stand-in for Minecraft's ItemStack (the game is not served): one item, or none.
package net.minecraft.world.item;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final @Nullable Item item;

    public ItemStack(@Nullable Item item) {
        this.item = item;
    }

    public boolean isEmpty() { return item == null; }

    public Item getItem() { return item; }
}
