/*
 * Shared base for request processors. It sorts a VolleyError into an ErrorCategory by HTTP status,
 * builds an ErrorDTO with a localized message or one parsed from the response body, and passes it
 * to one of four abstract hooks that subclasses implement. It also supplies the default headers,
 * including the stored auth token, and no-op defaults for the start hooks.
 */
package cyriro.com.tr.vwsatis.framework.connection;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.framework.ErrorCategory;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.models.ErrorDTO;
import cyriro.com.tr.vwsatis.framework.models.VWTABaseResponseDTO;
import cyriro.com.tr.vwsatis.framework.models.VWTAModelStateDTO;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwtasatis.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class RequestProcessorSkeleton implements RequestProcessor {

    /**
     * Used to look up message strings and to reach the ApplicationContext that holds the token.
     */
    private final Context context;

    public RequestProcessorSkeleton(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldRequestBegin(RequestAttribute requestAttribute) {
        return true;
    }

    @Override
    public void requestWillBegin(RequestAttribute requestAttribute) { }

    /**
     * Each hook receives a ready-made ErrorDTO, except the force-update hook, which gets none;
     * each subclass decides whether to notify failListener.
     */
    abstract void handleServerFailError(ErrorDTO error, RequestAttribute requestAttribute, ServerManager.FailListener failListener);

    abstract void handleBusinessError(ErrorDTO error, RequestAttribute requestAttribute, ServerManager.FailListener failListener);

    abstract void handleGeneralError(ErrorDTO error, RequestAttribute requestAttribute, ServerManager.FailListener failListener);

    abstract void handleForceUpdateError(RequestAttribute requestAttribute, ServerManager.FailListener failListener);

    @Override
    public <K> void processError(VolleyError error, RequestAttribute requestAttribute, Class<K> classOfT, ServerManager.SuccessListener<K> successListener, ServerManager.FailListener failListener) {
        ErrorCategory errorCategory = getErrorCategory(error);

        // With no response or no body, the id is "-" and the message is chosen by error type:
        // NoConnectionError gives the connection message, TimeoutError the timeout message, and
        // anything else the general network message. The category computed above is not used on
        // this path.
        if (error.networkResponse == null || error.networkResponse.data == null) {
            handleGeneralError(error instanceof NoConnectionError ? new ErrorDTO("-", null, context.getString(R.string.network_connection_error)) :
                    error instanceof TimeoutError ? new ErrorDTO("-", null, context.getString(R.string.network_timeout_error)) :
                            new ErrorDTO("-", null, context.getString(R.string.network_general_error)), requestAttribute, failListener);
            return;
        }

        NetworkResponse networkResponse = error.networkResponse;
        // 500 goes to handleServerFailError. 401 is routed through handleGeneralError with id
        // "401". 200 has its body parsed as a business error, 100 triggers force update, and any
        // other status gives a general message formatted with the status code.
        switch (errorCategory) {
            case SERVERFAILED:
                ErrorDTO serverFailError = new ErrorDTO();
                serverFailError.setId(String.valueOf(networkResponse.statusCode));
                serverFailError.setMessage(context.getString(R.string.network_general_error));
                handleServerFailError(serverFailError, requestAttribute, failListener);
                break;
            case CONFIRMATION:
                ErrorDTO userConfirmationError = new ErrorDTO();
                userConfirmationError.setId(String.valueOf(networkResponse.statusCode));
                userConfirmationError.setMessage(context.getString(R.string.network_user_confirmation_error));
                handleGeneralError(userConfirmationError, requestAttribute, failListener);
                break;
            case BUSINESS:
                VWTABaseResponseDTO baseResponseDTO = GsonUtilities.getInstance().fromJson(new String(networkResponse.data), VWTABaseResponseDTO.class);
                // The ErrorDTO id is the body's responseState. When the message is
                // "GeneralError.InvalidModel" and model states exist, the first state's first
                // message is used, or that state's code if it has no messages. Example: states
                // [{code "X", messages []}] give message "X". In all other cases the top-level
                // message is used.
                handleBusinessError(baseResponseDTO.getMessage().equals("GeneralError.InvalidModel") && baseResponseDTO.getModelStateList().size() > 0? (baseResponseDTO.getModelStateList().get(0).getMessageList().size() > 0)? new ErrorDTO(String.valueOf(baseResponseDTO.getResponseState()), null, baseResponseDTO.getModelStateList().get(0).getMessageList().get(0)) : new ErrorDTO(String.valueOf(baseResponseDTO.getResponseState()), null, baseResponseDTO.getModelStateList().get(0).getCode()) : new ErrorDTO(String.valueOf(baseResponseDTO.getResponseState()), null, baseResponseDTO.getMessage()), requestAttribute, failListener);
                break;
            case GENERAL:
                handleGeneralError(new ErrorDTO("-", null, context.getString(R.string.network_http_error, networkResponse.statusCode)), requestAttribute, failListener);
                break;
            case FORCE_UPDATE:
                handleForceUpdateError(requestAttribute, failListener);
                break;
            // Reached only if getErrorCategory is overridden to return another category; then no
            // hook runs and no listener is notified.
            default:
                break;
        }
    }

    @Override
    public Map<String, String> extraRequestHeaders() {
        // A new map is built on every call with fixed Locale and Company values. Authorization is
        // added only when the stored token is not blank.
        Map<String, String> extraRequestHeaders = new HashMap<>();
        extraRequestHeaders.put("Locale", "tr");
        extraRequestHeaders.put("Company", "2");

        String token = ApplicationContext.getInstance(getContext()).getToken();
        if (!StringUtils.isBlank(token)) {
            extraRequestHeaders.put("Authorization", token);
        }

        return extraRequestHeaders;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    protected ErrorCategory getErrorCategory(VolleyError error) {
        // Checks run in order: missing response or body, then 500, 200, 100 and 401. Any other
        // status falls back to GENERAL.
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return ErrorCategory.GENERAL;
        }

        if (error.networkResponse.statusCode == 500) {
            return ErrorCategory.SERVERFAILED;
        }

        if (error.networkResponse.statusCode == 200) {
            return ErrorCategory.BUSINESS;
        }

        if (error.networkResponse.statusCode == 100) {
            return ErrorCategory.FORCE_UPDATE;
        }

        if (error.networkResponse.statusCode == 401) {
            return ErrorCategory.CONFIRMATION;
        }

        return ErrorCategory.GENERAL;
    }
}
