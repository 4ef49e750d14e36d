/*
 * Builds every path the app uses under one root, and adds small file, storage and package helpers
 * around them. Nearly all getters end in resolve(), which starts at getRoot(), appends each
 * non-null folder name in order, can make those folders, and appends the file name last. The many
 * overloads therefore differ only in which folders they pass and whether they create them. Making
 * folders never makes the file itself; createFile, createRootFile and createFileInDir add that
 * step. Listing, writing, copying and recursive deletion take any File or path, not only ones
 * built here.
 */
package com.sn.shome.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The app's files. Everything lives under one root (the app's external files directory, or its
 * internal one when there is no external storage): "Cache" for downloads (resource pictures
 * named by their obj id, apks), "Cover" for covers, DID/SUBDID/KIND for a device's snapshots,
 * "Visitor" for door bell pictures. The trailing boolean of the getters says whether the folders
 * are created.
 */
public class FileUtils {

    /**
     * Folder under the root that holds downloads; getCacheDir, getCacheFile and the download
     * getters all go through it.
     */
    private static final String CACHE_DIR = "Cache";
    /**
     * Folder under the root for the time-named .jpg pictures that getVisitorPicturePath builds.
     */
    private static final String VISITOR_DIR = "Visitor";

    /**
     * The only order that listFiles(File, FileSortOrder) offers; that method sorts by name from
     * high to low.
     */
    public enum FileSortOrder {
        FileNameDes
    }

    /**
     * getExternalFilesDir returns null when shared storage is not available, and then the internal
     * files folder is used, so callers get a path either way.
     */
    private static File getRoot(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root;
    }

    /** Joins the non-null parts under the root; the last part is a file when it is not null. */
    private static File resolve(Context context, boolean create, String name, String... dirs) {
        // Null entries are skipped, so getFile(ctx, "A", null, "snap", true) resolves to
        // root/A/snap; the varargs order is the folder order.
        File dir = getRoot(context);
        for (String d : dirs) {
            if (d != null) {
                dir = new File(dir, d);
            }
        }
        // Only the folder chain is made here, never the file; with create false nothing on disk
        // changes.
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        // Example: name "12.png" with dirs {"Cache"} gives root/Cache/12.png; a null name returns
        // the folder itself.
        return name == null ? dir : new File(dir, name);
    }

    /** A downloaded file (a resource picture named by its obj id, an apk) in the cache. */
    public static File getFile(Context context, String name) {
        // Same as getCacheFile(context, name), so root/Cache is created as a side effect.
        return getCacheFile(context, name);
    }

    public static File getFile(Context context, String dir, String name) {
        return resolve(context, true, name, dir);
    }

    public static File getFile(Context context, String dir, String name, boolean create) {
        return resolve(context, create, name, dir);
    }

    public static File getFile(Context context, String did, String subDid, String kind, boolean create) {
        // Returns the DID/SUBDID/KIND folder itself, the same path getDeviceFile gives for the
        // same arguments.
        return resolve(context, create, null, did, subDid, kind);
    }

    public static File getFile(Context context, String did, String subDid, String kind, String name) {
        return resolve(context, true, name, did, subDid, kind);
    }

    public static File getFile(Context context, String did, String subDid, String kind, String name, boolean create) {
        return resolve(context, create, name, did, subDid, kind);
    }

    /**
     * Folder of one device's files of one kind; a null subDid or kind just drops that level.
     */
    public static File getDeviceFile(Context context, String did, String subDid, String kind, boolean create) {
        return resolve(context, create, null, did, subDid, kind);
    }

    public static File getDeviceFile(Context context, String did, String subDid, String kind, String name, boolean create) {
        return resolve(context, create, name, did, subDid, kind);
    }

    public static File getAppFile(Context context, String dir, String name, boolean create) {
        return resolve(context, create, name, dir);
    }

    public static File getDirectory(Context context, String dir, boolean create) {
        return resolve(context, create, null, dir);
    }

    public static File getDirectory(Context context, String dir, String subDir, boolean create) {
        return resolve(context, create, null, dir, subDir);
    }

    public static File getExternalFile(Context context, String dir, String name, boolean create) {
        // getExternalFilesDir(dir) returns, and makes, the named subfolder of external app
        // storage; on this branch the create flag has no effect.
        File base = context.getExternalFilesDir(dir);
        if (base == null) {
            // With no external storage this falls back to root/dir/name, which getRoot then places
            // in internal storage.
            return resolve(context, create, name, dir);
        }
        return new File(base, name);
    }

    public static File getDownloadFile(Context context, String name) {
        return getCacheFile(context, name);
    }

    /** Creates the download file when it is missing. */
    public static File createFile(Context context, String name) throws IOException {
        // getCacheFile makes the cache folder; createNewFile then makes an empty file only when
        // none exists, so an existing download is kept as it is.
        File file = getCacheFile(context, name);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    public static File createRootFile(Context context, String name, boolean create) throws IOException {
        // No folder names are passed, so the file sits directly in the root; with create false
        // neither folder nor file is touched.
        File file = resolve(context, create, name);
        if (create && !file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    public static File createFileInDir(Context context, String dir, String name) throws IOException {
        // The folder is made first because createNewFile throws IOException when the parent folder
        // is missing.
        File file = resolve(context, true, name, dir);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    public static File getCacheDir(Context context) {
        return resolve(context, true, null, CACHE_DIR);
    }

    public static File getCacheFile(Context context, String name) {
        return resolve(context, true, name, CACHE_DIR);
    }

    public static File getCacheFile(Context context, String dir, String name, boolean create) {
        // One level deeper than getCacheFile: root/Cache/dir/name; a null dir gives
        // root/Cache/name.
        return resolve(context, create, name, CACHE_DIR, dir);
    }

    public static File getCachedFile(Context context, String name) {
        return getCacheFile(context, name);
    }

    /** The element picture downloaded into the cache. */
    public static File getElemFile(Context context, String elemName) {
        return getCacheFile(context, elemName);
    }

    public static String getVisitorPicturePath(Context context, long timeMillis) {
        // The name is the millisecond value plus ".jpg", e.g. 1000 gives root/Visitor/1000.jpg;
        // two calls with the same value return the same path.
        return resolve(context, true, timeMillis + ".jpg", VISITOR_DIR).getAbsolutePath();
    }

    public static String getFilePath(Context context, long timeMillis) {
        // getFilePath and getChatImageFile both return the same Visitor path for a given time.
        return getVisitorPicturePath(context, timeMillis);
    }

    public static String getChatImageFile(Context context, long timeMillis) {
        return getVisitorPicturePath(context, timeMillis);
    }

    public static ArrayList<File> listFiles(File dir) {
        ArrayList<File> list = new ArrayList<File>();
        // A null folder, a missing one or a plain file (listFiles returns null for the last two)
        // all give an empty list instead of an exception.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only regular files are kept; sub-folders are left out and not descended into.
                if (f.isFile()) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    public static ArrayList<File> listFiles(File dir, FileSortOrder order) {
        ArrayList<File> list = listFiles(dir);
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are reversed for descending order by String.compareTo, which
                // compares characters, not numbers: "2.jpg" comes before "10.jpg" because '2' is
                // greater than '1'.
                return b.getName().compareTo(a.getName());
            }
        });
        return list;
    }

    public static ArrayList<File> listFilesByName(File dir, FileSortOrder order, String name) {
        ArrayList<File> list = new ArrayList<File>();
        for (File f : listFiles(dir, order)) {
            // Matches ignoring case, so on case-sensitive storage both "A.JPG" and "a.jpg" match
            // "a.jpg"; a null name matches nothing.
            if (f.getName().equalsIgnoreCase(name)) {
                list.add(f);
            }
        }
        return list;
    }

    public static boolean saveStream(byte[] data, File file) {
        // Null data or a null file returns false without touching disk; I/O failures are logged
        // and also return false, so callers get one yes/no answer.
        if (data == null || file == null) {
            return false;
        }
        try {
            writeBytes(data, file);
            return true;
        } catch (IOException e) {
            LogUtils.error("FileUtils", "save failed: " + e.getMessage());
            return false;
        }
    }

    /** Null data (a vCard with no photo) leaves the file empty. */
    public static void writeBytes(byte[] data, File file) throws IOException {
        // Missing parent folders are made first; FileOutputStream then creates the file, or
        // truncates an existing one to zero length, before the write.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            if (data != null) out.write(data);
        } finally {
            out.close();
        }
    }

    public static void copyFile(String from, String to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            // The output is opened inside the input's try, so the input stream is closed even when
            // the target cannot be opened.
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of file, which ends the loop; each pass writes exactly
                // the n bytes just read into the 8 KB buffer.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void scanFile(Context context, File file) {
        // Asks the media scanner to index the file so other apps can see it; no MIME types and no
        // completion callback are passed, so the call returns before scanning finishes.
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
    }

    public static boolean isFileExists(Context context, String path) {
        // A null path gives false instead of a NullPointerException.
        return path != null && new File(path).exists();
    }

    public static boolean isStorageAvailable(Context context) {
        // Only a read-write mount counts; a read-only or removed card returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasEnoughSpace(String path, long size) {
        File dir = new File(path);
        // StatFs needs an existing path, so this climbs to the nearest existing ancestor: for
        // /sdcard/app/new/file.apk with only /sdcard/app present, the free space of /sdcard/app is
        // checked.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            // A relative path whose ancestors are all missing ends in null and reports no space.
            return false;
        }
        // Free bytes must be strictly more than size; an equal count is not enough.
        return new StatFs(dir.getPath()).getAvailableBytes() > size;
    }

    public static boolean isValidApk(Context context, String path) {
        // getPackageArchiveInfo parses the file as a package and returns null when it cannot, so a
        // truncated or non-apk file reads as invalid.
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is how PackageManager reports a package that is not installed.
            return false;
        }
    }

    /**
     * Removes a file or a whole folder tree; a path that does not exist returns quietly.
     */
    public static void deletePath(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so recursion stops at files; children go first
        // because File.delete fails on a folder that still has entries.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deletePath(child.getAbsolutePath());
            }
        }
        // The first entry that cannot be removed throws, which stops the walk and leaves the rest,
        // including its parent folders, in place.
        if (!file.delete()) {
            throw new IOException("cannot delete " + path);
        }
    }

    public static void deleteDirectory(String path) {
        try {
            deletePath(path);
        } catch (IOException e) {
            LogUtils.warning("FileUtils", e.getMessage());
        }
    }

    /** Removes the files kept for one conversation (its device folder). */
    public static void deleteConversationFiles(Context context, String name) throws IOException {
        if (name != null) {
            // The name is upper-cased, so "ab12" removes root/AB12 and everything under it; create
            // is false so the lookup does not make the folder it is about to delete.
            deletePath(resolve(context, false, null, name.toUpperCase()).getAbsolutePath());
        }
    }
}
