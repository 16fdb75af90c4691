/*
 * Handles request outcomes without any UI. Every error hook forwards the error to the fail
 * listener as a one-element list, and the listener is skipped when it is null. Success responses
 * go straight to the success listener.
 */
package cyriro.com.tr.vwsatis.framework.connection;

import android.content.Context;

import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.models.ErrorDTO;

import java.util.ArrayList;
import java.util.Collections;

public class BackgroundRequestProcessor extends RequestProcessorSkeleton {

    /**
     * The context is used only by the skeleton for message strings and the auth token.
     */
    public BackgroundRequestProcessor(Context context) {
        super(context);
    }

    @Override
    void handleServerFailError(ErrorDTO error, RequestAttribute requestAttribute, ServerManager.FailListener failListener) {
        if (failListener != null) {
            failListener.onFail(Collections.singletonList(error));
        }
    }

    @Override
    void handleBusinessError(ErrorDTO error, RequestAttribute requestAttribute, ServerManager.FailListener failListener) {
        if (failListener != null) {
            failListener.onFail(Collections.singletonList(error));
        }
    }

    @Override
    void handleGeneralError(ErrorDTO error, RequestAttribute requestAttribute, ServerManager.FailListener failListener) {
        if (failListener != null) {
            failListener.onFail(Collections.singletonList(error));
        }
    }

    @Override
    void handleForceUpdateError(RequestAttribute requestAttribute, ServerManager.FailListener failListener) {
        // The force-update hook receives no ErrorDTO, so the listener gets an empty list here
        // rather than a one-element one.
        if (failListener != null) {
            failListener.onFail(new ArrayList<ErrorDTO>());
        }
    }

    @Override
    public <K> void processSuccess(RequestAttribute requestAttribute, ServerManager.SuccessListener<K> successListener, K response) {
        if (successListener != null) {
            successListener.onSuccess(response);
        }
    }
}
