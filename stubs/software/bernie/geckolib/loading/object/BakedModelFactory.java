// Stand-in for GeckoLib's BakedModelFactory: one default factory that turns a geometry tree into
// bones and cubes, in model units (16 a block); no quads or UVs.
package software.bernie.geckolib.loading.object;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.loading.json.raw.Model;

public class BakedModelFactory {

    private static final BakedModelFactory DEFAULT = new BakedModelFactory();

    public static BakedModelFactory getForNamespace(String namespace) {
        // The namespace is ignored; GeckoLib returns the factory registered for it, falling back
        // to its default.
        return DEFAULT;
    }

    public BakedGeoModel constructGeoModel(GeometryTree geometryTree) {
        return new BakedGeoModel(bake(geometryTree.topLevelBones()));
    }

    private static List<GeoBone> bake(List<GeometryTree.BoneNode> nodes) {
        List<GeoBone> bones = new ArrayList<>();
        for (GeometryTree.BoneNode node : nodes) {
            Model.Bone raw = node.bone();
            Vec3 rotation = vec(raw.rotation);
            GeoBone bone = new GeoBone(raw.name, vec(raw.pivot), raw.neverRender);
            // Degrees become radians as read; GeckoLib's default factory negates the X and Y
            // rotations and the pivot's X.
            bone.setRotX((float) Math.toRadians(rotation.f_82479_));
            bone.setRotY((float) Math.toRadians(rotation.f_82480_));
            bone.setRotZ((float) Math.toRadians(rotation.f_82481_));
            if (raw.cubes != null) {
                for (Model.Cube cube : raw.cubes) {
                    bone.getCubes().add(new GeoCube(vec(cube.size), vec(cube.origin)));
                }
            }
            bone.getChildBones().addAll(bake(node.children()));
            bones.add(bone);
        }
        return bones;
    }

    private static Vec3 vec(double[] values) {
        return values == null ? new Vec3(0, 0, 0) : new Vec3(values[0], values[1], values[2]);
    }
}
