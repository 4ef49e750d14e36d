/*
 * Lazily builds one SurfaceView-based preview and hands it back as a View for display. The context
 * comes from setContext or from the startPreview argument, and a non-null argument replaces the
 * stored one. The preview is created on the first call that has a context and is reused
 * afterwards. Every call then makes it visible, lets it size from layout and raises it above its
 * siblings.
 */
package org.telnevio.vsip.media;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.nio.ByteBuffer;

public class MutltiMediaProducer {
    private static final String TAG = MutltiMediaProducer.class
            .getCanonicalName();

    private static final int CALLABACK_BUFFERS_COUNT = 3;
    @SuppressWarnings("unused")
    private static final int DEFAULT_VIDEO_FPS = 15;
    @SuppressWarnings("unused")
    private static final int DEFAULT_VIDEO_WIDTH = 176;
    @SuppressWarnings("unused")
    private static final int DEFAULT_VIDEO_HEIGHT = 144;

    private ByteBuffer mVideoFrame = null;
    @SuppressWarnings("unused")
    private int mFrameWidth;
    @SuppressWarnings("unused")
    private int mFrameHeight;
    @SuppressWarnings("unused")
    private int mFps;

    @SuppressWarnings("unused")
    private int mWidth;
    @SuppressWarnings("unused")
    private int mHeight;

    private VideoProducerPreview mPreview;
    private Context mContext;

    private int SessionID;

    /**
     * Registers itself as its own holder callback, so surface lifecycle events come back to this
     * view; the three callbacks do no work here.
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
            // SURFACE_TYPE_PUSH_BUFFERS marks a surface whose buffers come from an external
            // producer; newer Android versions ignore this setting and pick the type themselves.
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

    protected MutltiMediaProducer(int sessionId) {

        SessionID = sessionId;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public final View startPreview() {
        return startPreview(null);
    }

    public final View startPreview(Context context) {
        // A null argument keeps the stored context; if neither exists, nothing is created and the
        // method returns null.
        mContext = (context != null ? context : mContext);

        if (mPreview == null && mContext != null) {
            mPreview = new VideoProducerPreview(mContext);
        }

        if (mPreview != null) {
            mPreview.setVisibility(View.VISIBLE);
            // setSizeFromLayout drops any fixed buffer size, so the surface follows the size the
            // view receives from its layout.
            mPreview.getHolder().setSizeFromLayout();
            mPreview.bringToFront();
        }

        return mPreview;
    }

}
