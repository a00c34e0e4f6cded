package mibelio.chatapplib.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageTool {

    /**
     * Reads the image through the content resolver and scales it so that its longer side is at
     * most max. Null when it can't be read.
     */
    public static Bitmap reduce(Context context, Uri uri, int max) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) return null;
            // For example, a 1280x960 image with max 640 gives 0.5, and so 640x480.
            float scale = (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Never enlarged: an image already within max is returned as decoded.
            if (scale >= 1) return bitmap;
            return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
