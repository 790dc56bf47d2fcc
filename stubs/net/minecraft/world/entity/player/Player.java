// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A player; it joins the level it is created in. */
public abstract class Player extends Entity {
    private final Abilities abilities = new Abilities();

    protected Player(Level level, double x, double y, double z) {
        super(level, x, y, z);
        // Minecraft adds a player to a level separately, not in the constructor.
        level.m_6907_().add(this);
    }

    public Abilities m_150110_() { return abilities; }
}
