// Stand-in for the maker's optional library (azureframelib): its GeckoLib loader, which gives what
// GeckoLib's cache holds and bakes an animation file into it.
package galnevan.net.azureframelib.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.util.JsonUtil;

public final class GeckoLibModelLoader {

    public static BakedGeoModel getOrLoadBakedModel(ResourceLocation location) {
        return GeckoLibCache.getBakedModels().get(location);
    }

    public static BakedAnimations getOrLoadBakedAnimations(ResourceLocation location) {
        return GeckoLibCache.getBakedAnimations().get(location);
    }

    /** Null when the file has no "animations" object. */
    public static BakedAnimations bakeAnimationsFromJson(ResourceLocation location, String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (!root.has("animations") || !root.get("animations").isJsonObject()) {
            return null;
        }
        BakedAnimations baked = JsonUtil.GEO_GSON.fromJson(root.get("animations"), BakedAnimations.class);
        GeckoLibCache.getBakedAnimations().put(location, baked);
        return baked;
    }
}
