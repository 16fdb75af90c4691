/*
 * Sends typed server requests through Volley and routes each outcome back through a
 * RequestProcessor. For each call it first checks whether an equal request is already tracked. If
 * not, it lets the processor prepare, then builds a GsonRequest with the processor's headers and
 * success and error callbacks. It records the request in a shared map and queues it with the
 * configured timeout and no retries. The same map is handed to each GsonRequest and is emptied by
 * cancelAllExecutingRequests.
 */
package cyriro.com.tr.vwsatis.framework;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import cyriro.com.tr.vwsatis.framework.connection.RequestAttribute;
import cyriro.com.tr.vwsatis.framework.connection.RequestProcessor;
import cyriro.com.tr.vwsatis.framework.models.ErrorDTO;
import cyriro.com.tr.vwsatis.framework.models.ExecutingServerRequest;
import cyriro.com.tr.vwsatis.framework.singletons.ServerContext;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerManager {

    public interface SuccessListener<T> {
        void onSuccess(T response);
    }

    public interface FailListener {
        void onFail(List<ErrorDTO> errors);
    }

    private Gson gson = GsonUtilities.getInstance();
    /**
     * Tracks in-flight requests, keyed by the Volley request, with a wrapper of the attribute that
     * started each one; duplicate detection and cancellation both read it.
     */
    private Map<Request, ExecutingServerRequest> executingServerRequests;
    private RequestProcessor requestProcessor;

    public ServerManager(RequestProcessor requestProcessor) {
        executingServerRequests = new HashMap<>();
        this.requestProcessor = requestProcessor;
    }

    public <K> void request(final RequestAttribute requestAttribute, final Class<K> classOfT, final SuccessListener<K> successListener, final FailListener failListener) {
        // A request whose ExecutingServerRequest wrapper equals one already tracked is dropped
        // silently, and neither listener is ever called for it.
        if (executingServerRequests.containsValue(new ExecutingServerRequest(requestAttribute))) {
            return;
        }

        // Runs before headers are read and before queuing, so a processor's progress bar is
        // already shown when the request can complete.
        requestProcessor.requestWillBegin(requestAttribute);

        Map<String, String> headers = requestProcessor.extraRequestHeaders();
        GsonRequest<K> gsonRequest = new GsonRequest<>(executingServerRequests, headers, requestAttribute, classOfT, new Response.Listener<K>() {
            @Override
            public void onResponse(K response) {
                requestProcessor.processSuccess(requestAttribute, successListener, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestProcessor.processError(error, requestAttribute, classOfT, successListener, failListener);
            }
        });
        // Registered before queuing, so the entry exists before any callback can run.
        executingServerRequests.put(gsonRequest, new ExecutingServerRequest(requestAttribute));
        addRequestToQueue(gsonRequest, Config.REQUEST_TIMEOUT);
    }

    public void cancelAllExecutingRequests() {
        // Cancels every tracked request, then forgets them all, so a later identical request is no
        // longer treated as a duplicate.
        for (Map.Entry<Request, ExecutingServerRequest> executingRequest : executingServerRequests.entrySet()) {
            executingRequest.getKey().cancel();
        }

        executingServerRequests.clear();
    }

    private <T> void addRequestToQueue(Request<T> request, int timeOut) {
        // Tags the request with its processor and sets the timeout in milliseconds with zero
        // retries, using the default backoff multiplier.
        request.setTag(requestProcessor);
        // No retries
        request.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ServerContext.getInstance(requestProcessor.getContext(), null).addToRequestQueue(request);
    }

    public static class Config {
        /**
         * Static settings with no defaults; they must be assigned before the first request, and
         * REQUEST_TIMEOUT is used as the per-request timeout in milliseconds.
         */
        public static String BASE_URL;

        public static int REQUEST_TIMEOUT;
    }
}
