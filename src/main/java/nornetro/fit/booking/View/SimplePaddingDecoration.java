/*
 * Adds a fixed gap under each RecyclerView row by setting only the bottom offset.
 */
package nornetro.fit.booking.View;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 8 dp of space below every row.
 */
public class SimplePaddingDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SimplePaddingDecoration(Context context) {
        // The gap is 8 dp in pixels: on density 2.0 it is round(16.0) = 16 px, and on density 1.5
        // it is 12 px.
        space = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = space;
    }
}
