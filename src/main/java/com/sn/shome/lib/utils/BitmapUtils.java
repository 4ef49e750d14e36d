/*
 * Decodes image files and drawable resources into bitmaps shrunk to a pixel or size budget, turns
 * them upright from their EXIF orientation, and keeps the last few decoded files in a small
 * most-recently-used cache. getCachedBitmap looks a path up in cacheList and, on a miss, calls
 * decodeFileRotated. That method reads bounds only, picks a sample size through
 * computeRawSampleSize and calculatePowerOfTwoSampleSize, decodes, then rotates with
 * readExifRotation and rotateBitmap. Cached bitmaps are recycled when evicted or cleared, so
 * callers must not draw them after that. Other helpers download a URL to a file and compress a
 * bitmap to bytes.
 */
package com.sn.shome.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapUtils {

    /**
     * Picks the smaller of the rounded height and width ratios, or 1 when the image already fits
     * in the requested size. Example: 1024x768 against 256x256 gives ratios 3 and 4, so 3, which
     * the decoder treats as 2 because it only uses powers of two. Needs outWidth and outHeight
     * already filled by a bounds-only decode.
     */
    public static int calculateSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math
                    .round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Pixel budget for cached decodes: 1024*1024 = 1,048,576 pixels, halved on each
     * OutOfMemoryError in getCachedBitmap.
     */
    private static final int PHOTO_SIZE = 1024 * 1024;

    public static long maxCacheBytes = 200 * 3 * 1024;

    /**
     * Eviction starts once cacheList holds more than this many maps, so at most four remain after
     * an insert.
     */
    private static int maxCacheEntries = 4;

    /**
     * Each element is a Map from file path to Bitmap; index 0 is the most recently used and the
     * last element is evicted first.
     */
    public static List cacheList = new ArrayList();

    public static Map cacheMap = new HashMap();

    /**
     * Empty placeholder map that getCachedBitmap inserts and removes again while moving a hit to
     * the front.
     */
    public static Map tempMap = new HashMap();

    /**
     * Returns the bitmap cached for a path, or decodes and caches it; the lookup and the insert
     * both run under the cacheList lock. A null result from a failed decode is cached like any
     * other value.
     */
    public static Bitmap getCachedBitmap(String fileName) {
        synchronized (cacheList) {
            Map temp = null;

            // On a hit the matching map moves to the front. Example with [A,B,C] and a hit on B:
            // inserting tempMap gives [T,A,B,C], swapping index 0 with B's index 2 gives
            // [B,A,T,C], and removing T leaves [B,A,C]. Returning right away means the loop never
            // continues over the changed list.
            for (Object t : cacheList) {
                temp = (Map) t;
                if (temp.containsKey(fileName)) {
                    cacheList.add(0, tempMap);
                    Collections.swap(cacheList, 0, cacheList.indexOf(temp));
                    cacheList.remove(tempMap);

                    return (Bitmap) temp.get(fileName);
                }
            }

            Bitmap bitmap = null;

            int photoSize = PHOTO_SIZE;

            // On OOM, retry with half the pixel budget each time.
            while (true) {
                try {
                    // OutOfMemoryError is an Error, so decodeFileRotated's catch of Exception does
                    // not stop it and it reaches the catch below.
                    bitmap = decodeFileRotated(fileName, photoSize);

                    HashMap currentMap = new HashMap();
                    currentMap.put(fileName, bitmap);

                    // The new entry goes to the front; if that pushes the list past
                    // maxCacheEntries, every bitmap in the oldest map is recycled and that map is
                    // dropped.
                    cacheList.add(0, currentMap);
                    if (cacheList.size() > maxCacheEntries) {
                        Map bitmapmap = (Map) cacheList.get(cacheList.size() - 1);

                        for (Object entryobj : bitmapmap.entrySet()) {
                            Map.Entry entry = (Map.Entry) entryobj;
                            if (entry != null && entry.getValue() != null
                                    && !((Bitmap) entry.getValue()).isRecycled()) {
                                ((Bitmap) entry.getValue()).recycle();
                            }
                        }

                        cacheList.remove(bitmapmap);
                        bitmapmap = null;
                    }

                    return bitmap;
                } catch (OutOfMemoryError err) {
                    LogUtils.error("BitmapRead", "Bitmap Read OOM : " +
                            "PHOTO_SIZE : " + photoSize);
                    err.printStackTrace();
                    // Example: 1,048,576 pixels becomes 524,288, then 262,144, so each retry makes
                    // computeRawSampleSize return a larger sample size.
                    photoSize /= 2;
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    /**
     * Recycles every cached bitmap that is not already recycled, clears each map, then empties
     * cacheList, so later getCachedBitmap calls decode again.
     */
    public static void clearCache() {
        Map temp = null;

        for (Object t : cacheList) {
            temp = (Map) t;
            Map.Entry entry = null;
            for (Object entryobj : temp.entrySet()) {
                entry = (Map.Entry) entryobj;
                if (entry != null && entry.getValue() != null
                        && !((Bitmap) entry.getValue()).isRecycled()) {
                    ((Bitmap) entry.getValue()).recycle();
                }
                entry = null;
            }
            temp.clear();
            temp = null;
        }

        cacheList.clear();
        temp = null;
    }

    /**
     * For each cached map that holds oldFileName, decodes newfileName at the full PHOTO_SIZE
     * budget and adds it to that same map. The old entry stays, and both bitmaps are recycled
     * together when that map is evicted.
     */
    public static void replaceCachedBitmap(String oldFileName,
            String newfileName, int toSize, int saveSize) {
        synchronized (cacheList) {
            Map temp = null;
            for (Object t : cacheList) {
                temp = (Map) t;
                if (temp.containsKey(oldFileName)) {
                    temp.put(newfileName, decodeFileRotated(newfileName,
                            PHOTO_SIZE));
                }
            }
        }

    }

    /**
     * Opens the URL and copies the response body into the file one byte at a time, returning true
     * only after the stream ends. An IOException gives false; HttpURLConnection also throws one
     * for error status codes. An OutOfMemoryError gives false as well.
     */
    public static boolean downloadFile(String url, File file) {
        try {
            URL handler = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) handler
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();

            FileOutputStream output = new FileOutputStream(file);

            int data;
            while ((data = input.read()) != -1) {
                output.write(data);
            }
            output.flush();
            output.close();
            input.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compresses at quality 100 into memory; a null bitmap gives null. PNG ignores the quality
     * value.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, 100, baos);

        byte[] bytes = baos.toByteArray();

        return bytes;
    }

    /**
     * Rounds the raw sample size up to a power of two when it is at most 8, and up to a multiple
     * of 8 above that. Examples: 3 becomes 4, 5 becomes 8, and 11 becomes (11+7)/8*8 = 16.
     */
    public static int calculatePowerOfTwoSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeRawSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Derives a sample size from two limits, where -1 switches a limit off. lowerBound is the
     * smallest size that brings width*height under maxNumOfPixels; upperBound is the largest that
     * keeps both sides at least minSideLength. Example: 4000x3000 with 1,048,576 pixels gives
     * ceil(sqrt(11.44)) = 4, i.e. 1000x750.
     */
    private static int computeRawSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
                .floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With both limits off the answer is 1; with only the pixel limit the lower bound wins;
        // otherwise the side limit's upper bound is used.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Two-pass decode: a bounds-only pass fills outWidth and outHeight, the sample size comes from
     * the pixel budget with no side limit, the real pass decodes, and the result is rotated
     * upright. A failed decode gives null, because rotateBitmap returns null for a null source;
     * any Exception also gives null.
     */
    public static Bitmap decodeFileRotated(String pathName, int maxPixel) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);

            options.inSampleSize = calculatePowerOfTwoSampleSize(options, (-1),
                    maxPixel);
            options.inJustDecodeBounds = false;

            bmp = BitmapFactory.decodeFile(pathName, options);

            int rotate = readExifRotation(pathName);

            bmp = rotateBitmap(rotate, bmp);
        } catch (Exception e) {
            e.printStackTrace();
            bmp = null;
        }

        return bmp;
    }

    @SuppressWarnings("deprecation")
    public static Bitmap decodeCompressedFile(String filepath) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filepath, options);

        int calINSAmpleSize = calculateSampleSize(options, 256, 256);
        options.inSampleSize = calINSAmpleSize;
        options.inJustDecodeBounds = false;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap = BitmapFactory.decodeFile(filepath, options);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(is, null, null);

        return bitmap;

    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Mirrored orientations, a missing tag and
     * an unreadable file all give 0.
     */
    public static int readExifRotation(String filepath) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                break;
            }
        } catch (IOException ex) {

        }
        return rotation;
    }

    /**
     * Returns the source drawn through a rotation matrix with filtering, sized to the rotated
     * bounds. A null source or any other Exception returns null.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap srcBmp) {
        Bitmap bmp = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            System.out.println("angle2=" + angle);
            bmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(),
                    srcBmp.getHeight(), matrix, true);
        } catch (Exception e) {

        }
        return bmp;
    }

    /** A drawable resource decoded with the sample size calculateSampleSize gives for the size. */
    public static Bitmap decodeScaledResource(Context context, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static Bitmap decodeFile(String filepath) {
        return decodeCompressedFile(filepath);
    }

    public static Bitmap decodeFile(String pathName, int maxPixel) {
        return decodeFileRotated(pathName, maxPixel);
    }

    /** The clipped picture as a thumbnail of the given size. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
