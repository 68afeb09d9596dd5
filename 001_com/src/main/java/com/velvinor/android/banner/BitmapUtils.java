/*
 * Static helpers for banners. loadBitmap reads a URL fully into memory through 4 KB buffers and
 * decodes the bytes into a bitmap. performAction opens a URL with an ACTION_VIEW intent.
 */
package com.velvinor.android.banner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.velvinor.android.debug.MBLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    /**
     * The same size is used for both buffered streams and for the copy loop's chunk array.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Load a bitmap from a given resource address The address is expected to be accessible.
     *
     * @param resourceAddress web resource address
     * @return the bitmap if it can be retrieved
     * @throws IOException on retrieve error
     */
    public static Bitmap loadBitmap(String resourceAddress) throws IOException {
        // Both streams are declared outside the try block so that finally can close whichever ones
        // were opened.
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {

            inputStream = new BufferedInputStream(new URL(resourceAddress).openStream(), IO_BUFFER_SIZE);

            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            outputStream = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
            copy(inputStream, outputStream);
            // Flushing moves the last buffered bytes into dataStream; without it, toByteArray
            // could miss up to 4 KB at the end.
            outputStream.flush();

            final byte[] data = dataStream.toByteArray();
            // decodeByteArray returns null rather than throwing when the bytes are not a decodable
            // image, so callers can receive null.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            Log.e(TAG, "Could not load Bitmap from: " + resourceAddress);
            // The exception is logged and rethrown so the caller decides how to fail, and finally
            // still closes both streams.
            throw e;
        } finally {
            closeStream(inputStream);
            closeStream(outputStream);
        }
    }

    /**
     * Close errors are logged and swallowed so they never replace loadBitmap's result or its
     * exception.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                android.util.Log.e(TAG, "Could not close stream", e);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        // read returns -1 only at end of stream, and each pass writes exactly the number of bytes
        // just read.
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
    
    /**
	 * Simple invoker of a web page. Called upon user hit.
	 * 
	 * @param url the url to navigate
	 */
    public static void performAction(Context context, String url) {
    	// A null url does nothing, and any exception from parsing the URL or starting the activity
    	// is only logged.
    	if(url != null) {
	        try {
	            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            context.startActivity(viewIntent);
	        } catch (ActivityNotFoundException e) {
	            MBLogger.writeLog(TAG, "Invalid url");
	        } catch (Exception e) {
	            MBLogger.writeLog(TAG, "Invalid url");
	        }
    	}
    }
}
