package frame.callback.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply: the body text as received, read as a JSON object on first use. A missing or
 * non-JSON body reads as a null object.
 */
public class ApiResponse {
    public static final String PAGE_MINE = "mine";
    public static final String SCENE_HOME = "home";

    /** The screen the user is on, set by the screens when they come to the front. */
    private static volatile String currentPage;

    private final String text;
    private JSONObject json;
    private boolean parsed;

    public ApiResponse(String text) {
        this.text = text;
    }

    public static void setCurrentPage(String page) {
        currentPage = page;
    }

    public static void setScene(String scene) {
        setCurrentPage(scene);
    }

    public static String getCurrentPage() {
        return currentPage;
    }

    public String getText() {
        return text;
    }

    public synchronized JSONObject getJson() {
        if (!parsed) {
            parsed = true;
            if (text != null) {
                try {
                    json = new JSONObject(text.trim());
                } catch (JSONException e) {
                    json = null;
                }
            }
        }
        return json;
    }

    public JSONObject getJsonObject() {
        return getJson();
    }

    public JSONObject getData() {
        return getJson();
    }

    public JSONObject execute() {
        return getJson();
    }

    /** The field's text, or "" when the field or the JSON body is missing. */
    public String getString(String key) {
        JSONObject object = getJson();
        return object == null ? "" : object.optString(key);
    }

    @Override
    public String toString() {
        return String.valueOf(text);
    }
}
