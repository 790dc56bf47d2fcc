// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.item;

public final class Items {
    private Items() {}

    public static final Item f_42398_ = new Item();
}
