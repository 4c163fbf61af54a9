/*
 * Bitmap helpers that snapshot an activity's window into a bitmap, encode a bitmap as PNG bytes,
 * and write a bitmap to a PNG file on a background thread. The file writer reports its outcome
 * through a delegate posted to the main thread by ThreadFunc, so callbacks never run on the worker
 * thread. With a null delegate, the outcome is dropped.
 */
package com.talvivex.android.libtc.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFunc {

    /**
     * Draws the activity's window content into a new bitmap; null when there is no activity or
     * the window has no size yet.
     */
    public static Bitmap activitySnapshot(Activity activity) {
        if (activity == null) {
            return null;
        }
        View view = activity.getWindow().getDecorView();
        // Before the first layout the decor view measures 0 by 0, and createBitmap cannot make a
        // bitmap of zero size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1920 window takes 1080*1920*4 = 8,294,400
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * PNG bytes of the bitmap, which is recycled afterwards when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling only after compress, because compress still reads the pixels.
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    public static class Dump {

        /**
         * Both are called on the main thread.
         */
        public interface Delegate {
            void onSuccess(File file);

            void onFailure(String msg);
        }

        /**
         * Writes the bitmap as a PNG file on a background thread.
         */
        public static void dumpBitmap(final Bitmap bitmap, final File file, final Delegate delegate) {
            if (bitmap == null) {
                // A null bitmap fails at once without using the thread pool, but the failure is
                // still delivered on the main thread.
                failure(delegate, "No bitmap to save.");
                return;
            }
            ThreadFunc.postToThreadPool(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream output = null;
                    try {
                        File dir = file.getParentFile();
                        // Creates missing parent directories; if that fails, opening the stream
                        // below throws and takes the failure path.
                        if (dir != null && !dir.exists()) {
                            dir.mkdirs();
                        }
                        output = new FileOutputStream(file);
                        // compress signals failure by returning false, so that is turned into an
                        // IOException to share the same failure path.
                        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                            throw new IOException("Bitmap compress failed.");
                        }
                        output.flush();
                        success(delegate, file);
                    } catch (IOException e) {
                        ErLog.exception(e);
                        failure(delegate, e.getMessage());
                    } finally {
                        // An error while closing is only logged, because the delegate has already
                        // been given the result.
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                ErLog.exception(e);
                            }
                        }
                    }
                }
            });
        }

        private static void success(final Delegate delegate, final File file) {
            // A null delegate makes the write fire-and-forget.
            if (delegate != null) {
                ThreadFunc.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onSuccess(file);
                    }
                });
            }
        }

        private static void failure(final Delegate delegate, final String msg) {
            if (delegate != null) {
                ThreadFunc.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onFailure(msg);
                    }
                });
            }
        }
    }
}
