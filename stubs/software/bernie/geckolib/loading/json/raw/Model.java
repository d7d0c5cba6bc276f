// Stand-in for GeckoLib's raw Model: a Bedrock geo file as Gson reads it.
package software.bernie.geckolib.loading.json.raw;

import com.google.gson.annotations.SerializedName;

public class Model {

    @SerializedName("minecraft:geometry")
    public Geometry[] geometry;

    public static class Geometry {
        public Bone[] bones;
    }

    public static class Bone {
        public String name;
        public String parent;
        public double[] pivot;
        /** In degrees. */
        public double[] rotation;
        public Boolean neverRender;
        public Cube[] cubes;
    }

    public static class Cube {
        public double[] origin;
        public double[] size;
    }
}
