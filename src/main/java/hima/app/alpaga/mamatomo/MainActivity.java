package hima.app.alpaga.mamatomo;

import mibelio.chatapplib.data.Preferences;
import mibelio.chatapplib.fragment.ProfileEditFragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import hima.app.alpaga.mamatomo.fragment.FoodFragment;

/**
 * The launcher: shows the food screen, and the profile screen from the profile button.
 */
public class MainActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The fragments build their database paths from the user's id, so it is known before they run.
    Preferences.loadUserProfile(this);
    if (Preferences.id == null) {
      // A first start gets a new id, saved at once so later starts keep the same one.
      Preferences.updateToken();
      Preferences.saveUserProfile(this);
    }
    // super.onCreate comes after loading, because on recreation it restores the fragments, which
    // then need the id.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.container, FoodFragment.newInstance(1)).commit();
    }
    findViewById(R.id.buttonProfile).setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, new ProfileEditFragment()).addToBackStack(null).commit());
  }
}
