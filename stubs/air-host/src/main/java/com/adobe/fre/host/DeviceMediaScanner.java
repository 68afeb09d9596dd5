// Stand-in for the device's media scanner, which Robolectric's own shadow leaves out: each path asked for
// is scanned and reported back on the main thread, with its file Uri, or null where no such file exists.
package com.adobe.fre.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class DeviceMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        Handler main = new Handler(Looper.getMainLooper());
        for (String path : paths) {
            File file = new File(path);
            if (callback != null) {
                // The Uri reported is the file's own file Uri, not the MediaStore content Uri a
                // device's scanner reports.
                main.post(() -> callback.onScanCompleted(path, file.exists() ? Uri.fromFile(file) : null));
            }
        }
    }
}
