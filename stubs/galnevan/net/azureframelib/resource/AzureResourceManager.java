// Stand-in for the maker's optional library (azureframelib): its resource manager, here the file at
// the given path when it exists.
package galnevan.net.azureframelib.resource;

import java.io.File;

public final class AzureResourceManager {

    public static File findModelFile(String path) {
        File file = new File(path);
        return file.isFile() ? file : null;
    }

    public static File findAnimationFile(String path) {
        return findModelFile(path);
    }
}
