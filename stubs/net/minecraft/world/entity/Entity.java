// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Position, state flags and step height of an entity; no physics (the host moves it). */
public abstract class Entity {
    public int f_19797_;
    /** Host side: the entities riding this one. */
    public final List<Entity> passengers = new ArrayList<>();
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot, maxUpStep = 0.6f;
    /**
     * Only onGround has a setter in this stub, so shiftKeyDown, passenger and inWater always read
     * false, unlike the host, where they follow the entity's state.
     */
    private boolean onGround, shiftKeyDown, passenger, inWater;
    protected float width = 0.6f, height = 1.8f;

    protected Entity(Level level, double x, double y, double z) {
        this.level = level;
        m_6034_(x, y, z);
    }

    public boolean m_20160_() { return !passengers.isEmpty(); }

    public boolean m_146862_(Predicate<Entity> predicate) { return passengers.stream().anyMatch(predicate); }

    public Level m_9236_() { return level; }

    public double m_20280_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean m_5833_() { return false; }

    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_6144_() { return shiftKeyDown; }
    public boolean m_20159_() { return passenger; }
    public boolean m_20069_() { return inWater; }
    public float m_274421_() { return maxUpStep; }
    public void m_274367_(float height) { maxUpStep = height; }
    public float m_146908_() { return yRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    public void m_146926_(float pitch) { xRot = pitch; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }

    /**
     * Only the coordinates change, while the host's setPos also moves the bounding box.
     */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float m_20205_() { return width; }
    public UUID m_20148_() { return uuid; }

    public AABB m_20191_() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }

    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
}
