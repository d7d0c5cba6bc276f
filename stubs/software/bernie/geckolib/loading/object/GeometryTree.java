// Stand-in for GeckoLib's GeometryTree: the first geometry's bones as a tree by their parent.
package software.bernie.geckolib.loading.object;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.loading.json.raw.Model;

/**
 * Keeps no model properties, unlike GeckoLib's; a bone whose parent is missing becomes top-level,
 * and a repeated name keeps the later bone.
 */
public record GeometryTree(List<BoneNode> topLevelBones) {

    public record BoneNode(Model.Bone bone, List<BoneNode> children) {
    }

    public static GeometryTree fromModel(Model model) {
        Map<String, BoneNode> nodes = new LinkedHashMap<>();
        for (Model.Bone bone : model.geometry[0].bones) {
            nodes.put(bone.name, new BoneNode(bone, new ArrayList<>()));
        }
        List<BoneNode> topLevel = new ArrayList<>();
        for (BoneNode node : nodes.values()) {
            BoneNode parent = node.bone().parent == null ? null : nodes.get(node.bone().parent);
            (parent == null ? topLevel : parent.children()).add(node);
        }
        return new GeometryTree(topLevel);
    }
}
