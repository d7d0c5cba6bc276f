// Stand-in for GeckoLib's AnimationProcessor: the active model's bones, registered by name.
package software.bernie.geckolib.core.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/**
 * Only indexes bones by name, depth-first, and animates nothing, unlike GeckoLib's; setActiveModel
 * clears the index first.
 */
public class AnimationProcessor {

    private final Map<String, CoreGeoBone> bones = new LinkedHashMap<>();

    public void setActiveModel(BakedGeoModel model) {
        bones.clear();
        register(model.topLevelBones());
    }

    private void register(List<GeoBone> list) {
        for (GeoBone bone : list) {
            bones.put(bone.getName(), bone);
            register(bone.getChildBones());
        }
    }

    public Collection<CoreGeoBone> getRegisteredBones() {
        return bones.values();
    }

    public CoreGeoBone getBone(String boneName) {
        return bones.get(boneName);
    }
}
