// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> f_46140_ = new Key<>();
    public static final Key<BooleanValue> f_46150_ = new Key<>();

    private final Map<Key<?>, Object> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T m_46170_(Key<T> key) {
        // Every rule starts true here; Minecraft gives each rule its own default.
        return (T) rules.computeIfAbsent(key, k -> new BooleanValue());
    }

    public static final class Key<T> {}

    public static class BooleanValue {
        private boolean value = true;

        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
    }
}
