/*
 * Picks which locally stored cover image to show from a cover list kept as JSON in shared
 * preferences, moving through the list across calls. getCoverPath parses that JSON and maps each
 * item url to a file name inside the Cover directory. It then uses findExistingIndex to step from
 * the saved indicator to the next item whose file exists, wrapping to the start. The chosen index
 * is written back only when its file exists. The instance is a lazily created singleton that
 * registers itself with NetworkEvents when it is built.
 */
package com.sn.shome.lib.cover;

import android.content.Context;

import com.sn.shome.lib.call.ManagedComponent;
import com.sn.shome.lib.service.callback.ConnectionEvents.ConnectionListener;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.PrefsUtils;

import java.io.File;
import java.util.List;

public class CoverManager implements ManagedComponent, ConnectionListener {

    private static CoverManager instance;

    private static String TAG = CoverManager.class.getCanonicalName();

    private NetworkEvents service = NetworkEvents.getInstance();

    private boolean enabled = true;

    private Context context;

    private CoverManager(Context context) {
        this.context = context;
        service.register(this);
    }

    /**
     * Returns null for a null context. Otherwise the first non-null context passed is kept, and
     * later contexts are ignored.
     */
    public static CoverManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new CoverManager(context);
        }
        return instance;
    }

    private File getCoverDir() {
        File dir = FileUtils.getDirectory(context, "Cover", true);
        return dir;
    }

    private boolean fileExists(String localPath) {
        boolean result = false;
        if (localPath != null) {
            File file = new File(localPath);
            result = file.exists();
        }
        return result;
    }

    private void saveWelcomeIndicator(int index) {
      PrefsUtils.getPreferences("nexuc_preferences").edit()
      .putInt("SHARED_PREFERENCE_WELCOME_INDICATOR", index).commit();
    }

    private int getWelcomeIndicator() {
        return PrefsUtils.getPreferences("nexuc_preferences").getInt("SHARED_PREFERENCE_WELCOME_INDICATOR", 0);
    }

    private String loadWelcomeJson() {
        return PrefsUtils.getPreferences("nexuc_preferences").getString("SHARED_PREFERENCE_WELCOME_JSON", null);
    }

    private String extractFileName(String url) {
        String fileName = null;
        if (url != null) {
            int occur = url.lastIndexOf('/');
            if (occur >= 0) {
                url = url.substring(occur, url.length());
            }
            fileName = url;
        }
        return fileName;
    }

    private String resolveLocalPath(String url) {
        String fileName = extractFileName(url);
        String localPath = null;
        if (fileName != null) {
            File file = new File(getCoverDir(), fileName);
            localPath = file.getPath();
        }
        return localPath;
    }

    /**
     * Look forward, then from the start, to find the next existing image
     */
    private int findExistingIndex(List items, int index) {
        // The forward scan starts at index + 1, so the current item is tried last. Example with 3
        // items, index 1, and only item 0 on disk: item 2 fails, then the wrap-around scan finds 0
        // and returns it. Returns -1 when no file exists.
        boolean found = false;
        int nextIndex = 0;

        // When index is at or past the end, nextIndex stays 0, so the forward scan covers the
        // whole list and the wrap-around scan is skipped.
        if (index < items.size()) {
            nextIndex = index + 1;
        }

        CoverItem item;
        while (nextIndex < items.size()) {
            item = (CoverItem)items.get(nextIndex);
            if (item != null) {
                String localPath = resolveLocalPath(item.url);
                if (fileExists(localPath)) {
                    found = true;
                    break;
                }
            }

            nextIndex++;
        }

        if (!found && index < items.size()) {
            for (int i = 0; i <= index; i++) {
                item = (CoverItem)items.get(i);
                if (item != null) {
                    String localPath = resolveLocalPath(item.url);
                    if (fileExists(localPath)) {
                        found = true;
                        nextIndex = i;
                        break;
                    }
                }
            }
        }

        if (found) {
            return nextIndex;
        }

        return -1;
    }

    /**
     * Returns the cover file path, or null when no JSON is saved, the list is empty, the chosen
     * file is missing, or anything throws.
     */
    public String getCoverPath() {
        String json = loadWelcomeJson();
        try {
            if (json != null) {
                CoverList list = new CoverList(json);
                int index = 0;
                int savedIndex = 0;
                String localPath = null;

                if (list.getItems().size() > 0) {
                    // A single item is used without reading the indicator; index stays 0 and is
                    // saved if the file exists.
                    if (list.getItems().size() == 1) {
                        localPath = resolveLocalPath(((CoverItem)list.getItems().get(0)).url);
                    } else {
                        //resolve welcome indicator
                        savedIndex = getWelcomeIndicator();
                        int targetIndex = findExistingIndex(list.getItems(), savedIndex);

                        if (targetIndex != -1) {
                            index = targetIndex;
                        } else {
                            index = savedIndex;
                        }

                        // Handles a saved indicator past the end, for example 5 after the list
                        // shrank to 3 items, by falling back to item 0.
                        if (index >= list.getItems().size()) {
                            index = 0;
                        }

                        CoverItem item = (CoverItem) list.getItems().get(index);
                        localPath = resolveLocalPath(item.url);
                    }

                    File file = new File(localPath);
                    if (!file.exists() ) {
                        return null;
                    } else {
                        // Saving only a file that exists means the next call starts its forward
                        // search after this item.
                        saveWelcomeIndicator(index);
                        return file.getPath();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


  }
