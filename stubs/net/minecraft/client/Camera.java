// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.client;

import com.welravan.mixin.client.CameraAccessor;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/** The camera; it implements the mod's mixin accessor itself, as Mixin would. */
public class Camera implements CameraAccessor {
    private Entity entity;
    private Vec3 position = new Vec3(0, 0, 0);

    /** setup: follows the entity, eyes 1.62 above its feet. */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        // Fixed 1.62 eye height, partialTick unused; the real Camera interpolates position and eye
        // height.
        setPosition(new Vec3(entity.m_20185_(), entity.m_20186_() + 1.62, entity.m_20189_()));
    }

    public Entity m_90592_() { return entity; }

    public Vec3 m_90583_() { return position; }

    protected void setPosition(Vec3 position) { this.position = position; }

    @Override
    public void welravan$setPosition(Vec3 position) { setPosition(position); }
}
