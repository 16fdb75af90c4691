package cyriro.com.tr.vwtasatis.components.imageviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws its picture clipped to the largest circle that fits the view, with a border ring of
 * borderWidth pixels inside that circle. The border is not drawn while its width is 0.
 */
public class RoundedImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public RoundedImageView(Context context, AttributeSet attribute) {
        super(context, attribute);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);

        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();

        if (borderWidth > 0) {
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
