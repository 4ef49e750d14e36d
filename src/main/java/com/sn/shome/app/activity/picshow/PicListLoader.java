/*
 * Loader that, on its worker thread, turns the given chat sessions into a list of their session
 * IDs. Loading starts in the constructor, and the overridden lifecycle methods only defer to the
 * base class.
 */
package com.sn.shome.app.activity.picshow;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.sn.shome.lib.entity.ChatSession;

import java.util.ArrayList;
import java.util.List;

public class PicListLoader extends AsyncTaskLoader {

    private List results;
    private boolean hasResult; // 是否有返回结果
    private List<ChatSession> sources;

    public PicListLoader(Context context, List<ChatSession> tSources) {
        super(context);
        this.sources = tSources;
        // hasResult holds its default false at this point, so construction takes the forceLoad
        // path.
        if (hasResult) {
            this.deliverResult(results);
        } else {
            forceLoad(); // 强制提交异步请求
        }
    }

    /**
     * Keeps source order and duplicates, skips null sessions, and returns an empty list for a null
     * source list.
     */
    public List collectPaths() {
        List paths = new ArrayList();

        if (sources != null) {
            for (ChatSession source : sources) {
                if (source != null) {
                    paths.add(source.getSessionId());
                }
            }
        }

        return paths;
    }

    @Override
    public Object loadInBackground() {
        // Runs off the main thread. The returned list goes to the loader's callbacks.
        return collectPaths();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    public boolean takeContentChanged() {
        return super.takeContentChanged();
    }


}
