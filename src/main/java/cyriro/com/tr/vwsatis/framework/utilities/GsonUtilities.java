package cyriro.com.tr.vwsatis.framework.utilities;

import com.google.gson.Gson;

/**
 * The one Gson instance used for requests, responses, intent extras and stored values.
 */
public class GsonUtilities {

    private static final Gson gson = new Gson();

    public static Gson getInstance() {
        return gson;
    }
}
