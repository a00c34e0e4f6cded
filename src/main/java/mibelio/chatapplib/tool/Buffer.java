/*
 * Maps pictures to Firebase Storage paths under the app's root node and reads them as drawables.
 * Each decoded drawable is kept in a static map keyed by its path, so later requests skip the
 * download. Through GetDrawable a caller learns whether the drawable came at once from the map or
 * later from Storage. deleteImage drops both the cached copy and the stored file.
 */
package mibelio.chatapplib.tool;

import mibelio.chatapplib.data.Preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The pictures in Storage: their paths, and the drawables already read, kept by path.
 */
public class Buffer {
    /**
     * Largest download accepted, 10 MiB; getBytes fails for a bigger file, and then no callback
     * runs.
     */
    private static final long MAX_BYTES = 10 * 1024 * 1024;
    /**
     * Shared by every caller for the life of the process; entries leave only through deleteImage.
     */
    private static final Map<String, Drawable> drawables = new HashMap<>();

    public interface GetDrawable {
        /** The drawable was already held. */
        void getDrawableNow(Drawable drawable);

        /** The drawable was read from Storage. */
        void getDrawableWait(Drawable drawable);
    }

    /**
     * For example, user "u1" and name "3" give "mamatomo/images/u1/3".
     */
    public static String getImageUrl(String userId, String name) {
        return Preferences.APPBASENAME + "/images/" + userId + "/" + name;
    }

    /**
     * A new path for each refused picture.
     */
    public static String getBadImageUrl() {
        return Preferences.APPBASENAME + "/badImages/" + UUID.randomUUID();
    }

    public static void getDrawable(final Context context, final String url, final GetDrawable getDrawable) {
        // A hit answers through getDrawableNow before this method returns.
        Drawable drawable = drawables.get(url);
        if (drawable != null) {
            getDrawable.getDrawableNow(drawable);
            return;
        }
        // A miss answers later through getDrawableWait. A failed download has no listener, so
        // neither callback runs.
        storage(url).getBytes(MAX_BYTES).addOnSuccessListener(bytes -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Bytes that do not decode as an image are dropped with no callback and no cache
            // entry.
            if (bitmap == null) return;
            Drawable d = new BitmapDrawable(context.getResources(), bitmap);
            drawables.put(url, d);
            getDrawable.getDrawableWait(d);
        });
    }

    public static void deleteImage(String url) {
        // The cached copy goes first, so a later getDrawable for this path downloads again instead
        // of showing the deleted picture.
        drawables.remove(url);
        storage(url).delete();
    }

    private static StorageReference storage(String url) {
        return FirebaseStorage.getInstance().getReference().child(url);
    }
}
