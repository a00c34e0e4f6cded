/*
 * Robolectric tests of the profile editor opened from the launcher. They cover loading from the
 * local copy and from the database, saving and its refusals, reset, the notification switch, the
 * place and location controls, picture checking and upload, and rewarded points. Each test reads
 * results back from the views, from toasts, from the database node of the user's id, or from
 * Storage paths built by Buffer.getImageUrl. Picture tests start VisionServer on port 8765 before
 * picking. Where work finishes on other threads, they poll with waitFor or block on latches.
 */
package hima.app.alpaga.mamatomo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import mibelio.chatapplib.data.Preferences;
import mibelio.chatapplib.data.Profile;
import mibelio.chatapplib.tool.Buffer;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import standin.VisionServer;

/** The profile screen, jobs 7 to 13, opened from the app's start. */
public class ProfileTest extends AppTest {

  private void openProfile() {
    view(R.id.buttonProfile).performClick();
    idle();
  }

  private String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }

  private void fill(String name, String age, String about) {
    ((EditText) view(R.id.profilEditName)).setText(name);
    ((EditText) view(R.id.profilEditAge)).setText(age);
    ((EditText) view(R.id.profilEditProfil)).setText(about);
    ((EditText) view(R.id.profilEditPlace)).setText("Tokyo");
  }

  private Profile stored() {
    // The user's profile node read back as a Profile; null when nothing was saved, which the
    // refusal checks rely on.
    return read("profiles/" + Preferences.id).getValue(Profile.class);
  }

  private StorageReference picture(String name) {
    // The Storage reference for picture slot name of this user, for example "3".
    return FirebaseStorage.getInstance().getReference().child(Buffer.getImageUrl(Preferences.id, name));
  }

  @Test
  public void loadsTheLocalCopyThenTheDatabaseOnSwipe() throws Exception {
    // setProfile fills the static fields as a loaded local copy would, so the screen opens with
    // "Hana", and sex "1" shows as checked.
    Preferences.setProfile(new Profile(Preferences.id, "Hana", "hana", "1", "30", "Tokyo", "Hello", 5, -1, -1));
    openProfile();
    assertEquals("Hana", text(R.id.profilEditName));
    assertTrue(((Checkable) view(R.id.profilEditSex)).isChecked());

    // The database now holds a different profile, which the screen should show only after a
    // refresh.
    FirebaseDatabase.getInstance().getReference(Preferences.APPBASENAME + "/profiles/" + Preferences.id)
        .setValue(new Profile(Preferences.id, "Yuki", "yuki", "0", "31", "Kyoto", "Hi", 7, -1, -1));
    // SwipeRefreshLayout has no public method that fires its listener, so the private mListener is
    // read by reflection and called as a swipe would call it.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.swipe))).onRefresh();
    idle();
    assertEquals("Yuki", text(R.id.profilEditName));
    // Points come from the database copy, 7, not the local 5.
    assertEquals("7", text(R.id.textViewPoints));
  }

  @Test
  public void opensWithNoLocalCopyFromTheDatabase() {
    // Written before the screen opens, with no setProfile call in this test, so "Yuki" can only
    // come from the database.
    FirebaseDatabase.getInstance().getReference(Preferences.APPBASENAME + "/profiles/" + Preferences.id)
        .setValue(new Profile(Preferences.id, "Yuki", "yuki", "0", "31", "Kyoto", "Hi", 7, -1, -1));
    openProfile();
    assertEquals("Yuki", text(R.id.profilEditName));
  }

  @Test
  public void savedProfileIsReadBackFromTheDatabase() {
    openProfile();
    fill("Hana", "30", "Likes walks");
    view(R.id.profilSendButton).performClick();
    idle();
    Profile profile = stored();
    assertEquals("Hana", profile.getName());
    assertEquals("30", profile.getAge());
    assertEquals("Tokyo", profile.getPlace());
    assertEquals(activity.getString(R.string.profileSave), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void saveRefusesWhatItsChecksRefuse() {
    openProfile();
    // Refused in turn: age 17, a non-numeric age, an e-mail address in the about text, a phone
    // number in the name, and an empty name.
    String[][] refused = {{"Hana", "17", "Hi"}, {"Hana", "old", "Hi"}, {"Hana", "30", "write to hana@mail.jp"},
        {"Call 090-1234-5678", "30", "Hi"}, {"", "30", "Hi"}};
    for (String[] form : refused) {
      fill(form[0], form[1], form[2]);
      view(R.id.profilSendButton).performClick();
      idle();
      assertEquals(activity.getString(R.string.restrictionError), ShadowToast.getTextOfLatestToast());
      // No refused form may reach the database.
      assertNull(stored());
    }

    // Without an id, saving must fail with the error toast, and an id must exist again afterwards.
    Preferences.id = null;
    fill("Hana", "30", "Hi");
    view(R.id.profilSendButton).performClick();
    // No idle before this assertion: the toast must come straight from the click.
    assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    assertNotNull(Preferences.id);
  }

  @Test
  public void resetClearsTheProfileAndDeletesThePictures() {
    // Stored before opening, so the screen loads it into slot 0 as a BitmapDrawable.
    picture("0").putBytes(image(Color.BLUE, 64, 64));
    openProfile();
    ImageButton button = view(R.id.profilImage0);
    Drawable stored = button.getDrawable();
    assertTrue(stored instanceof BitmapDrawable);
    fill("Hana", "30", "Hi");
    // Set so that reset can be seen returning it to -1.
    Preferences.lat = 35;

    shadowOf(activity).clickMenuItem(R.id.menuReset);
    idle();
    assertEquals("", text(R.id.profilEditName));
    assertEquals(-1, Preferences.lat, 0);
    // After reset the slot's file no longer downloads, and the button holds a different drawable
    // from the loaded one.
    assertFalse(picture("0").getBytes(1 << 20).isSuccessful());
    assertNotSame(stored, button.getDrawable());
  }

  @Test
  public void notificationsSwitchWritesAndFollowsAccept() {
    openProfile();
    view(R.id.switchNotification).performClick();
    idle();
    // Turning the switch on writes accept true under this user's notification node.
    assertEquals(true, read("notification/" + Preferences.id + "/accept").getValue(Boolean.class));

    // A change made directly in the database must turn the switch off, so the screen has to follow
    // the node, not read it once.
    FirebaseDatabase.getInstance().getReference(Preferences.APPBASENAME + "/notification/" + Preferences.id)
        .child("accept").setValue(false);
    idle();
    assertFalse(((Checkable) view(R.id.switchNotification)).isChecked());
  }

  @Test
  public void placeCompletesAndLocationAsksPermissionThenIsStored() {
    openProfile();
    assertEquals(47, ((AutoCompleteTextView) view(R.id.profilEditPlace)).getAdapter().getCount());
    // The first click, before any grant, must only ask for ACCESS_FINE_LOCATION.
    view(R.id.buttonPlace).performClick();
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

    // With the permission granted and a GPS fix in place, the second click must store that fix in
    // Preferences.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(35.68);
    location.setLongitude(139.76);
    shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    view(R.id.buttonPlace).performClick();
    idle();
    assertEquals(35.68, Preferences.lat, 1e-9);
    assertEquals(139.76, Preferences.lng, 1e-9);
  }

  @Test
  public void plainPictureIsCheckedUploadedAndShown() throws Exception {
    VisionServer.start(8765);
    openProfile();
    ImageButton button = view(R.id.profilImage3);
    pick(button, image(Color.rgb(40, 90, 200), 1000, 800));
    // The check and upload end off the main looper, so the test polls up to 200 times at 50 ms,
    // about 10 seconds.
    waitFor(() -> picture("3").getBytes(1 << 20).isSuccessful());
    idle();
    assertTrue(picture("3").getBytes(1 << 20).isSuccessful());
    // The button then shows the uploaded picture as a bitmap.
    assertTrue(button.getDrawable() instanceof BitmapDrawable);
  }

  @Test
  public void badPictureGoesToTheBadImagePath() throws Exception {
    VisionServer.start(8765);
    openProfile();
    // The test expects this picture to be counted under the badImage key and never stored at slot
    // 2's own path.
    pick(view(R.id.profilImage2), image(Color.rgb(224, 172, 140), 800, 800));
    waitFor(() -> activity.getSharedPreferences(Preferences.APPBASENAME, 0).getInt("badImage", 0) == 1);
    assertEquals(1, activity.getSharedPreferences(Preferences.APPBASENAME, 0).getInt("badImage", 0));
    assertFalse(picture("2").getBytes(1 << 20).isSuccessful());
  }

  @Test
  public void leavingWhileThePictureIsCheckedDoesNotCrash() throws Exception {
    VisionServer.start(8765);
    Throwable[] crash = new Throwable[1];
    // Records an exception thrown on any thread into crash[0].
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
    CountDownLatch left = new CountDownLatch(1);
    CountDownLatch checked = new CountDownLatch(1);
    // AsyncTask.execute uses the serial default executor, so any AsyncTask work queued after this
    // task waits until the test has left the screen.
    AsyncTask.execute(() -> {
      try {
        left.await();
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    });
    openProfile();
    pick(view(R.id.profilImage1), image(Color.BLUE, 64, 64));
    // Back pops the profile fragment before the queued work can run.
    activity.onBackPressed();
    left.countDown();
    // Runs only after every earlier task on the same serial executor, so once checked opens, that
    // work has finished.
    AsyncTask.execute(checked::countDown);
    checked.await();
    // Gives results posted back to the main looper time to arrive, then runs them against the
    // fragment that has already left.
    Thread.sleep(200);
    idle();
    // Restored so that later tests do not record into this array.
    Thread.setDefaultUncaughtExceptionHandler(null);
    assertNull(crash[0]);
  }

  @Test
  public void rewardedAdAddsPointsThatAreSavedAndShown() {
    openProfile();
    fill("Hana", "30", "Hi");
    // Read before the ad, because points persist across tests in the process; the ad must add
    // exactly 10, both in the database and on screen.
    int before = Preferences.points;
    view(R.id.buttonPoint).performClick();
    idle();
    assertEquals(before + 10, stored().getPoint());
    assertEquals(String.valueOf(before + 10), text(R.id.textViewPoints));
  }
}
