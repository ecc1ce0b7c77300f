/*
 * Touch events build a Path; onDraw paints the off-screen bitmap and then that path over it; on
 * lift the path is drawn into the bitmap through bitmapCanvas and cleared. The bitmap exists only
 * once onSizeChanged sees a positive size, and reset whites it out in place.
 */
package nornetro.fit.booking.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger drawing in black on white. Each finished stroke is drawn into the bitmap getBitmap
 * returns; the stroke under the finger is only painted on screen.
 */
public class DoodleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // The width is given in dp, so on density 2.0 the line is 6 px wide.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // Each new size makes a new white bitmap, which drops earlier strokes; zero sizes are
            // skipped because createBitmap rejects them.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawColor(Color.WHITE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // The bitmap is drawn first so that the stroke in progress shows on top of it.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // This relies on onSizeChanged having created bitmapCanvas. The reset stops onDraw
                // from painting this stroke again and keeps the next stroke from joining it.
                bitmapCanvas.drawPath(path, paint);
                path.reset();
                break;
        }
        invalidate();
        // Returning true claims the gesture, so its MOVE and UP events reach this view.
        return true;
    }

    public void reset() {
        path.reset();
        if (bitmap != null) {
            bitmap.eraseColor(Color.WHITE);
        }
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
