/*
 * Ties request handling to a BaseActivity. A progress bar is shown before UI requests and hidden
 * on success or error. The skeleton's error categories become dialogs, inline errors or screen
 * changes, depending on the attribute's BlockUI mode and display flag. Every path except session
 * loss and force update also forwards the error to the fail listener.
 */
package cyriro.com.tr.vwsatis.framework.connection;

import android.content.Intent;

import com.android.volley.VolleyError;

import cyriro.com.tr.vwsatis.common.activity.ForceUpdateActivity;
import cyriro.com.tr.vwsatis.framework.BaseActivity;
import cyriro.com.tr.vwsatis.framework.BlockUI;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.models.ErrorDTO;
import cyriro.com.tr.vwsatis.framework.support.IntentBuilder;
import cyriro.com.tr.vwsatis.framework.utilities.DialogUtilities;
import cyriro.com.tr.vwsatis.home.activity.NonSecureHomeActivity;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

public class ActivityRequestProcessor extends RequestProcessorSkeleton {

    /**
     * The activity that hosts the progress bar, dialogs and navigation for every request this
     * processor handles.
     */
    private final BaseActivity activity;

    public ActivityRequestProcessor(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void requestWillBegin(RequestAttribute requestAttribute) {
        // Plain RequestAttribute requests run without a progress bar; only UiRequestAttribute
        // requests show one, scoped to forView when it is set.
        if (!(requestAttribute instanceof UiRequestAttribute)) {
            return;
        }

        UiRequestAttribute uiRequestAttribute = (UiRequestAttribute)requestAttribute;
        if (uiRequestAttribute.getForView() != null) {
            activity.showProgressBar(uiRequestAttribute.getBlockUI(), uiRequestAttribute.getForView());
        } else {
            activity.showProgressBar(uiRequestAttribute.getBlockUI());
        }
    }

    @Override
    public <K> void processError(VolleyError error, final RequestAttribute requestAttribute, final Class<K> classOfT, ServerManager.SuccessListener<K> successListener, ServerManager.FailListener failListener) {
        super.processError(error, requestAttribute, classOfT, successListener, failListener);
        // The base handling, including dialogs, runs before the progress bar is hidden. Plain
        // RequestAttribute requests show no progress bar, so there is none to hide.
        if (!(requestAttribute instanceof UiRequestAttribute)) {
            return;
        }
        UiRequestAttribute uiRequestAttribute = (UiRequestAttribute)requestAttribute;

        // In CONTENT_NOT_READY mode the bar is left in place here; business errors in that mode
        // are shown with showError on the same view instead.
        if (!BlockUI.CONTENT_NOT_READY.equals(uiRequestAttribute.getBlockUI())) {
            activity.hideProgressBar(uiRequestAttribute.getForView());
        }
    }

    /**
     * Shows an alert that finishes the activity once it is dismissed. The fail listener is
     * notified right away rather than after the dialog closes.
     */
    void handleServerFailError(ErrorDTO error, RequestAttribute requestAttribute, ServerManager.FailListener failListener) {
        DialogUtilities.errorAlert(activity, error.getMessage(), new DialogUtilities.CompletionListener() {
            @Override
            public void onComplete() {
                activity.finish();
            }
        });

        if (failListener != null) {
            failListener.onFail(Collections.singletonList(error));
        }
    }

    void handleBusinessError(ErrorDTO error, RequestAttribute requestAttribute, ServerManager.FailListener failListener) {
        // Non-UI requests skip all display and only notify the listener.
        if (!(requestAttribute instanceof UiRequestAttribute)) {
            if (failListener != null) {
                failListener.onFail(Collections.singletonList(error));
            }
            return;
        }

        UiRequestAttribute uiRequestAttribute = (UiRequestAttribute)requestAttribute;
        // NONE shows nothing and CONTENT_NOT_READY shows the message inline. Every other mode
        // shows a dialog only when displayError is set and the message is not blank. The listener
        // is notified in all three cases.
        switch (uiRequestAttribute.getBlockUI()) {
            case NONE:
                break;
            case CONTENT_NOT_READY:
                activity.showError(error.getMessage(), uiRequestAttribute.getForView());
                break;
            default:
                if (uiRequestAttribute.getDisplayError() && !StringUtils.isBlank(error.getMessage())) {
                    DialogUtilities.errorAlert(activity, error.getMessage());
                }
                break;
        }

        if (failListener != null) {
            failListener.onFail(Collections.singletonList(error));
        }
    }

    void handleGeneralError(ErrorDTO error, RequestAttribute requestAttribute, ServerManager.FailListener failListener) {

        // The id "401" is set by the skeleton for the CONFIRMATION category from the HTTP status.
        // It clears the task and opens NonSecureHomeActivity without notifying the fail listener.
        // Other general errors carry id "-" and follow the business-error display rules.
        if(error.getId().contentEquals("401")){
            IntentBuilder intentBuilder = new IntentBuilder(activity, NonSecureHomeActivity.class);
            intentBuilder.transitionMode(BaseActivity.TransitionMode.Modal);
            Intent intent = intentBuilder.build();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }else{
            handleBusinessError(error, requestAttribute, failListener);
        }


    }

    @Override
    void handleForceUpdateError(RequestAttribute requestAttribute, ServerManager.FailListener failListener) {
        // Replaces the whole task with ForceUpdateActivity; the fail listener is not called.
        IntentBuilder intentBuilder = new IntentBuilder(activity, ForceUpdateActivity.class);
        intentBuilder.transitionMode(BaseActivity.TransitionMode.Modal);
        Intent intent = intentBuilder.build();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    public <K> void processSuccess(RequestAttribute requestAttribute, ServerManager.SuccessListener<K> successListener, K response) {
        // The bar is hidden before the listener runs. Plain attributes hide it with a null view
        // even though requestWillBegin showed none for them.
        if (requestAttribute instanceof UiRequestAttribute) {
            UiRequestAttribute uiRequestAttribute = (UiRequestAttribute)requestAttribute;
            activity.hideProgressBar(uiRequestAttribute.getForView());
        } else {
            activity.hideProgressBar(null);
        }

        if (successListener != null) {
            successListener.onSuccess(response);
        }
    }
}
