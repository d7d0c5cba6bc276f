/*
 * Works out hitbox sizes for race models and turns them into the dimensions a player entity should
 * use. A model's size comes from the first source that yields a valid result: the asset index,
 * then GeckoLib's baked models, then disk files (only while the index is not ready), then
 * classpath resources. In every source a bone counts as a hitbox if its name matches a hitbox
 * pattern or it is marked never-render. Its cube sizes, in model units, are divided by 16 to give
 * blocks. Two concurrent caches hold sizes and name checks, and clearCaches empties both.
 */
package galnevan.net.customraces.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import galnevan.net.azureframelib.model.HitboxSize;
import galnevan.net.azureframelib.resource.AzureAssetIndex;
import galnevan.net.customraces.client.render.GeckoAssetResolver;
import galnevan.net.customraces.event.WereRaceTransformHandler;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

public class ModelHitboxHelper {

    /**
     * Width and height of a hitbox in blocks; the scale getters compare them with the 0.6 by 1.8
     * standing player box, so width 1.2 gives a width scale of 2.0.
     */
    public static class HitboxDimensions {
        public final float width;
        public final float height;

        public HitboxDimensions(float width, float height) {
            this.width = width;
            this.height = height;
        }

        /**
         * The lower bound is exclusive and the upper inclusive, so NO_HITBOX (0 by 0) is never
         * valid.
         */
        public boolean isValid() {
            return width > 0.05f && height > 0.05f && width <= 20.0f && height <= 20.0f;
        }

        public float getWidthScale() {
            return width / 0.6f;
        }

        public float getHeightScale() {
            return height / 1.8f;
        }

        @Override
        public String toString() {
            return "HitboxDimensions[" + width + "w x " + height + "h blocks]";
        }
    }

    /**
     * Keys are either "raceId#path", a trimmed model path, or a caller-supplied model key. A
     * stored NO_HITBOX records a lookup that already failed.
     */
    private static final Map<String, HitboxDimensions> HITBOX_CACHE = new ConcurrentHashMap<>();
    /**
     * Keyed by the raw bone name as given, before lowercasing or trimming, so "Hitbox" and
     * "hitbox" are cached separately.
     */
    private static final Map<String, Boolean> HITBOX_NAME_CACHE = new ConcurrentHashMap<>();
    /**
     * Compared by identity in getWereModelHitbox, so only this instance acts as the miss marker.
     */
    public static final HitboxDimensions NO_HITBOX = new HitboxDimensions(0, 0);

    public static void clearCaches() {
        HITBOX_CACHE.clear();
        HITBOX_NAME_CACHE.clear();
    }

    /**
     * The contains checks already cover the equals, startsWith and endsWith checks for "hitbox"
     * and "hit_box". So "Arm_HitBox_L" matches, while "bbox" and the bounding box names must match
     * exactly. A null name is false and is not cached.
     */
    public static boolean isHitboxName(String name) {
        if (name == null) return false;
        Boolean cached = HITBOX_NAME_CACHE.get(name);
        if (cached != null) return cached;
        String lower = name.toLowerCase(Locale.ROOT).trim();
        boolean result = lower.equals("hitbox")
            || lower.equals("hit_box")
            || lower.contains("hitbox")
            || lower.contains("hit_box")
            || lower.equals("boundingbox")
            || lower.equals("bounding_box")
            || lower.equals("bbox")
            || lower.startsWith("hitbox_")
            || lower.endsWith("_hitbox");
        // The library check runs only when no local pattern matched. Any error from it, including
        // the class being absent, leaves the result false, and that false is cached.
        if (!result) {
            try {
                result = galnevan.net.azureframelib.model.ModelHitboxHelper.isHitboxBone(name);
            } catch (Throwable ignored) {}
        }
        HITBOX_NAME_CACHE.put(name, result);
        return result;
    }

    /**
     * Returns null when there is no race, the path is blank or "none", or the path is an ignored
     * config name. For race id "wolf" and path " were/wolf " the cache key is "wolf#were/wolf". A
     * null id gives "#were/wolf".
     */
    public static HitboxDimensions getWereModelHitbox(RaceData race) {
        if (race == null || race.wereModelPath == null || race.wereModelPath.trim().isEmpty()
                || "none".equalsIgnoreCase(race.wereModelPath.trim())) {
            return null;
        }
        if (RaceRegistry.isIgnoredConfigName(race.wereModelPath)) return null;

        String key = (race.id != null ? race.id : "") + "#" + race.wereModelPath.trim();
        HitboxDimensions cached = HITBOX_CACHE.get(key);
        // A cached miss returns null at once, so a failed model is not searched again until
        // clearCaches runs.
        if (cached != null) return cached == NO_HITBOX ? null : cached;

        HitboxDimensions dims = resolveModelHitbox(race.wereModelPath.trim());
        // A valid result is stored under the race key and under the bare path. Only the race key
        // is read back here.
        if (dims != null && dims.isValid()) {
            HITBOX_CACHE.put(key, dims);
            HITBOX_CACHE.put(race.wereModelPath.trim(), dims);
            return dims;
        }

        // Failures are cached only under the race key.
        HITBOX_CACHE.put(key, NO_HITBOX);
        return null;
    }

    /**
     * The first registration for a key wins. A key already present, even as NO_HITBOX, is left
     * unchanged and the model is not scanned.
     */
    public static void registerBakedModelHitbox(String modelKey, BakedGeoModel bakedModel) {
        if (modelKey == null || bakedModel == null) return;
        if (HITBOX_CACHE.containsKey(modelKey)) return;

        HitboxDimensions dims = extractFromBakedModel(bakedModel);
        if (dims != null && dims.isValid()) {
            HITBOX_CACHE.put(modelKey, dims);
        } else {
            HITBOX_CACHE.put(modelKey, NO_HITBOX);
        }
    }

    public static HitboxDimensions extractFromBakedModel(BakedGeoModel bakedModel) {
        if (bakedModel == null || bakedModel.topLevelBones() == null) return null;
        return extractFromBones(bakedModel.topLevelBones());
    }

    /**
     * Walks bones recursively. Each qualifying cube gives a width equal to the larger of its
     * scaled x and z sizes, and the largest width and height across cubes are kept, not summed.
     * Child bones are scanned even when the parent is not a hitbox. Their result comes back in
     * blocks and is multiplied by 16 so it can be compared in model units. Example: one hitbox
     * cube sized 10 by 28 by 6 at scale 1 gives 0.625 by 1.75 blocks.
     */
    private static HitboxDimensions extractFromBones(List<GeoBone> bones) {
        if (bones == null || bones.isEmpty()) return null;

        float maxCubeW = 0.0f;
        float maxCubeH = 0.0f;
        boolean found = false;

        for (GeoBone bone : bones) {
            if (bone == null) continue;

            boolean isHitbox = isHitboxName(bone.getName()) || Boolean.TRUE.equals(bone.shouldNeverRender());

            if (isHitbox && bone.getCubes() != null && !bone.getCubes().isEmpty()) {
                // A zero scale is treated as 1 and a negative scale counts by its magnitude, so
                // mirrored bones still give a positive size.
                float sx = bone.getScaleX() != 0 ? Math.abs(bone.getScaleX()) : 1.0f;
                float sy = bone.getScaleY() != 0 ? Math.abs(bone.getScaleY()) : 1.0f;
                float sz = bone.getScaleZ() != 0 ? Math.abs(bone.getScaleZ()) : 1.0f;

                for (GeoCube cube : bone.getCubes()) {
                    if (cube != null && cube.size() != null) {
                        float cx = (float) Math.abs(cube.size().f_82479_) * sx;
                        float cy = (float) Math.abs(cube.size().f_82480_) * sy;
                        float cz = (float) Math.abs(cube.size().f_82481_) * sz;

                        float cw = Math.max(cx, cz);

                        if (cw > maxCubeW) maxCubeW = cw;
                        if (cy > maxCubeH) maxCubeH = cy;

                        found = true;
                    }
                }
            }

            if (bone.getChildBones() != null && !bone.getChildBones().isEmpty()) {
                HitboxDimensions childDims = extractFromBones(bone.getChildBones());
                if (childDims != null && childDims.isValid()) {
                    float childWUnits = childDims.width * 16.0f;
                    float childHUnits = childDims.height * 16.0f;
                    if (childWUnits > maxCubeW) maxCubeW = childWUnits;
                    if (childHUnits > maxCubeH) maxCubeH = childHUnits;
                    found = true;
                }
            }
        }

        // This range (0.1 to 20 inclusive) is stricter at the low end than isValid. A child result
        // of 0.07 blocks passes the child check above, but a total that small is rejected here.
        if (found && maxCubeW > 0 && maxCubeH > 0) {
            float widthBlocks = maxCubeW / 16.0f;
            float heightBlocks = maxCubeH / 16.0f;
            if (widthBlocks >= 0.1f && widthBlocks <= 20.0f
                    && heightBlocks >= 0.1f && heightBlocks <= 20.0f) {
                return new HitboxDimensions(widthBlocks, heightBlocks);
            }
        }

        return null;
    }

    /**
     * Any error from the index call counts as not ready, which enables the disk search in
     * resolveModelHitbox.
     */
    private static boolean isAssetIndexReady() {
        try {
            return AzureAssetIndex.isIndexReady();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Tries the name as given, then with the "customraces:" namespace for bare names. For
     * namespaced names it then builds a location straight from the string. The index's width and
     * depth are merged by taking the larger one. Any failure returns null so the caller moves on
     * to the next source.
     */
    private static HitboxDimensions resolveFromAssetIndex(String clean) {
        try {
            Optional<ResourceLocation> loc = AzureAssetIndex.findModel(clean);
            if (loc.isEmpty() && !clean.contains(":")) {
                loc = AzureAssetIndex.findModel("customraces:" + clean);
            }
            if (loc.isEmpty() && clean.contains(":")) {
                ResourceLocation direct = ResourceLocation.m_135820_(clean);
                if (direct != null) {
                    loc = Optional.of(direct);
                }
            }
            if (!loc.isPresent()) return null;

            Optional<HitboxSize> size =
                    AzureAssetIndex.getModelHitbox(loc.get());
            if (!size.isPresent()) return null;

            HitboxSize s = size.get();
            HitboxDimensions h = new HitboxDimensions(Math.max(s.width(), s.depth()), s.height());
            if (!h.isValid()) return null;
            return h;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the first valid size found, in a fixed order of sources. Null or blank input returns
     * null.
     */
    public static HitboxDimensions resolveModelHitbox(String rawPath) {
        if (rawPath == null || rawPath.trim().isEmpty()) return null;
        String clean = rawPath.trim();

        HitboxDimensions indexed = resolveFromAssetIndex(clean);
        if (indexed != null) return indexed;

        try {
            // Matching is a substring test in either direction, so "wolf" matches a baked path
            // like "geo/werewolf.geo.json". The first valid model in the cache's iteration order
            // wins.
            for (Map.Entry<ResourceLocation, BakedGeoModel> entry : GeckoLibCache.getBakedModels().entrySet()) {
                String path = entry.getKey().m_135815_();
                if (path.contains(clean) || clean.contains(path)) {
                    HitboxDimensions h = extractFromBakedModel(entry.getValue());
                    if (h != null && h.isValid()) return h;
                }
            }
        } catch (Throwable ignored) {}

        // Keeps the part after the last slash, then drops any namespace.
        // "customraces:were/wolf.geo.json" becomes "wolf.geo.json", and "customraces:wolf" becomes
        // "wolf".
        String fileName = clean.contains("/") ? clean.substring(clean.lastIndexOf('/') + 1) : clean;
        if (fileName.contains(":")) {
            fileName = fileName.substring(fileName.indexOf(':') + 1);
        }

        // Disk files are only probed while the asset index is not ready yet.
        if (!isAssetIndexReady()) {
            try {
                File diskFile = GeckoAssetResolver.resolveModelDiskFile(clean);
                if (diskFile != null && diskFile.exists() && diskFile.isFile()) {
                    HitboxDimensions h = parseFile(diskFile);
                    if (h != null && h.isValid()) return h;
                }
            } catch (Throwable ignored) {}

            // The raw path is also tried as a file path as written.
            File directFile = new File(clean);
            if (directFile.exists() && directFile.isFile()) {
                HitboxDimensions h = parseFile(directFile);
                if (h != null && h.isValid()) return h;
            }

            // These paths are relative to the process working directory. The full cleaned path is
            // tried before the bare file name, with and without each extension.
            String[] diskPaths = {
                "config/custom_races/models/" + clean,
                "config/custom_races/models/" + clean + ".geo.json",
                "config/custom_races/models/" + clean + ".json",
                "config/custom_races/models/were/" + clean,
                "config/custom_races/models/were/" + clean + ".geo.json",
                "config/custom_races/models/were/" + clean + ".json",
                "config/custom_races/models/" + fileName,
                "config/custom_races/models/" + fileName + ".geo.json",
                "config/custom_races/models/" + fileName + ".json",
            };
            for (String p : diskPaths) {
                File f = new File(p);
                if (f.exists() && f.isFile()) {
                    HitboxDimensions h = parseFile(f);
                    if (h != null && h.isValid()) return h;
                }
            }
        }

        // Removes one extension so the ".geo.json" suffix is not doubled below. "wolf.geo.json"
        // becomes "wolf", and the ".json" check then finds nothing more to strip.
        String baseNoExt = fileName;
        if (baseNoExt.endsWith(".geo.json")) baseNoExt = baseNoExt.substring(0, baseNoExt.length() - ".geo.json".length());
        if (baseNoExt.endsWith(".json")) baseNoExt = baseNoExt.substring(0, baseNoExt.length() - ".json".length());

        String[] resourcePaths = {
            "/assets/customraces/geo/" + baseNoExt + ".geo.json",
            "/assets/customraces/models/were/" + baseNoExt + ".geo.json",
            "/assets/customraces/geo/" + clean,
            "/assets/customraces/models/were/" + clean,
        };
        for (String res : resourcePaths) {
            // The leading slash makes the lookup start at the classpath root. A missing resource
            // gives null and moves on to the next path, and try-with-resources closes each stream.
            try (InputStream is = ModelHitboxHelper.class.getResourceAsStream(res)) {
                if (is == null) continue;
                String content = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                HitboxDimensions h = extractFromJson(content);
                if (h != null && h.isValid()) return h;
            } catch (Throwable ignored) {}
        }

        return null;
    }

    /**
     * Any read or parse error returns null rather than throwing.
     */
    private static HitboxDimensions parseFile(File file) {
        try {
            if (file == null || !file.exists() || !file.isFile()) return null;
            String content = Files.readString(file.toPath());
            return extractFromJson(content);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Accepts three layouts in turn: a "minecraft:geometry" entry holding an array or a single
     * object, top-level keys starting with "geometry.", and a bare top-level "bones" array. The
     * first valid result wins. A root that is not a JSON object throws inside the try and returns
     * null.
     */
    public static HitboxDimensions extractFromJson(String jsonContent) {
        if (jsonContent == null || jsonContent.trim().isEmpty()) return null;
        try {
            JsonObject root = JsonParser.parseString(jsonContent).getAsJsonObject();
            if (root == null) return null;

            JsonArray geometries = null;
            if (root.has("minecraft:geometry")) {
                JsonElement elem = root.get("minecraft:geometry");
                if (elem.isJsonArray()) geometries = elem.getAsJsonArray();
                else if (elem.isJsonObject()) {
                    // A single geometry object is wrapped in an array so both forms share the loop
                    // below.
                    geometries = new JsonArray();
                    geometries.add(elem);
                }
            }

            if (geometries != null) {
                for (JsonElement gElem : geometries) {
                    if (!gElem.isJsonObject()) continue;
                    JsonObject geom = gElem.getAsJsonObject();
                    if (geom.has("bones") && geom.get("bones").isJsonArray()) {
                        HitboxDimensions h = parseBonesJsonArray(geom.getAsJsonArray("bones"));
                        if (h != null && h.isValid()) return h;
                    }
                }
            }

            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                if (entry.getKey().startsWith("geometry.") && entry.getValue().isJsonObject()) {
                    JsonObject geom = entry.getValue().getAsJsonObject();
                    if (geom.has("bones") && geom.get("bones").isJsonArray()) {
                        HitboxDimensions h = parseBonesJsonArray(geom.getAsJsonArray("bones"));
                        if (h != null && h.isValid()) return h;
                    }
                }
            }

            if (root.has("bones") && root.get("bones").isJsonArray()) {
                HitboxDimensions h = parseBonesJsonArray(root.getAsJsonArray("bones"));
                if (h != null && h.isValid()) return h;
            }

            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Scans one flat array of bones and does not follow child bones. Scale is used only when it
     * has three entries. A zero scale is kept as given, so that axis measures zero. Besides the
     * largest single cube, the union of every cube box placed at its origin is measured.
     */
    private static HitboxDimensions parseBonesJsonArray(JsonArray bones) {
        float maxCubeW = 0.0f;
        float maxCubeH = 0.0f;
        boolean found = false;

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        float minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        boolean hasCompoundBounds = false;

        for (JsonElement bElem : bones) {
            if (!bElem.isJsonObject()) continue;
            JsonObject bone = bElem.getAsJsonObject();

            // A missing name becomes the empty string, so only the never-render flag or the
            // library check can select such a bone.
            String name = bone.has("name") ? bone.get("name").getAsString() : "";
            boolean neverRender = bone.has("neverRender") && bone.get("neverRender").getAsBoolean();

            if (!(isHitboxName(name) || neverRender)) continue;

            float sx = 1.0f, sy = 1.0f, sz = 1.0f;
            if (bone.has("scale") && bone.get("scale").isJsonArray()) {
                JsonArray scaleArr = bone.getAsJsonArray("scale");
                if (scaleArr.size() >= 3) {
                    sx = scaleArr.get(0).getAsFloat();
                    sy = scaleArr.get(1).getAsFloat();
                    sz = scaleArr.get(2).getAsFloat();
                }
            }

            if (bone.has("cubes") && bone.get("cubes").isJsonArray()) {
                JsonArray cubes = bone.getAsJsonArray("cubes");
                for (JsonElement cElem : cubes) {
                    if (!cElem.isJsonObject()) continue;
                    JsonObject cube = cElem.getAsJsonObject();

                    if (cube.has("size") && cube.get("size").isJsonArray()) {
                        JsonArray sizeArr = cube.getAsJsonArray("size");
                        if (sizeArr.size() >= 3) {
                            float cx = Math.abs(sizeArr.get(0).getAsFloat()) * Math.abs(sx);
                            float cy = Math.abs(sizeArr.get(1).getAsFloat()) * Math.abs(sy);
                            float cz = Math.abs(sizeArr.get(2).getAsFloat()) * Math.abs(sz);

                            // Scale enlarges the size but not the origin. Example: cubes at
                            // (-4,0,-2) and (-4,12,-2), each sized 8 by 12 by 4, give a largest
                            // cube of 8 by 12 but a union of 8 by 24. The result is therefore 0.5
                            // by 1.5 blocks.
                            if (cube.has("origin") && cube.get("origin").isJsonArray()) {
                                JsonArray origArr = cube.getAsJsonArray("origin");
                                if (origArr.size() >= 3) {
                                    float ox = origArr.get(0).getAsFloat();
                                    float oy = origArr.get(1).getAsFloat();
                                    float oz = origArr.get(2).getAsFloat();
                                    minX = Math.min(minX, ox);
                                    maxX = Math.max(maxX, ox + cx);
                                    minY = Math.min(minY, oy);
                                    maxY = Math.max(maxY, oy + cy);
                                    minZ = Math.min(minZ, oz);
                                    maxZ = Math.max(maxZ, oz + cz);
                                    hasCompoundBounds = true;
                                }
                            }

                            float cw = Math.max(cx, cz);

                            if (cw > maxCubeW) maxCubeW = cw;
                            if (cy > maxCubeH) maxCubeH = cy;

                            found = true;
                        }
                    }
                }
            }
        }

        // The union is used only if it has positive extent on all three axes. A flat cube with
        // zero depth therefore leaves only the per-cube maxima.
        if (hasCompoundBounds && maxX > minX && maxY > minY && maxZ > minZ) {
            float totalW = Math.max(maxX - minX, maxZ - minZ);
            float totalH = maxY - minY;
            if (totalW > maxCubeW) maxCubeW = totalW;
            if (totalH > maxCubeH) maxCubeH = totalH;
        }

        if (found && maxCubeW > 0 && maxCubeH > 0) {
            float widthBlocks = maxCubeW / 16.0f;
            float heightBlocks = maxCubeH / 16.0f;
            if (widthBlocks >= 0.1f && widthBlocks <= 20.0f
                    && heightBlocks >= 0.1f && heightBlocks <= 20.0f) {
                return new HitboxDimensions(widthBlocks, heightBlocks);
            }
        }

        return null;
    }

    /**
     * Transformed were races with a valid model hitbox get the model size times baseScale and the
     * were scales, where a non-positive scale means 1. Crouching multiplies that height by
     * 0.8333334. Swimming, gliding and spin attack set the height to 0.6 times baseScale and keep
     * the width. Example: a 1.0 by 2.5 hitbox at scale 1 gives a crouching height of about 2.083.
     * Any error returns the original dimensions.
     */
    public static EntityDimensions getPlayerDimensions(Player player, EntityDimensions original, Pose pose) {
        if (player == null || original == null) return original;
        try {
            RaceData race = RaceRegistry.getPlayerRace(player.m_20148_());
            if (race == null) return original;

            // Transform state is looked up by the same id used for the race lookup.
            boolean isTransformed = WereRaceTransformHandler.isTransformed(player.m_20148_());

            if (isTransformed && race.enableWereRace) {
                HitboxDimensions hitbox = getWereModelHitbox(race);
                float baseScale = race.baseScale > 0 ? race.baseScale : 1.0f;

                if (hitbox != null && hitbox.isValid()) {
                    float targetW = hitbox.width * baseScale * (race.wereWidthScale > 0 ? race.wereWidthScale : 1.0f);
                    float targetH = hitbox.height * baseScale * (race.wereHeightScale > 0 ? race.wereHeightScale : 1.0f);

                    if (pose == Pose.CROUCHING) {
                        targetH *= 0.8333334f;
                    } else if (pose == Pose.SWIMMING || pose == Pose.FALL_FLYING || pose == Pose.SPIN_ATTACK) {
                        targetH = 0.6f * baseScale;
                    }
                    return EntityDimensions.m_20395_(targetW, targetH);
                }

                // With no usable model hitbox, the original size is scaled instead, and the were
                // scales default to 1.3 rather than 1.
                float wMult = (race.wereWidthScale > 0 ? race.wereWidthScale : 1.3f) * baseScale;
                float hMult = (race.wereHeightScale > 0 ? race.wereHeightScale : 1.3f) * baseScale;
                return EntityDimensions.m_20395_(original.f_20377_ * wMult, original.f_20378_ * hMult);
            }

            // Races that are not transformed use widthScale and heightScale, each defaulting to 1,
            // times baseScale.
            float baseScale = race.baseScale > 0 ? race.baseScale : 1.0f;
            float wMult = (race.widthScale > 0 ? race.widthScale : 1.0f) * baseScale;
            float hMult = (race.heightScale > 0 ? race.heightScale : 1.0f) * baseScale;

            // When both multipliers come to exactly 1, the original object is returned rather than
            // a new one.
            if (wMult == 1.0f && hMult == 1.0f) return original;

            return EntityDimensions.m_20395_(
                     original.f_20377_ * wMult,
                     original.f_20378_ * hMult);
        } catch (Throwable e) {
            return original;
        }
    }
}
