/*
 * Wraps one Intent aimed at an activity class; IntentUtilities.setData turns each extra into JSON,
 * and the calls chain.
 */
package cyriro.com.tr.vwsatis.framework.support;

import android.content.Context;
import android.content.Intent;

import cyriro.com.tr.vwsatis.framework.BaseActivity;
import cyriro.com.tr.vwsatis.framework.utilities.IntentUtilities;

/**
 * Builds an activity intent whose extras are JSON, read back with IntentUtilities.getData.
 */
public class IntentBuilder {

    private final Intent intent;

    public IntentBuilder(Context context, Class cls) {
        intent = new Intent(context, cls);
    }

    public IntentBuilder extra(String key, Object value) {
        IntentUtilities.setData(intent, key, value);
        return this;
    }

    public IntentBuilder transitionMode(BaseActivity.TransitionMode transitionMode) {
        // The mode is stored as the enum's JSON text under the key that
        // IntentUtilities.getTransitionMode reads.
        return extra(IntentUtilities.EXTRA_KEY_TRANSITION_MODE, transitionMode);
    }

    public Intent build() {
        // Returns the builder's own intent, so calling extra afterwards still changes it.
        return intent;
    }
}
