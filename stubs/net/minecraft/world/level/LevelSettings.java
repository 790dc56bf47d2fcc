// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public class LevelSettings {
    /**
     * Every argument is dropped here; Minecraft keeps them as the new world's settings.
     */
    public LevelSettings(String levelName, GameType gameType, boolean hardcore, Difficulty difficulty, boolean allowCommands,
            GameRules gameRules, WorldDataConfiguration dataConfiguration) {}
}
