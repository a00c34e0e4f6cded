package hima.app.alpaga.mamatomo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;
import mibelio.chatapplib.data.Preferences;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app as its launcher does; the database, storage and Preferences stay per process. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public abstract class AppTest {
  protected MainActivity activity;

  @Before
  public void start() {
    // setup() creates, starts, resumes and shows the activity, so the first FoodFragment is
    // attached before each test.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
  }

  protected <T extends View> T view(int id) {
    return activity.findViewById(id);
  }

  protected static void idle() {
    // Runs only what is already queued on the main looper; it does not wait for other threads.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until done holds, for work that other threads hand back to it. */
  protected static void waitFor(BooleanSupplier done) throws InterruptedException {
    // At most 200 rounds of 50 ms, about 10 s. It then returns without failing and leaves the
    // check to the caller's assert.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      idle();
    }
  }

  /** The value stored at a path of the database (null when none). */
  protected static DataSnapshot read(String path) {
    DataSnapshot[] value = new DataSnapshot[1];
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference(Preferences.APPBASENAME + "/" + path);
    ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        value[0] = snapshot;
      }

      @Override
      public void onCancelled(com.google.firebase.database.DatabaseError error) {
      }
    });
    // The listener delivers its value on the main looper, so the looper runs before the listener
    // is removed.
    idle();
    ref.removeEventListener(listener);
    return value[0];
  }

  protected static byte[] image(int color, int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  /** Clicks a picture button and answers the pick with the image, or cancels it when image is null. */
  protected Uri pick(View button, byte[] image) {
    // nanoTime gives each pick a new URI, so picks within one test don't share a stream.
    Uri uri = Uri.parse("content://pictures/" + System.nanoTime());
    shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
    button.performClick();
    // The click must start an activity for a result; otherwise request is null and the next line
    // fails.
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(request.intent, image == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
        image == null ? null : new Intent().setData(uri));
    idle();
    return uri;
  }
}
