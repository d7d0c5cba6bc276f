// Stand-in for Forge's ModList: the mods loaded are those that the [[mods]] entries of a
// META-INF/mods.toml on the class path declare.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModList {

    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static ModList instance;
    private final Set<String> modIds = new HashSet<>();

    private ModList() {
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    boolean inMods = false;
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                        // Only a whole line of exactly modId = "..." counts, so single-quoted ids
                        // or trailing comments that Forge's TOML parsing accepts are missed.
                        Matcher modId = MOD_ID.matcher(line.trim());
                        inMods = line.trim().startsWith("[") ? line.trim().equals("[[mods]]") : inMods;
                        if (inMods && modId.matches()) {
                            modIds.add(modId.group(1));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized ModList get() {
        if (instance == null) {
            instance = new ModList();
        }
        return instance;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
