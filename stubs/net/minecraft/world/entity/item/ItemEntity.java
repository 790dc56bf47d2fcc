// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    /**
     * The stack is dropped here; Minecraft keeps it as the entity's item.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, x, y, z);
        width = height = 0.25f;
    }
}
