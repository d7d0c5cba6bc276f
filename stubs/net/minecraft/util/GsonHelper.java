// Stand-in for Minecraft's GsonHelper: only fromJson, which parses a string with the given Gson.
package net.minecraft.util;

import com.google.gson.Gson;

public class GsonHelper {

    public static <T> T m_13794_(Gson gson, String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
