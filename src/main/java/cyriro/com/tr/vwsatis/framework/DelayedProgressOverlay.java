/*
 * A full-size overlay that appears at once but shows its spinner only after delayInMiliseconds, so
 * short requests never flash one. For CONTENT and WINDOW the dimming fade also waits for that
 * delay. Every show, hide and showError first cancels the pending runner, hides the spinner,
 * clears the error text and resets the activity's disableUserInteraction, which show sets again
 * for WINDOW. The context must be a BaseActivity, because cancel and show cast it to write that
 * flag.
 */
package cyriro.com.tr.vwsatis.framework;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

public class DelayedProgressOverlay extends FrameLayout
{
    /**
     * Read when show posts the runner, so a change affects only later show calls.
     */
    public int delayInMiliseconds = 1000;

    /**
     * Static and shared by all overlays, but each overlay removes only its own runner.
     */
    private static Handler handler = new Handler();

    private Runnable runner;
    private ProgressBar progressBar;
    private BaseTextView textView;
    private Integer colorFrom = Color.parseColor("#00FFFFFF");
    private Integer colorTo = Color.parseColor("#60000000");
    private Integer opaqueBackGroundColor = Color.parseColor("#FFFFFFFF");

    public DelayedProgressOverlay(Context context)
    {
        super(context, null);

        this.progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarParams);

        addView(progressBar);

        this.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);

        // Setting a click listener makes the overlay clickable, so it consumes taps and they do
        // not reach the views beneath it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(DelayedProgressOverlay.class.getSimpleName(), "OnClick!");
            }
        });
    }

    private void fadeInOverlay() {
        // Animates the background over 300 ms from colorFrom to colorTo, interpolating each ARGB
        // channel. The spinner is shown as the fade starts.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(300); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setBackgroundColor((Integer)animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
        progressBar.setVisibility(VISIBLE);
    }

    private void showProgressBar()
    {
        progressBar.setVisibility(VISIBLE);
    }

    public void show(BlockUI blockUI)
    {
        // Cancelling first drops any runner from an earlier show, so only the latest mode's delay
        // counts. It also resets disableUserInteraction before WINDOW sets it again.
        cancel();

        switch (blockUI)
        {
            case NONE:
                break;
            case CONTENT_NOT_READY:

                // The opaque background hides the content at once; only the spinner waits for the
                // delay.
                setBackgroundColor(opaqueBackGroundColor);
                this.setVisibility(VISIBLE);

                runner = new Runnable() {
                    @Override
                    public void run() {
                        showProgressBar();
                    }
                };

                handler.postDelayed(runner, delayInMiliseconds);
                break;

            case CONTENT:
            case WINDOW:
                // Starts at the fade's first colour, so the overlay is in place and catching taps
                // before any dimming shows.
                setBackgroundColor(colorFrom);
                this.setVisibility(VISIBLE);

                runner = new Runnable() {
                    @Override
                    public void run() {
                        fadeInOverlay();
                    }
                };

                if (blockUI == BlockUI.WINDOW) {
                    ((BaseActivity) getContext()).disableUserInteraction = true;
                }

                handler.postDelayed(runner, delayInMiliseconds);

                break;

        }
    }

    public void hide()
    {
        cancel();
        this.setVisibility(INVISIBLE);
    }

    public void showError(String message)
    {
        // Drops any pending runner and hides the spinner, so the message replaces the progress
        // display. The text view is created once and reused.
        cancel();
        this.setVisibility(VISIBLE);

        if (textView == null)
        {
            textView = new BaseTextView(getContext(), null);

            FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.gravity = Gravity.CENTER;
            textView.setGravity(Gravity.CENTER);

            textView.setLayoutParams(textViewParams);
            addView(textView);
        }

        textView.setText(message);
    }

    private void cancel()
    {
        handler.removeCallbacks(runner);
        progressBar.setVisibility(INVISIBLE);

        if (textView != null)
        {
            textView.setText(null);
        }

        ((BaseActivity)getContext()).disableUserInteraction = false;
    }
}
