/*
 * Lists the two supported HTTP methods and maps each one to the matching Volley Request.Method
 * integer used when building requests.
 */
package cyriro.com.tr.vwsatis.framework.connection;

import com.android.volley.Request;

public enum RequestMethod {
    POST,
    GET;

    public int toVolleyMethod() {
        switch (this) {
            case POST:
                return Request.Method.POST;
            case GET:
                return Request.Method.GET;
            default:
                // Will never reach here anyway
                return Request.Method.POST;
        }
    }
}
