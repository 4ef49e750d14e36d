// Stand-in for the wearable support library's WatchViewStub (com.android.support:wearable is not
// on Maven Central): a FrameLayout whose screen content is written inline as its children; it
// reports itself inflated once those children are in place.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {
    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private OnLayoutInflatedListener listener;
    private boolean inflated;

    public WatchViewStub(Context context) {
        super(context);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
        if (inflated && listener != null) {
            listener.onLayoutInflated(this);
        }
    }

    /**
     * Fires once this view's own inline children are inflated; the library's WatchViewStub instead
     * inflates its rectLayout or roundLayout by screen shape when window insets arrive.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;
        if (listener != null) {
            listener.onLayoutInflated(this);
        }
    }
}
