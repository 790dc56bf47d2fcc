// Stand-in for the host (Forge 1.20.1), not the real class: only the members this mod calls.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final PoseStack poseStack;
    private final float partialTick;

    protected RenderPlayerEvent(Player player, PoseStack poseStack, float partialTick) {
        this.player = player;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
    }

    public Player getEntity() { return player; }

    public PoseStack getPoseStack() { return poseStack; }

    public float getPartialTick() { return partialTick; }

    /**
     * This event cannot be canceled here; in Forge, canceling Pre skips drawing the player.
     */
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, PoseStack poseStack, float partialTick) { super(player, poseStack, partialTick); }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(Player player, PoseStack poseStack, float partialTick) { super(player, poseStack, partialTick); }
    }
}
