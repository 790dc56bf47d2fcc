// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T> {
    private final String name;

    protected Property(String name) { this.name = name; }

    public String name() { return name; }
}
