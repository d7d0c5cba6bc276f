// Stand-in for GeckoLib's JsonUtil: the Gson that reads geo models, and an animation file's
// "animations" object as BakedAnimations (each entry's name, animation_length and loop).
package software.bernie.geckolib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * Reads no keyframes, unlike GeckoLib's; a missing animation_length gives 0 and a missing loop
 * gives no looping.
 */
public final class JsonUtil {

    public static final Gson GEO_GSON = new GsonBuilder()
            .registerTypeAdapter(BakedAnimations.class, (JsonDeserializer<BakedAnimations>) (json, type, context) -> {
                Map<String, Animation> animations = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    JsonObject animation = entry.getValue().getAsJsonObject();
                    animations.put(entry.getKey(), new Animation(entry.getKey(),
                            animation.has("animation_length") ? animation.get("animation_length").getAsDouble() : 0,
                            animation.has("loop") && animation.get("loop").getAsBoolean()));
                }
                return new BakedAnimations(animations);
            })
            .create();
}
