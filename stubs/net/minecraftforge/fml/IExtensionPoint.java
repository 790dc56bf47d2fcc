// Stand-in for the host (Forge 1.20.1), not the real class: only the members this mod calls.
package net.minecraftforge.fml;

public interface IExtensionPoint<T extends Record> {}
