package cyriro.com.tr.vwsatis.framework.utilities;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down whole seconds on the main thread. start() ticks the full count at once, then once a
 * second, and calls the finish handler when it reaches 0. Calling start() again restarts it.
 */
public class Countdown {

    public interface OnTickEventHandler {
        void onTick(int seconds);
    }

    public interface OnFinishEventHandler {
        void onFinish();
    }

    private final int seconds;
    private int remaining;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTickEventHandler onTickEventHandler;
    private OnFinishEventHandler onFinishEventHandler;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining > 0) {
                onTickEventHandler.onTick(remaining);
                handler.postDelayed(this, 1000);
            } else {
                onFinishEventHandler.onFinish();
            }
        }
    };

    public Countdown(int seconds) {
        this.seconds = seconds;
    }

    public void setOnTickEventHandler(OnTickEventHandler onTickEventHandler) {
        this.onTickEventHandler = onTickEventHandler;
    }

    public void setOnFinishEventHandler(OnFinishEventHandler onFinishEventHandler) {
        this.onFinishEventHandler = onFinishEventHandler;
    }

    public void start() {
        handler.removeCallbacks(tick);
        remaining = seconds;
        onTickEventHandler.onTick(remaining);
        handler.postDelayed(tick, 1000);
    }
}
