/*
 * Static utilities used across the package: dp-to-pixel conversion, formatting a Throwable into
 * text for script error reports, writing a file in the background, reading typed manifest
 * metadata, building shareable file URIs and granting access to them, copying a stream into
 * memory, closing quietly, and picking a files directory. Most methods catch their own exceptions
 * and print them, then return null or a default instead of throwing, so callers must check results
 * rather than rely on exceptions.
 */
package com.lorrelix.commonutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.TypedValue;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

public class TinyCommonTools {

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28.0, which becomes 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                px, context.getResources().getDisplayMetrics());
    }

    /**
     * For a null Throwable the result is the text "null". Otherwise it is the message, a newline,
     * then the full printed stack trace including causes. If the message itself is null, string
     * concatenation writes "null" on the first line.
     */
    public static String getMessageFromThrowable(Throwable e) {
        if (e == null) {
            return "null";
        }
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        return e.getMessage() + "\n" + result.toString();
    }

    /**
     * Returns at once; the write happens on a new thread, and any failure is only printed, so the
     * caller gets no result. When base64 is true, the UTF-8 bytes are encoded with NO_WRAP so the
     * output stays on one line. The target file in the app-specific external directory is
     * replaced, not appended to.
     */
    public static void writeExternalFile(Context context, String filename, String content, boolean base64) {
        new Thread(() -> {
            String writeContent = content;
            try {
                if (base64) {
                    writeContent = new String(Base64.encode(writeContent.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                }
                File file = context.getExternalFilesDir(null);
                if (!file.exists()) {
                    file.mkdirs();
                }
                try (FileOutputStream outputStream = new FileOutputStream(new File(file, filename))) {
                    outputStream.write(writeContent.getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Returns the app's manifest meta-data value for key cast to T. It does so only when the value
     * exists and its simple class name equals that of defaultValue; otherwise defaultValue is
     * returned. For example, an integer 5 under key with default 0 returns 5, but with default ""
     * it returns "". Any exception, such as no meta-data bundle or a null default, also yields
     * defaultValue.
     */
    public static <T> T getMetaData(Context ctx, String key, T defaultValue)
    {
        try{
            PackageManager pm = ctx.getPackageManager();
            String packageName = ctx.getPackageName();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Object value = ai.metaData.get(key);
            if(value == null) {
                throw new RuntimeException();
            }
            if(!defaultValue.getClass().getSimpleName().equals(value.getClass().getSimpleName())) {
                throw new RuntimeException();
            }
            return (T)value;
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Below API 24 a plain file URI is returned. From API 24 on, the URI comes from a FileProvider
     * whose authority is the package name plus ".provider". That provider must be declared in the
     * manifest to cover the file; otherwise the exception is caught and null is returned.
     */
    public static Uri getFileUri(Context context, File file) {
        if(context == null || file == null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return Uri.fromFile(file);
            } else {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Grants the permission flag on uri to every package that has an activity resolving intent
     * with MATCH_DEFAULT_ONLY. Whichever app the user then picks can read or write the URI.
     */
    public static void grantUriPermission(Activity context, Uri uri, Intent intent, int flag) {
        try {
            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads pic to its end in 1 KB chunks and holds all of it in memory. The input stream is not
     * closed, so the caller still owns it. A read error returns null and discards what was read so
     * far.
     */
    public static ByteArrayOutputStream cloneInputStream(InputStream pic) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = pic.read(buffer)) > -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byteArrayOutputStream.flush();
            return byteArrayOutputStream;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any exception from close is printed and swallowed, including the NullPointerException from a
     * null argument.
     */
    public static void closeCloseable(Closeable cl) {
        try {
            cl.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the app-specific external directory while external storage is mounted. It falls back
     * to the internal files directory when storage is not mounted or the external lookup returns
     * null, so the result is non-null as long as getFilesDir succeeds.
     */
    public static File getFilesFile(Activity ctx) {
        File dir;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            dir = ctx.getExternalFilesDir(null);
        } else {
            dir = null;
        }
        if (dir == null) {
            dir = ctx.getFilesDir();
        }
        return dir;
    }
}
