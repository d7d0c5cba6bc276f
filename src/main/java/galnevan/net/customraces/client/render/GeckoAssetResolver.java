/*
 * Turns a race's were model, animation and texture paths into ResourceLocations and finds the
 * matching files under config/custom_races. modelLocation and animationLocation first resolve a
 * disk file, then build the location from that file's real path when it lies under the config
 * folder. Each such location is recorded against its file in a shared concurrent map, which
 * indexedSourceFile reads back. Entries are only added or replaced, never removed here.
 */
package galnevan.net.customraces.client.render;

import galnevan.net.customraces.CustomRaces;
import galnevan.net.customraces.data.RaceData;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Finds a race's were model and animation files under config/custom_races/ and gives them
 * locations, remembering which file each location was made from.
 */
public class GeckoAssetResolver {

    public static final ResourceLocation DEFAULT_MODEL_LOCATION = new ResourceLocation(CustomRaces.MODID, "geo/were.geo.json");
    public static final ResourceLocation DEFAULT_TEXTURE_LOCATION = new ResourceLocation(CustomRaces.MODID, "textures/entity/were.png");
    public static final ResourceLocation DEFAULT_ANIMATION_LOCATION = new ResourceLocation(CustomRaces.MODID, "animations/were.animation.json");

    /**
     * Relative to the working directory; the trailing slash matters because resolve joins dir and
     * the relative path by plain concatenation.
     */
    private static final String MODELS_DIR = "config/custom_races/models/";
    private static final String ANIMATIONS_DIR = "config/custom_races/animations/";
    private static final Map<ResourceLocation, File> SOURCE_FILES = new ConcurrentHashMap<>();

    /**
     * Accepts a race's path ("were/wolf.geo.json", "were/wolf"), a location's path
     * ("geo/were/wolf.geo.json") or a location string ("customraces:geo/were/wolf.geo.json").
     */
    public static File resolveModelDiskFile(String path) {
        // Example: "customraces:geo/were/wolf.geo.json" loses the namespace and "geo/", leaving
        // "were/wolf.geo.json", which is tried as config/custom_races/models/were/wolf.geo.json.
        return resolve(path, MODELS_DIR, ".geo.json", "geo/");
    }

    /**
     * As resolveModelDiskFile, under the animations folder; a model's name gives its animation file.
     */
    public static File resolveAnimationDiskFile(String path) {
        // Stripping ".geo.json" first turns "were/wolf.geo.json" into "were/wolf", which resolve
        // then tries with ".animation.json". "geo/" is accepted as a prefix so that a model
        // location string also finds its animation.
        return resolve(path != null ? path.replace(".geo.json", "") : null, ANIMATIONS_DIR, ".animation.json", "animations/", "geo/");
    }

    /**
     * The first file that exists of: the path as given, then under dir without the namespace and a
     * leading folder prefix, as it is and with the extension.
     */
    private static File resolve(String path, String dir, String extension, String... prefixes) {
        if (path == null || path.isBlank()) return null;
        String clean = path.trim();
        // A path that already names an existing file wins before any prefix stripping.
        if (new File(clean).isFile()) return new File(clean);
        // With no colon, indexOf gives -1 and substring(0) keeps the whole path; otherwise
        // everything up to and including the first colon is dropped.
        String relative = clean.substring(clean.indexOf(':') + 1);
        for (String prefix : prefixes) {
            // Only the first matching prefix is removed, and only once.
            if (relative.startsWith(prefix)) {
                relative = relative.substring(prefix.length());
                break;
            }
        }
        // The bare name is tried before the extended one. "were/wolf.geo.json" therefore matches
        // without a doubled extension, while "were/wolf" falls through to "were/wolf.geo.json".
        for (File candidate : new File[] {new File(dir + relative), new File(dir + relative + extension)}) {
            if (candidate.isFile()) return candidate;
        }
        return null;
    }

    public static ResourceLocation modelLocation(RaceData race) {
        // The resolved disk file is passed along so that location can rebuild the path from the
        // real file name and index it.
        return race == null ? null : location(race.wereModelPath, "geo/", MODELS_DIR, resolveModelDiskFile(race.wereModelPath));
    }

    /**
     * From wereAnimationPath, or when that is unset from the model's name, so that each race keeps
     * its own animation location.
     */
    public static ResourceLocation animationLocation(RaceData race) {
        if (race == null) return null;
        // Fallback example: "were/wolf.geo.json" gives "were/wolf.animation.json". The result is
        // null when neither path is set.
        String path = race.wereAnimationPath != null && !race.wereAnimationPath.isBlank() ? race.wereAnimationPath
                : race.wereModelPath != null ? race.wereModelPath.replace(".geo.json", ".animation.json") : null;
        return location(path, "animations/", ANIMATIONS_DIR, resolveAnimationDiskFile(path));
    }

    /**
     * Never null: the renderer is shared by all players, so a race without a texture gets the
     * default one.
     */
    public static ResourceLocation textureLocation(RaceData race) {
        // A path that yields no location falls back to the default texture, the same as an unset
        // one.
        ResourceLocation texture = race != null && race.wereTexturePath != null ? ResourceLocation.m_135820_(race.wereTexturePath.trim()) : null;
        return texture != null ? texture : DEFAULT_TEXTURE_LOCATION;
    }

    public static File indexedSourceFile(ResourceLocation location) {
        return SOURCE_FILES.get(location);
    }

    /**
     * Null for no path, a blank one or "none"; "namespace:path" is taken as it is; else
     * customraces:folder + the path under dir, lower case.
     */
    private static ResourceLocation location(String path, String folder, String dir, File source) {
        // "none" is matched in any case and after trimming, so " NONE " also disables the asset.
        if (path == null || path.isBlank() || "none".equalsIgnoreCase(path.trim())) return null;
        String clean = path.trim();
        // A namespaced path is parsed exactly as given: it is not lower-cased and not recorded in
        // SOURCE_FILES.
        if (clean.contains(":")) return ResourceLocation.m_135820_(clean);
        // Example: "were/wolf" resolved to config/custom_races/models/were/wolf.geo.json becomes
        // "were/wolf.geo.json", giving customraces:geo/were/wolf.geo.json.
        if (source != null && source.getPath().startsWith(dir)) {
            clean = source.getPath().substring(dir.length());
        }
        // Locale.ROOT keeps the lower-casing independent of the default locale.
        ResourceLocation location = ResourceLocation.m_135820_(CustomRaces.MODID + ":" + folder + clean.toLowerCase(Locale.ROOT));
        // Only a built location with a known file is recorded; a later call for the same location
        // replaces the file stored for it.
        if (location != null && source != null) {
            SOURCE_FILES.put(location, source);
        }
        return location;
    }
}
