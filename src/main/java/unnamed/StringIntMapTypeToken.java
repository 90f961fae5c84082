/*
 * Carries the Map<String, Integer> type so Gson builds typed maps.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class StringIntMapTypeToken extends TypeToken<Map<String, Integer>> {
    StringIntMapTypeToken() {
    }
}
