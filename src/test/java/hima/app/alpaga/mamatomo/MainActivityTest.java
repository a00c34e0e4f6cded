/*
 * Starts MainActivity on its own, without the AppTest base. It checks that the container first
 * holds the food fragment, then, after a click on the profile button, the profile editor with its
 * title. It draws each screen into a PNG under target/.
 */
package hima.app.alpaga.mamatomo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import hima.app.alpaga.mamatomo.fragment.FoodFragment;
import java.io.FileOutputStream;
import mibelio.chatapplib.fragment.ProfileEditFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher opens on the food screen, then the profile screen; both are drawn to target/. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void opensFoodThenProfile() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // A committed transaction runs later on the main looper, so idle comes before the container is
    // inspected.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FoodFragment);
    draw(activity, "target/screen-food.png");

    // This replace is added to the back stack, so back would return to the food screen.
    activity.findViewById(R.id.buttonProfile).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProfileEditFragment);
    // The profile screen's title view shows the title_notifications string.
    assertEquals(activity.getString(R.string.title_notifications),
        ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString());
    draw(activity, "target/screen-profile.png");
  }

  /**
   * Renders the decor view at its laid-out size; a root of zero width or height would make
   * createBitmap throw.
   */
  private static void draw(MainActivity activity, String file) throws Exception {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The path is relative to the working directory, so target/ must already exist there, or
    // FileOutputStream throws.
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
