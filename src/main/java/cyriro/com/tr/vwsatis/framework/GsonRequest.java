/*
 * Turns a RequestAttribute into a Volley call to ServerManager.Config.BASE_URL plus its action,
 * and unwraps the server's envelope. The static getMethod and getUrl feed the super constructor,
 * and getBody supplies the POST body. parseNetworkResponse runs on Volley's worker thread, and
 * deliverResponse or deliverError runs on the delivery thread. Both delivery paths remove this
 * request from the shared executingServerRequests map, so a later identical request is no longer
 * seen as in flight.
 */
package cyriro.com.tr.vwsatis.framework;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cyriro.com.tr.vwsatis.framework.connection.RequestAttribute;
import cyriro.com.tr.vwsatis.framework.connection.RequestMethod;
import cyriro.com.tr.vwsatis.framework.models.ExecutingServerRequest;
import cyriro.com.tr.vwsatis.framework.models.VWTABaseResponseDTO;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request for one RequestAttribute. POST sends the parameters as a JSON body, GET as the
 * query string. The answer is a VWTABaseResponseDTO envelope: with responseState SUCCESS its data
 * is delivered as K, otherwise the 200 response goes to the error listener, where it is read as a
 * business error. The request leaves the executing map when it is delivered either way.
 */
public class GsonRequest<K> extends Request<K> {

    private static final int SUCCESS = 1;

    private final Gson gson = GsonUtilities.getInstance();
    private final Map<Request, ExecutingServerRequest> executingServerRequests;
    private final Map<String, String> headers;
    private final RequestAttribute requestAttribute;
    private final Class<K> clazz;
    private final Response.Listener<K> listener;

    public GsonRequest(Map<Request, ExecutingServerRequest> executingServerRequests, Map<String, String> headers, RequestAttribute requestAttribute, Class<K> clazz, Response.Listener<K> listener, Response.ErrorListener errorListener) {
        // Method and URL come from static helpers because instance fields are not yet assigned
        // when the super constructor runs.
        super(getMethod(requestAttribute).toVolleyMethod(), getUrl(requestAttribute), errorListener);
        this.executingServerRequests = executingServerRequests;
        this.headers = headers;
        this.requestAttribute = requestAttribute;
        this.clazz = clazz;
        this.listener = listener;
    }

    /**
     * A missing method means POST, as in UiRequestAttribute.
     */
    private static RequestMethod getMethod(RequestAttribute requestAttribute) {
        return requestAttribute.getRequestMethod() != null ? requestAttribute.getRequestMethod() : RequestMethod.POST;
    }

    private static String getUrl(RequestAttribute requestAttribute) {
        String url = ServerManager.Config.BASE_URL + requestAttribute.getAction();
        String json = requestAttribute.getParameterAsJsonString();
        // Only a GET with parameters gets a query string; a POST keeps the bare URL and sends the
        // JSON as its body instead.
        if (getMethod(requestAttribute) != RequestMethod.GET || json == null) {
            return url;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        JsonObject parameters = GsonUtilities.getInstance().fromJson(json, JsonObject.class);
        for (Map.Entry<String, JsonElement> parameter : parameters.entrySet()) {
            JsonElement value = parameter.getValue();
            // Primitives go in unquoted and anything else as its JSON text, so
            // {"page":2,"filter":{"x":1}} gives page=2 and filter={"x":1}, each encoded by
            // Uri.Builder.
            builder.appendQueryParameter(parameter.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return builder.build().toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        String json = requestAttribute.getParameterAsJsonString();
        // Only POST carries a body; for a GET the same JSON is already in the URL, so it is not
        // sent twice.
        return (getMethod(requestAttribute) == RequestMethod.POST && json != null) ? json.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    protected Response<K> parseNetworkResponse(NetworkResponse response) {
        VWTABaseResponseDTO envelope = gson.fromJson(new String(response.data, StandardCharsets.UTF_8), VWTABaseResponseDTO.class);
        if (envelope.getResponseState() != SUCCESS) {
            // The VolleyError keeps the whole NetworkResponse, so the error listener can parse the
            // envelope again and read its message and modelStateList.
            return Response.error(new VolleyError(response));
        }

        // The payload is converted from the data element to the caller's class; when data is null,
        // Gson returns null, so K can be null.
        return Response.success(gson.fromJson(envelope.getData(), clazz), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(K response) {
        // The request is removed before the listener runs, so the map no longer holds it while the
        // listener works.
        executingServerRequests.remove(this);
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        executingServerRequests.remove(this);
        super.deliverError(error);
    }
}
