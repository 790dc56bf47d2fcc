// Stand-in for the host (Minecraft 1.20.1), not the real class: only the members this mod calls.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A block tag, read as the host reads data packs: data/&lt;ns&gt;/tags/blocks/&lt;path&gt;.json on the classpath. */
public final class TagKey<T> {
    private static final Map<ResourceLocation, Set<String>> LOADED = new ConcurrentHashMap<>();
    private static final Pattern VALUES = Pattern.compile("\"values\"\\s*:\\s*\\[([^\\]]*)]");
    private static final Pattern ID = Pattern.compile("\"(?:id\"\\s*:\\s*\")?(#?[a-z0-9_.:/-]+)\"");

    private final ResourceLocation location;

    private TagKey(ResourceLocation location) { this.location = location; }

    /**
     * The registry argument is ignored, unlike the host's TagKey.create, which keeps the registry
     * key in the tag key.
     */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(location);
    }

    /** Host side: whether the tag lists this id, directly or through a nested #tag. */
    public boolean contains(ResourceLocation id) {
        return LOADED.computeIfAbsent(location, TagKey::load).contains(id.toString());
    }

    private static Set<String> load(ResourceLocation tag) {
        Set<String> ids = new HashSet<>();
        // Only the first file with this path on the classpath is read, while the host merges a
        // tag's files from all data packs.
        String file = "data/" + tag.m_135827_() + "/tags/blocks/" + tag.m_135815_() + ".json";
        try (InputStream in = TagKey.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) return ids;
            Matcher values = VALUES.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!values.find()) return ids;
            Matcher m = ID.matcher(values.group(1));
            while (m.find()) {
                String id = m.group(1);
                ResourceLocation rl = ResourceLocation.m_135820_(id.replace("#", ""));
                if (id.startsWith("#")) ids.addAll(load(rl));
                else ids.add(rl.toString());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Couldn't read tag " + file, e);
        }
        return ids;
    }
}
