package cyriro.com.tr.vwsatis.framework.singletons;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue, built on the application context. The stack is used
 * only by the first call; null means Volley's default.
 */
public class ServerContext {

    private static ServerContext instance;
    private final RequestQueue requestQueue;

    private ServerContext(Context context, BaseHttpStack httpStack) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), httpStack);
    }

    public static synchronized ServerContext getInstance(Context context, BaseHttpStack httpStack) {
        if (instance == null) {
            instance = new ServerContext(context, httpStack);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
