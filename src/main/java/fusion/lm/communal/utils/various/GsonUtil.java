package fusion.lm.communal.utils.various;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

    /**
     * Null values are written too, so a map keeps every key it was given.
     */
    private static final Gson gson = new GsonBuilder().serializeNulls().create();

    public static String GsonToString(Object object) {
        return gson.toJson(object);
    }

    /**
     * null when json is not a valid cls.
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            LmGameLogger.e("lmgame_sdk", "GsonToBean: " + e.getMessage());
            return null;
        }
    }
}
