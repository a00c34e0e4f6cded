/*
 * Robolectric tests that drive the food screen through its views from the launcher's start. They
 * check that choosing an age rebuilds the element list, that a picked picture is shrunk, uploaded
 * and shown, that saved meals list newest first, that a confirmed long press deletes a meal, and
 * that publish posts it to the wall. Each test checks both the visible views and the database or
 * storage contents read back through the AppTest helpers. Where other data may share a node,
 * assertions pick entries by meal name or by the user's id.
 */
package hima.app.alpaga.mamatomo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.storage.FirebaseStorage;
import hima.app.alpaga.mamatomo.tool.food.RepasRecyclerViewAdapter;
import java.time.Duration;
import java.util.Map;
import mibelio.chatapplib.data.Preferences;
import mibelio.chatapplib.tool.Buffer;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The food screen, jobs 2 to 6, from the app's start. */
public class FoodTest extends AppTest {

  private RecyclerView meals() {
    return view(R.id.repasList);
  }

  private String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /** Chooses the age, fills in the element at index with amount, names the meal and saves it. */
  private void saveMeal(int age, int index, String amount, String name) {
    ((Spinner) view(R.id.ageSelect)).setSelection(age);
    idle();
    // The spinner's selection reaches its listener through the main looper, so the list is read
    // only after idle.
    RecyclerView elements = view(R.id.elementList);
    ((EditText) elements.getChildAt(index).findViewById(R.id.elementAmount)).setText(amount);
    ((EditText) view(R.id.foodNameEditText)).setText(name);
    view(R.id.saveButton).performClick();
    // Lets the save and the list update it triggers run before the caller asserts.
    idle();
  }

  @SuppressWarnings("unchecked")
  private Map<String, Map<String, Object>> storedMeals() {
    // This user's meals, keyed by their database keys; null when the node is empty, which the
    // delete test relies on.
    return read("food/" + Preferences.id).getValue(Map.class);
  }

  @Test
  public void ageRebuildsElementsWithTheirRange() {
    ((Spinner) view(R.id.ageSelect)).setSelection(1);
    idle();
    RecyclerView elements = view(R.id.elementList);
    // Age index 1 gives four elements; the first is "Rice porridge", advised at 50 to 80.
    assertEquals(4, elements.getAdapter().getItemCount());
    assertEquals("Rice porridge", text(elements.getChildAt(0), R.id.elementName));
    assertEquals("50-80", text(elements.getChildAt(0), R.id.elementRange));
  }

  @Test
  public void pictureIsShrunkUploadedAsWebpAndShown() throws Exception {
    ImageView preview = view(R.id.repasImageView);
    // A cancelled pick leaves the preview hidden, and the first meal is then saved without a
    // picture.
    pick(view(R.id.pictureButton), null);
    assertEquals(View.GONE, preview.getVisibility());
    saveMeal(0, 0, "10", "Plain");
    // Moving the clock a minute gives the next meal a later date, so it sorts first in the list.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

    pick(view(R.id.pictureButton), image(Color.rgb(250, 200, 60), 1280, 960));
    assertEquals(View.VISIBLE, preview.getVisibility());
    // A 1280x960 image shown 640 wide was scaled by 640/1280 = 0.5, which makes it 640x480.
    assertEquals(640, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

    saveMeal(0, 0, "20", "Porridge");
    String picture = (String) storedMeals().values().stream().filter(m -> m.get("foodName").equals("Porridge"))
        .findFirst().get().get("foodPicture");
    byte[] stored = FirebaseStorage.getInstance().getReference()
        .child(Buffer.getImageUrl(Preferences.id, picture)).getBytes(1 << 20).getResult();
    // Bytes 8 to 11 of a RIFF file hold the format tag, so "WEBP" proves the upload was re-encoded
    // from the picked PNG.
    assertEquals("WEBP", new String(stored, 8, 4, "US-ASCII"));
    ImageView rowPicture = meals().getChildAt(0).findViewById(R.id.repasImageView);
    assertEquals(View.VISIBLE, rowPicture.getVisibility());
    // The row is bound again to the meal without a picture, as when it is recycled.
    ((RepasRecyclerViewAdapter) meals().getAdapter()).onBindViewHolder(meals().getChildViewHolder(meals().getChildAt(0)), 1);
    assertEquals(View.GONE, rowPicture.getVisibility());
  }

  @Test
  public void savedMealsAreListedNewestFirst() {
    saveMeal(1, 0, "60", "Porridge");
    // The same clock move, so Tofu is dated after Porridge.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    saveMeal(1, 3, "35", "Tofu");

    assertEquals(2, meals().getAdapter().getItemCount());
    View newest = meals().getChildAt(0);
    assertEquals("Tofu", text(newest, R.id.foodName));
    // The meal row shows the meal's type label in its elementName view.
    assertEquals("Breakfast", text(newest, R.id.elementName));
    // The date shows as four-digit year, month and day, then hours and minutes.
    assertTrue(text(newest, R.id.date).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
    RecyclerView used = newest.findViewById(R.id.elementRecycler);
    // Only the filled-in element is kept in the meal, so there is one used row.
    assertEquals(1, used.getAdapter().getItemCount());
    assertEquals("Tofu", text(used.getChildAt(0), R.id.elementName));
    assertEquals("35", text(used.getChildAt(0), R.id.elementAmount));
    assertEquals("Porridge", text(meals().getChildAt(1), R.id.foodName));
  }

  @Test
  public void longPressConfirmedRemovesTheMeal() {
    saveMeal(0, 1, "10", "Carrots");
    meals().getChildAt(0).performLongClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(0, meals().getAdapter().getItemCount());
    assertNull(storedMeals());
  }

  @Test
  public void publishPostsTheMealToTheWall() {
    saveMeal(0, 0, "30", "Rice");
    meals().getChildAt(0).findViewById(R.id.buttonPublish).performClick();
    idle();
    @SuppressWarnings("unchecked")
    Map<String, Map<String, Object>> wall = read("wall/messages").getValue(Map.class);
    // The message is found by its userFireID, since the wall may hold other users' messages.
    Map<String, Object> message = wall.values().stream()
        .filter(m -> Preferences.id.equals(m.get("userFireID"))).findFirst().get();
    // The meal's name is carried in imageMessage, and the type marks it as a food post.
    assertEquals("Rice", message.get("imageMessage"));
    assertEquals("food", message.get("type"));
    assertTrue(((Number) message.get("date")).longValue() > 0);
  }
}
