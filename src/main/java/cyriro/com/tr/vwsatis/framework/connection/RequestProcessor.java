/*
 * Callbacks that ServerManager calls around each request. It calls requestWillBegin first, then
 * reads extraRequestHeaders, and later calls processSuccess or processError from the Volley
 * listeners. Implementations decide how each outcome reaches the user and the caller's listeners.
 */
package cyriro.com.tr.vwsatis.framework.connection;

import android.content.Context;

import com.android.volley.VolleyError;

import cyriro.com.tr.vwsatis.framework.ServerManager;

import java.util.Map;

public interface RequestProcessor {

    Map<String, String> extraRequestHeaders();

    Context getContext();

    boolean shouldRequestBegin(RequestAttribute requestAttribute);

    void requestWillBegin(RequestAttribute requestAttribute);

    <K> void processSuccess(RequestAttribute requestAttribute, ServerManager.SuccessListener<K> successListener, K response);

    <K> void processError(VolleyError error, RequestAttribute requestAttribute, Class<K> classOfT, ServerManager.SuccessListener<K> successListener, ServerManager.FailListener failListener);
}
