package galnevan.net.customraces.client.render;

import com.google.gson.JsonObject;

import galnevan.net.azureframelib.client.GeckoLibModelLoader;
import galnevan.net.azureframelib.resource.AzureResourceManager;
import galnevan.net.customraces.CustomRaces;
import galnevan.net.customraces.data.ModelHitboxHelper;
import galnevan.net.customraces.data.RaceData;
import galnevan.net.customraces.data.RaceRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.util.JsonUtil;

/**
 * GeoModel whose model, texture and animation locations are swapped at runtime through
 * updateContext. Anything GeckoLib's cache lacks is loaded from disk, and failed loads are not
 * retried for 3000 ms.
 */
public class WereGeoModel extends GeoModel<WereAnimatable> {

    private ResourceLocation currentModelLocation = GeckoAssetResolver.DEFAULT_MODEL_LOCATION;
    private ResourceLocation currentTextureLocation = GeckoAssetResolver.DEFAULT_TEXTURE_LOCATION;
    private ResourceLocation currentAnimationLocation = GeckoAssetResolver.DEFAULT_ANIMATION_LOCATION;
    private RaceData currentRace = null;

    // Failure cooldown caches.
    private static final Map<ResourceLocation, Long> FAILED_MODEL_TIMESTAMPS = new ConcurrentHashMap<>();
    /**
     * Same cooldown as the model map, keyed by animation location. Both maps are static, so all
     * instances share them.
     */
    private static final Map<ResourceLocation, Long> FAILED_ANIM_TIMESTAMPS = new ConcurrentHashMap<>();
    // Composite key: location + '#' + requestedAnimName.
    private static final Map<String, Long> FAILED_ANIM_KEYS = new ConcurrentHashMap<>();

    /**
     * Wipe all failure caches.
     */
    public static void clearFailureCaches() {
        // Lets every failed location be retried on the next call instead of waiting out its
        // window.
        FAILED_MODEL_TIMESTAMPS.clear();
        FAILED_ANIM_TIMESTAMPS.clear();
        FAILED_ANIM_KEYS.clear();
    }

    @Override
    public void setCustomAnimations(WereAnimatable animatable, long instanceId, AnimationState<WereAnimatable> animationState) {
        try {
            // The parent runs first so the hiding and head rotation below are applied on top of
            // whatever it set this frame.
            super.setCustomAnimations(animatable, instanceId, animationState);

            if (getAnimationProcessor() != null && getAnimationProcessor().getRegisteredBones() != null) {
                for (CoreGeoBone bone : getAnimationProcessor().getRegisteredBones()) {
                    boolean neverRender = (bone instanceof GeoBone gb)
                            && Boolean.TRUE.equals(gb.shouldNeverRender());
                    // Done every frame, so bones are hidden whichever path produced the model,
                    // including models from the loader or cache that never went through
                    // hideHitboxBonesRecursive.
                    if (bone != null && (ModelHitboxHelper.isHitboxName(bone.getName()) || neverRender)) {
                        bone.setHidden(true);
                    }
                }
            }

            // Three head bone names are tried in order and the first match wins. A model with none
            // of them gets no head rotation.
            CoreGeoBone head = getAnimationProcessor().getBone("head");
            if (head == null) {
                head = getAnimationProcessor().getBone("Head");
            }
            if (head == null) {
                head = getAnimationProcessor().getBone("bipedHead");
            }
            if (head != null && animatable != null) {
                // Angles arrive in degrees and the bone takes radians, e.g. 90 becomes about
                // 1.571.
                head.setRotX(animatable.headPitch * ((float)Math.PI / 180F));
                head.setRotY(animatable.netHeadYaw * ((float)Math.PI / 180F));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A null location keeps the current one, but the race is always replaced, even with null.
     */
    public void updateContext(RaceData race, ResourceLocation modelLoc, ResourceLocation texLoc, ResourceLocation animLoc) {
        this.currentRace = race;
        // Switching to a different location wipes that location's cooldown so it can be retried
        // immediately.
        if (modelLoc != null && !modelLoc.equals(currentModelLocation)) {
            // Compared against the old location, so this must run before the field is reassigned
            // below.
            FAILED_MODEL_TIMESTAMPS.remove(modelLoc);
        }
        if (modelLoc != null) {
            this.currentModelLocation = modelLoc;
        }
        if (texLoc != null) {
            this.currentTextureLocation = texLoc;
        }
        if (animLoc != null && !animLoc.equals(currentAnimationLocation)) {
            FAILED_ANIM_TIMESTAMPS.remove(animLoc);
        }
        if (animLoc != null) {
            this.currentAnimationLocation = animLoc;
        }
    }

    @Override
    public ResourceLocation getModelResource(WereAnimatable animatable) {
        return currentModelLocation;
    }

    @Override
    public ResourceLocation getTextureResource(WereAnimatable animatable) {
        return currentTextureLocation;
    }

    @Override
    public ResourceLocation getAnimationResource(WereAnimatable animatable) {
        return currentAnimationLocation;
    }

    // Tracks which baked model the animation processor is currently bound to, so the fallback
    // binding only happens when the model instance changes.
    private BakedGeoModel activeProcessorModel = null;

    @Override
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = getBakedModelInternal(location);
        if (model == null) {
            return null;
        }
        // Setup may return a different instance than the one loaded; that returned instance is
        // what gets registered and returned.
        model = runGeckoLibModelSetup(location, model);
        // Register the final model instance under both the location and the race's model path.
        ModelHitboxHelper.registerBakedModelHitbox(location.toString(), model);
        if (currentRace != null && currentRace.wereModelPath != null) {
            ModelHitboxHelper.registerBakedModelHitbox(currentRace.wereModelPath, model);
        }
        return model;
    }

    /**
     * Seat the model into GeckoLibCache, then run GeoModel.getBakedModel on it. If that yields a
     * model, it is returned (rebinding the animation processor if the fallback had bound it);
     * otherwise the animation processor is bound to the input model, which is returned.
     */
    private BakedGeoModel runGeckoLibModelSetup(ResourceLocation location, BakedGeoModel model) {
        try {
            // Only reseat the cache slot if it doesn't already point at this instance.
            Map<ResourceLocation, BakedGeoModel> cache = GeckoLibCache.getBakedModels();
            // Identity comparison: an equal but distinct instance still replaces the slot.
            if (cache.get(location) != model) {
                cache.put(location, model);
            }
        } catch (Throwable ignored) {
        }
        try {
            BakedGeoModel processed = super.getBakedModel(location);
            // Bind the animation processor to the parent's result if the fallback bound it earlier.
            if (processed != null) {
                if (processorSetByFallback && getAnimationProcessor() != null) {
                    getAnimationProcessor().setActiveModel(processed);
                    processorSetByFallback = false;
                }
                activeProcessorModel = processed;
                return processed;
            }
        } catch (Throwable ignored) {
        }
        // Fallback: bind the animation processor to OUR local model.
        try {
            // Skips setActiveModel when the processor is already bound to this instance.
            if (model != activeProcessorModel && getAnimationProcessor() != null) {
                getAnimationProcessor().setActiveModel(model);
                activeProcessorModel = model;
                processorSetByFallback = true;
            }
        } catch (Throwable ignored) {
        }
        return model;
    }

    // Set when our local model is bound to the processor because super.getBakedModel returned
    // nothing. Lets a later successful call re-bind to the parent's result once.
    private boolean processorSetByFallback = false;

    private BakedGeoModel getBakedModelInternal(ResourceLocation location) {
        if (location == null) {
            return null;
        }
        if (RaceRegistry.isIgnoredConfigName(location.toString())) {
            return null; // never load configs
        }

        // Failure cooldown: skip expensive parsing within the cooldown window.
        Long failedAt = FAILED_MODEL_TIMESTAMPS.get(location);
        // A failure stamped at t=10000 makes calls return null until t=13000.
        if (failedAt != null && (System.currentTimeMillis() - failedAt) < 3000L) {
            return null;
        }

        try {
            // Ask the loader first.
            Object loaded = GeckoLibModelLoader.getOrLoadBakedModel(location);
            if (loaded instanceof BakedGeoModel bakedModel) {
                FAILED_MODEL_TIMESTAMPS.remove(location);
                return bakedModel;
            }
        } catch (Throwable ignored) {
        }

        BakedGeoModel model = GeckoLibCache.getBakedModels().get(location);
        if (model != null) {
            FAILED_MODEL_TIMESTAMPS.remove(location);
            return model;
        }

        try {
            // Load from disk, consulting the indexed source file first.
            File modelFile = GeckoAssetResolver.indexedSourceFile(location);
            // Disk lookup order: indexed file, race model path, location path, then
            // AzureResourceManager. Each step runs only if the previous one found no existing
            // file.
            if ((modelFile == null || !modelFile.exists()) && currentRace != null && currentRace.wereModelPath != null) {
                modelFile = GeckoAssetResolver.resolveModelDiskFile(currentRace.wereModelPath);
            }
            if (modelFile == null || !modelFile.exists()) {
                modelFile = GeckoAssetResolver.resolveModelDiskFile(location.m_135815_());
            }
            if (modelFile == null || !modelFile.exists()) {
                modelFile = AzureResourceManager.findModelFile(location.m_135815_());
            }
            if (modelFile != null && modelFile.exists() && RaceRegistry.isValidModelFile(modelFile)) {
                String json = Files.readString(modelFile.toPath());
                JsonObject parsed = GsonHelper.m_13794_(JsonUtil.GEO_GSON, json, JsonObject.class);
                Model rawModel = JsonUtil.GEO_GSON.fromJson(parsed, Model.class);
                // The bakery is chosen by the location's namespace.
                BakedGeoModel bakedModel = BakedModelFactory.getForNamespace(location.m_135827_())
                        .constructGeoModel(GeometryTree.fromModel(rawModel));
                if (bakedModel != null) {
                    // Hide hitbox and never_render bones on the freshly built bone tree.
                    if (bakedModel.topLevelBones() != null) {
                        for (GeoBone b : bakedModel.topLevelBones()) {
                            hideHitboxBonesRecursive(b);
                        }
                    }
                    // Cached under the location, so the next call returns at the cache step
                    // without parsing again.
                    GeckoLibCache.getBakedModels().put(location, bakedModel);
                    FAILED_MODEL_TIMESTAMPS.remove(location);
                    return bakedModel;
                }
            }
        } catch (Throwable t) {
            // A disk failure is only logged. The parent is still tried, and the cooldown is
            // stamped only if that fails too.
            CustomRaces.LOGGER.error("Failed to dynamically load/bake GeckoLib were model: " + location, t);
        }

        // Backstop call to super GeoModel.
        try {
            BakedGeoModel superModel = super.getBakedModel(location);
            if (superModel != null) {
                FAILED_MODEL_TIMESTAMPS.remove(location);
                return superModel;
            }
        } catch (Throwable ignored) {
        }

        // Stamp the failure so subsequent frames skip the re-parse for the cooldown window.
        FAILED_MODEL_TIMESTAMPS.put(location, System.currentTimeMillis());
        return null;
    }

    /**
     * Recursively hide GeoBones whose name matches the hitbox naming convention OR that the
     * model explicitly flags as never_render.
     */
    private static void hideHitboxBonesRecursive(GeoBone bone) {
        if (bone == null) return;
        boolean neverRender = Boolean.TRUE.equals(bone.shouldNeverRender());
        if (ModelHitboxHelper.isHitboxName(bone.getName()) || neverRender) {
            bone.setHidden(true);
        }
        if (bone.getChildBones() != null) {
            for (GeoBone child : bone.getChildBones()) {
                hideHitboxBonesRecursive(child);
            }
        }
    }

    @Override
    public Animation getAnimation(WereAnimatable animatable, String name) {
        // Normal GeckoLib lookup first. The disk loading below runs only when it finds nothing or
        // throws.
        try {
            Animation normalAnim = super.getAnimation(animatable, name);
            if (normalAnim != null) {
                return normalAnim;
            }
        } catch (Throwable ignored) {
        }

        try {
            ResourceLocation location = getAnimationResource(animatable);
            if (location == null || RaceRegistry.isIgnoredConfigName(location.toString())) {
                return null; // never match/load configs
            }

            // Failure cooldown: skip the filesystem walk + parse if either this exact location
            // OR this exact (location, name) tuple failed within the cooldown window.
            Long failedAt = FAILED_ANIM_TIMESTAMPS.get(location);
            // Same 3000 ms window as models, keyed by location only.
            if (failedAt != null && (System.currentTimeMillis() - failedAt) < 3000L) {
                return null;
            }
            String animKey = location + "#" + name;
            Long failedKeyAt = FAILED_ANIM_KEYS.get(animKey);
            if (failedKeyAt != null && (System.currentTimeMillis() - failedKeyAt) < 3000L) {
                return null;
            }

            // Give the loader a chance to populate the cache.
            try {
                GeckoLibModelLoader.getOrLoadBakedAnimations(location);
            } catch (Throwable ignored) {
            }

            BakedAnimations bakedAnimations = GeckoLibCache.getBakedAnimations().get(location);
            if (bakedAnimations == null) {
                try {
                    // Prefer the indexed source, then fall back through race-relative resolvers
                    // and the AzureResourceManager lookup.
                    File animFile = GeckoAssetResolver.indexedSourceFile(location);
                    // Five lookups in order. The last one passes the race's model path to the
                    // animation resolver.
                    if ((animFile == null || !animFile.exists()) && currentRace != null && currentRace.wereAnimationPath != null) {
                        animFile = GeckoAssetResolver.resolveAnimationDiskFile(currentRace.wereAnimationPath);
                    }
                    if (animFile == null || !animFile.exists()) {
                        animFile = GeckoAssetResolver.resolveAnimationDiskFile(location.m_135815_());
                    }
                    if (animFile == null || !animFile.exists()) {
                        animFile = AzureResourceManager.findAnimationFile(location.m_135815_());
                    }
                    if ((animFile == null || !animFile.exists()) && currentRace != null && currentRace.wereModelPath != null) {
                        // Last fallback: resolve from the race's model path.
                        animFile = GeckoAssetResolver.resolveAnimationDiskFile(currentRace.wereModelPath);
                    }

                    if (animFile != null && animFile.exists() && RaceRegistry.isValidAnimationFile(animFile)) {
                        String json = Files.readString(animFile.toPath());
                        // Bake the whole animation file in one go.
                        Object bakedObj = GeckoLibModelLoader.bakeAnimationsFromJson(location, json);
                        if (bakedObj instanceof BakedAnimations bakedFromJson) {
                            bakedAnimations = bakedFromJson;
                        } else {
                            // Re-read the cache in case the bake stored the result there.
                            bakedAnimations = GeckoLibCache.getBakedAnimations().get(location);
                        }
                        // Second attempt: deserialize only the "animations" object of the same
                        // JSON.
                        if (bakedAnimations == null) {
                            try {
                                JsonObject root = GsonHelper.m_13794_(
                                        JsonUtil.GEO_GSON, json, JsonObject.class);
                                if (root != null && root.has("animations") && root.get("animations").isJsonObject()) {
                                    JsonObject animations = root.getAsJsonObject("animations");
                                    bakedAnimations = JsonUtil.GEO_GSON.fromJson(animations, BakedAnimations.class);
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                        if (bakedAnimations != null) {
                            try {
                                GeckoLibCache.getBakedAnimations().put(location, bakedAnimations);
                            } catch (Throwable ignored) {
                            }
                            // Successful load: clear any cooldown record for this location.
                            FAILED_ANIM_TIMESTAMPS.remove(location);
                        }
                    }
                } catch (Throwable t) {
                    CustomRaces.LOGGER.error("Failed to dynamically load/bake GeckoLib were animations: " + location, t);
                }
            } else {
                // Cached entry exists; ensure no stale cooldown lingers.
                FAILED_ANIM_TIMESTAMPS.remove(location);
            }

            // Asks the parent again, now that the cache may hold the baked animations.
            Animation anim = super.getAnimation(animatable, name);
            if (anim == null && bakedAnimations != null && bakedAnimations.animations() != null) {
                // Loose match where the first hit in map iteration order wins.
                // "animation.were.run" gives suffix "run", which matches keys equal to it, ending
                // in ".run" or "_run", or merely containing "run" such as "running". A null name
                // gives an empty suffix, and contains("") then matches the first key.
                String reqLower = name != null ? name.toLowerCase(Locale.ROOT) : "";
                String suffix = reqLower.contains(".") ? reqLower.substring(reqLower.lastIndexOf('.') + 1) : reqLower;
                for (Map.Entry<String, Animation> entry : bakedAnimations.animations().entrySet()) {
                    String k = entry.getKey().toLowerCase(Locale.ROOT);
                    if (k.equals(reqLower) || k.endsWith("." + suffix) || k.endsWith("_" + suffix) || k.contains(suffix)) {
                        anim = entry.getValue();
                        break;
                    }
                }
            }

            // The cooldown starts only when nothing was loaded for the location. A name missing
            // from a loaded file is retried on every call.
            if (anim == null) {
                if (bakedAnimations == null) {
                    FAILED_ANIM_TIMESTAMPS.put(location, System.currentTimeMillis());
                }
            }
            return anim;
        } catch (Throwable t) {
            // Any error returns null, and this path never stamps a cooldown.
            return null; // can't load animations, return null instead of throwing
        }
    }
}
