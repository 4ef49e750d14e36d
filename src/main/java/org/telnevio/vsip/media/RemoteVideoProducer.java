/*
 * Provides a display surface for a video session as an Android View, built on first demand and
 * kept for reuse. startPreview stores any non-null context it receives and creates the surface
 * view once a context is known. On every call it shows the view, lets its size follow the layout
 * and moves it to the front. With no context from either setContext or the argument, nothing is
 * built and null comes back.
 */
package org.telnevio.vsip.media;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.nio.ByteBuffer;

public class RemoteVideoProducer {
    private static final String TAG = RemoteVideoProducer.class
            .getCanonicalName();
    private static final int CALLABACK_BUFFERS_COUNT = 3;
    @SuppressWarnings("unused")
    private static final int DEFAULT_VIDEO_FPS = 15;
    @SuppressWarnings("unused")
    private static final int DEFAULT_VIDEO_WIDTH = 176;
    @SuppressWarnings("unused")
    private static final int DEFAULT_VIDEO_HEIGHT = 144;

    private ByteBuffer mVideoFrame = null;

    private Context mContext;

    private VideoProducerPreview mPreview;

    private int SessionID;

    /**
     * The holder is put into push-buffer mode and the view listens to its own surface events,
     * though the callbacks are empty.
     */
    @SuppressWarnings("unused")
    class VideoProducerPreview extends SurfaceView implements
            SurfaceHolder.Callback {
        SurfaceHolder holder = null;
        int surfaceType = 0;

        public VideoProducerPreview(Context context) {
            super(context);

            holder = getHolder();
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
                int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }
    }

    /**
     * Stores the session id as given, with no check on its value.
     */
    protected RemoteVideoProducer(int sessionId) {
        SessionID = sessionId;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public final View startPreview() {
        return startPreview(null);
    }

    public final View startPreview(Context context) {
        mContext = (context != null ? context : mContext);

        if (mPreview == null && mContext != null) {
            mPreview = new VideoProducerPreview(mContext);
        }

        if (mPreview != null) {
            mPreview.setVisibility(View.VISIBLE);
            mPreview.getHolder().setSizeFromLayout();
            mPreview.bringToFront();
        }

        return mPreview;
    }
}
