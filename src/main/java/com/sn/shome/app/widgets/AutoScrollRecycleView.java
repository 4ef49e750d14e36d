/*
 * A RecyclerView that starts a scroll thread running AutoScrollTask, with an AutoScrollHandler, as
 * soon as it is built. The running and attached flags are shared with that thread. Attaching to a
 * window sets both flags and starts a new thread if the old one has ended; detaching clears them.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AutoScrollRecycleView extends RecyclerView {
    /**
     * Volatile because these flags are written on the UI thread and can be read from the scroll
     * thread.
     */
    volatile boolean running;
    volatile boolean attached;
    boolean touched;
    int scrollInterval = 6000;
    int densityPx = 0;
    Handler scrollHandler;
    Thread scrollThread;

    public AutoScrollRecycleView(Context context) {
        this(context, null);
    }
    public AutoScrollRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        running = false;
        attached = false;
        touched = false;

        scrollHandler = new AutoScrollHandler(this);
        // Each thread gets a new AutoScrollTask bound to this view.
        scrollThread = new Thread(new AutoScrollTask(this));

        attached = true;
        running = true;
        scrollThread.start();

        float density = context.getResources().getDisplayMetrics().density;
        // Two dp converted to pixels and rounded to nearest; at density 3.0, 2 * 3.0 + 0.5 = 6.5
        // truncates to 6.
        densityPx = (int) (2.0f * density + 0.5f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        running = true;
        // A Thread cannot be started twice, so a finished thread is replaced rather than
        // restarted; a live one is kept.
        if (!scrollThread.isAlive()) {
            scrollThread = new Thread(new AutoScrollTask(this));
            scrollThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        attached = false;
        super.onDetachedFromWindow();
    }
}
