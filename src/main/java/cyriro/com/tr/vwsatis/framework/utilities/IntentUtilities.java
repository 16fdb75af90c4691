package cyriro.com.tr.vwsatis.framework.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cyriro.com.tr.vwsatis.framework.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Intent extras are carried as JSON strings. The transition mode travels the same way and is
 * LeftRight when absent.
 */
public class IntentUtilities {

    public static final String EXTRA_KEY_TRANSITION_MODE = "transitionMode";

    public static Intent setData(Intent intent, String key, Object data) {
        intent.putExtra(key, GsonUtilities.getInstance().toJson(data));
        return intent;
    }

    /**
     * Returns null when the extra is absent.
     */
    public static <T> T getData(Intent intent, String key, Class<T> clazz) {
        return GsonUtilities.getInstance().fromJson(intent.getStringExtra(key), clazz);
    }

    public static BaseActivity.TransitionMode getTransitionMode(Intent intent) {
        BaseActivity.TransitionMode transitionMode = getData(intent, EXTRA_KEY_TRANSITION_MODE, BaseActivity.TransitionMode.class);
        return transitionMode != null ? transitionMode : BaseActivity.TransitionMode.LeftRight;
    }

    /**
     * Writes the bitmap as JPEG to the app's private files under the given name.
     */
    public static void savePictureToInternalStorage(Bitmap bitmap, Context context, String name) {
        try (FileOutputStream outputStream = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
