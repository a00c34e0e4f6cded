/*
 * Lets the user edit their profile, filling the form either from the profile cached in Preferences
 * or from the Firebase Realtime Database record under APPBASENAME/profiles/<id>, and writing
 * validated edits back to both. Six image buttons each get an ImageSelect with a slot index, and
 * onActivityResult treats the returned request code as that slot. The picked image is shrunk,
 * JPEG-compressed, screened by RestrictionImage on a background thread, and uploaded to Firebase
 * Storage under the slot path or a separate path. A second database listener keeps the
 * notification switch in step with notification/<id>/accept, and a rewarded ad adds to the points.
 * Static Preferences fields (id, points, lat, lng) are shared with the rest of the app, and
 * onDestroy removes both listeners.
 */
package mibelio.chatapplib.fragment;

import mibelio.chatapplib.R;
import mibelio.chatapplib.data.Preferences;
import mibelio.chatapplib.data.Profile;
import mibelio.chatapplib.tool.Buffer;
import mibelio.chatapplib.tool.ImageSelect;
import mibelio.chatapplib.tool.ImageTool;
import mibelio.chatapplib.tool.Restriction;
import mibelio.chatapplib.tool.RestrictionImage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ProfileEditFragment extends Fragment {
    /**
     * The permission request goes through the activity, so its result is delivered to the
     * activity, not to this fragment.
     */
    private static final int LOCATION_REQUEST_CODE = 101;
    /**
     * Form fields that saveProfile reads and setProfile writes.
     */
    private EditText name, id, age, profile;
    private TextView score;
    private AutoCompleteTextView place;
    /**
     * One shared dialog reports image checking and upload progress; it is built in onCreateView,
     * or lazily by setDialogText when onCreateView returned early.
     */
    private AlertDialog alertDialog;
    private SwitchMaterial sex, switchNotification;
    private SwipeRefreshLayout mSwipe;
    private FirebaseDatabase database;
    /**
     * userProfileRef stays null while Preferences.id is null; getProfile and onDestroy check for
     * that.
     */
    private DatabaseReference userProfileRef, userNotificationRef;
    private ImageButton Image0, Image1, Image2, Image3, Image4, Image5;
    /**
     * The profile listener currently attached; getProfile replaces it and onDestroy removes it.
     */
    private ValueEventListener postListener;
    private ValueEventListener userNotificationListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profil_edit, container, false);
        setHasOptionsMenu(true);
        // Writes to a title view owned by the hosting activity, so that activity's layout must
        // contain textViewTitle.
        TextView textViewTitle = getActivity().findViewById(R.id.textViewTitle);
        textViewTitle.setText(R.string.title_notifications);

        name = view.findViewById(R.id.profilEditName);
        id = view.findViewById(R.id.profilEditID);
        age = view.findViewById(R.id.profilEditAge);
        place = view.findViewById(R.id.profilEditPlace);
        score = view.findViewById(R.id.textViewPoints);

        // Suggestions come from the Prefecture string array; threshold 1 shows matches after one
        // typed character, and a click opens the full list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.Prefecture));
        place.setOnClickListener(v -> place.showDropDown());
        place.setThreshold(1);
        place.setAdapter(adapter);

        profile = view.findViewById(R.id.profilEditProfil);
        sex = view.findViewById(R.id.profilEditSex);
        mSwipe = view.findViewById(R.id.swipe);
        switchNotification = view.findViewById(R.id.switchNotification);

        Image0 = view.findViewById(R.id.profilImage0);
        Image1 = view.findViewById(R.id.profilImage1);
        Image2 = view.findViewById(R.id.profilImage2);
        Image3 = view.findViewById(R.id.profilImage3);
        Image4 = view.findViewById(R.id.profilImage4);
        Image5 = view.findViewById(R.id.profilImage5);

        // The index given to each ImageSelect must match the request code onActivityResult
        // receives, because that code picks both the storage slot and the button updated after
        // upload.
        Image0.setOnClickListener(new ImageSelect(this, 0));
        Image1.setOnClickListener(new ImageSelect(this, 1));
        Image2.setOnClickListener(new ImageSelect(this, 2));
        Image3.setOnClickListener(new ImageSelect(this, 3));
        Image4.setOnClickListener(new ImageSelect(this, 4));
        Image5.setOnClickListener(new ImageSelect(this, 5));

        Button btPlace = view.findViewById(R.id.buttonPlace);
        btPlace.setOnClickListener(v -> {
            // The prompt is shown only when neither fine nor coarse location is granted; if either
            // is granted, the map dialog opens. Nothing here reacts to a grant, so the user has to
            // tap again.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
            } else {
                MapFragment mf = new MapFragment();
                mf.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        Button profilSendButton = view.findViewById(R.id.profilSendButton);
        profilSendButton.setOnClickListener(view1 -> saveProfile());

        // Pull-to-refresh fetches the profile from the database again and overwrites the form.
        mSwipe.setOnRefreshListener(this::loadProfile);
        if (Preferences.id != null)
            userProfileRef = FirebaseDatabase.getInstance().getReference(Preferences.APPBASENAME + "/profiles/" + Preferences.id);
        // A cached profile is shown at once; otherwise the remote record is fetched, which needs
        // userProfileRef from the line above.
        if (Preferences.hasProfile) {
            setProfile();
        } else {
            loadProfile();
        }
        // Each call returns at once when there is no user id.
        loadImage("0", Image0);
        loadImage("1", Image1);
        loadImage("2", Image2);
        loadImage("3", Image3);
        loadImage("4", Image4);
        loadImage("5", Image5);

        database = FirebaseDatabase.getInstance();
        // Every toggle rebuilds the reference and writes the flag. setChecked from the remote
        // listener below also fires this, writing the same value back.
        switchNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userNotificationRef = database.getReference(Preferences.APPBASENAME + "/notification/" + Preferences.id);
            userNotificationRef.child("accept").setValue(isChecked);
        });

        // Without a user id, the notification sync, the dialog and the point button's listener are
        // not set up.
        if (Preferences.id == null) return view;

        userNotificationRef = database.getReference(Preferences.APPBASENAME + "/notification/" + Preferences.id);

        userNotificationListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // A missing child leaves the switch unchanged. A stored null would throw on
                    // unboxing to boolean; that is caught and printed.
                    if (dataSnapshot.hasChild("accept")) {
                        boolean d = dataSnapshot.child("accept").getValue(Boolean.class);
                        switchNotification.setChecked(d);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        userNotificationRef.addValueEventListener(userNotificationListener);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.sendImage);
        alertDialog = alertDialogBuilder.create();

        Button btPoint = view.findViewById(R.id.buttonPoint);
        // Each tap builds and loads a new RewardedAd and shows it only once loading has finished.
        btPoint.setOnClickListener(v -> {
            AdRequest adRequest =
                    new AdRequest.Builder().build();
            final RewardedAd rewardedAd =
                    new RewardedAd(
                            getActivity(),
                            getActivity().getString(R.string.recomp_ad_unit_id));
            RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    if (rewardedAd.isLoaded()) {
                        RewardedAdCallback rewardCallback =
                                new RewardedAdCallback() {
                                    @Override
                                    public void onRewardedAdOpened() {
                                    }

                                    @Override
                                    public void onRewardedAdClosed() {
                                    }

                                    @Override
                                    public void onUserEarnedReward(@NonNull RewardItem item) {
                                        Toast.makeText(getActivity(), getString(R.string.gotPoint) + ": " + item.getAmount(), Toast.LENGTH_LONG).show();
                                        // The reward is added to the static point total.
                                        // saveProfile then persists it along with the current form
                                        // fields, and setProfile redraws the score from the stored
                                        // profile.
                                        Preferences.points += item.getAmount();
                                        saveProfile();
                                        setProfile();
                                    }

                                    @Override
                                    public void onRewardedAdFailedToShow(AdError adError) {
                                    }
                                };
                        rewardedAd.show(getActivity(), rewardCallback);
                    } else {
                        Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                    }
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    // A load failure only shows a short error toast; no points change.
                    Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            };
            rewardedAd.loadAd(adRequest, loadCallback);

        });
        // The button is hidden when rewards are disabled, but its listener is still attached.
        if (!Preferences.DISPLAY_RECOMP) {
            btPoint.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Used when onCreateView returned before building the dialog, for example with no user id.
     */
    private void createAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.sendImage);
        alertDialog = alertDialogBuilder.create();
    }

    /**
     * Reuses the one dialog, replacing its message. Errors from showing it, such as when the
     * fragment is no longer attached, are caught and printed.
     */
    private void setDialogText(String s) {
        try {
            if (alertDialog == null) {
                createAlertDialog();
            }
            alertDialog.setMessage(s);
            alertDialog.show();

        } catch (Error | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the menu whose reset item onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.profile_edit_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the reset item is handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.menuReset) {
            resetProfile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the form, then saves locally and remotely. An empty age passes. Otherwise it must
     * parse as a number of at least 18: "18" passes, "17.5" fails and "abc" fails. Any failure
     * shows restrictionError and saves nothing.
     */
    final void saveProfile() {
        String profileName = name.getText().toString().trim();
        String profileID = id.getText().toString().trim();
        String profileSex = sex.isChecked() ? "1" : "0";
        String profileAge = age.getText().toString().trim();
        String profilePlace = place.getText().toString().trim();
        String profileProfile = profile.getText().toString().trim();

        if (!profileAge.isEmpty()) {
            try {
                double ageNumber = Double.parseDouble(profileAge);
                if (ageNumber < 18) {
                    Toast.makeText(getContext(), R.string.restrictionError, Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (NumberFormatException e) {
                Toast.makeText(getContext(), R.string.restrictionError, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The name must be non-empty, and neither the name nor the profile text may be flagged by
        // Restriction.
        if (Restriction.isRestricted(profileName) || Restriction.isRestricted(profileProfile) || profileName.isEmpty()) {
            Toast.makeText(getContext(), R.string.restrictionError, Toast.LENGTH_SHORT).show();
            return;
        }

        // Points and coordinates come from Preferences, not the form, so the reward flow and the
        // map must update those fields first.
        Profile userProfile = new Profile(Preferences.id, profileName, profileID, profileSex, profileAge, profilePlace, profileProfile, Preferences.points, Preferences.lat, Preferences.lng);

        // The local save runs before the id check, so without an id the profile is still kept on
        // the device.
        Preferences.setProfile(userProfile);
        Preferences.saveUserProfile(getActivity());

        // With no id, only Preferences.updateToken is called and the remote write is skipped.
        if (Preferences.id == null) {
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            Preferences.updateToken();
            return;
        }

        // The reference is rebuilt on every save, so it follows whatever Preferences.id is at that
        // moment.
        userProfileRef = database.getReference(Preferences.APPBASENAME + "/profiles/" + Preferences.id);
        userProfileRef.setValue(userProfile);
        Toast.makeText(getContext(), R.string.profileSave, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the profile with one built from the id alone, sets the coordinates to -1, and
     * redraws the form from it. It then deletes the six slot images through Buffer and puts the
     * camera icon back on each button. saveProfile then runs its usual checks on the reset form.
     */
    private void resetProfile() {
        Profile userProfile = new Profile(Preferences.id);

        Preferences.lat = -1;
        Preferences.lng = -1;

        Preferences.setProfile(userProfile);
        setProfile();

        // An empty or null id would give slot paths that belong to no user, so deletion is
        // skipped.
        if (Preferences.id != null && !Preferences.id.isEmpty()) {
            Buffer.deleteImage(Buffer.getImageUrl(Preferences.id, "0"));
            Image0.setImageResource(android.R.drawable.ic_menu_camera);
            Buffer.deleteImage(Buffer.getImageUrl(Preferences.id, "1"));
            Image1.setImageResource(android.R.drawable.ic_menu_camera);
            Buffer.deleteImage(Buffer.getImageUrl(Preferences.id, "2"));
            Image2.setImageResource(android.R.drawable.ic_menu_camera);
            Buffer.deleteImage(Buffer.getImageUrl(Preferences.id, "3"));
            Image3.setImageResource(android.R.drawable.ic_menu_camera);
            Buffer.deleteImage(Buffer.getImageUrl(Preferences.id, "4"));
            Image4.setImageResource(android.R.drawable.ic_menu_camera);
            Buffer.deleteImage(Buffer.getImageUrl(Preferences.id, "5"));
            Image5.setImageResource(android.R.drawable.ic_menu_camera);
        }


        saveProfile();

        // The snackbar needs an attached view; if there is none, the reset still happens without
        // the message.
        if (getView() != null) {
            Snackbar.make(getView(), R.string.didreset, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Turns the spinner on; the listener callbacks in getProfile turn it off, or getProfile does
     * so itself when there is no reference.
     */
    private void loadProfile() {
        mSwipe.setRefreshing(true);
        getProfile();
    }

    /**
     * Resolves the slot's path, the same one uploadImage writes to, and sets whichever drawable
     * Buffer passes to either callback.
     */
    private void loadImage(final String img, final ImageButton image) {
        if (Preferences.id == null) return;
        final String urlImage = Buffer.getImageUrl(Preferences.id, img);
        Buffer.getDrawable(getActivity(), urlImage, new Buffer.GetDrawable() {
            @Override
            public void getDrawableNow(Drawable drawable) {
                image.setImageDrawable(drawable);
            }

            @Override
            public void getDrawableWait(Drawable drawable) {
                image.setImageDrawable(drawable);
            }
        });
    }

    /**
     * Removing the previous listener first keeps repeated refreshes from stacking listeners on the
     * same record. The listener stays attached, so later remote changes also overwrite Preferences
     * and the form.
     */
    private void getProfile() {
        if (userProfileRef != null && postListener != null)
            userProfileRef.removeEventListener(postListener);
        postListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    Profile d = dataSnapshot.getValue(Profile.class);

                    // A missing record leaves the cached profile and the form as they were.
                    if (d != null) {
                        Preferences.setProfile(d);
                        Preferences.saveUserProfile(getActivity());
                        setProfile();
                    }
                    // The spinner stops whether or not a record was found.
                    mSwipe.setRefreshing(false);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.w(getClass().getCanonicalName(), "loadPost:onCancelled", databaseError.toException());
                mSwipe.setRefreshing(false);
            }
        };
        if (userProfileRef != null)
            userProfileRef.addValueEventListener(postListener);
        else mSwipe.setRefreshing(false);
    }

    /**
     * Reads the cached profile, and returns without touching views when the fragment is not
     * attached, since callbacks may arrive after it has been detached.
     */
    final void setProfile() {
        Profile data = Preferences.getProfile();
        if (!isAdded()) return;
        name.setText(data.getName());
        id.setText(data.getProfileID());
        age.setText(data.getAge());
        // Sex is stored as "1" or "0", the same encoding saveProfile writes; any other value shows
        // as unchecked.
        sex.setChecked(data.getSex().equals("1"));
        place.setText(data.getPlace());
        profile.setText(data.getProfile());
        score.setText(String.valueOf(data.getPoint()));
    }

    /**
     * The request code becomes the slot name: code 3 gives "3", so Buffer.getImageUrl(id, "3") is
     * the target and Image3 is updated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result is ignored; any other result code goes on to read the returned
        // data.
        if (resultCode == Activity.RESULT_CANCELED) return;
        if (getContext() == null) return;

        final String img = String.valueOf(requestCode);
        final Uri uri = data.getData();

        try {
            // The picked image is reduced with ImageTool.reduce at 640 and then compressed to JPEG
            // at quality 70, so the bytes checked are the same bytes uploaded.
            final Bitmap bitmap = ImageTool.reduce(getContext(), uri, 640);

            if (bitmap == null || Preferences.id == null) {
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            final byte[] imageByteArray = baos.toByteArray();

            setDialogText(getString(R.string.check_image));
            alertDialog.show();

            // The image is checked by the Vision API before it is uploaded
            final FragmentActivity activity = getActivity();
            AsyncTask.execute(() -> {
                try {
                    Log.i(Preferences.APPBASENAME, "executeQuery");
                    // The Vision request runs on an AsyncTask worker thread. Only IOException is
                    // handled there, and it is reported back on the UI thread.
                    BatchAnnotateImagesResponse response = RestrictionImage.prepareAnnotationRequest(imageByteArray, activity).execute();
                    Log.i("test", RestrictionImage.convertResponseToString(response));
                    // The result is applied on the UI thread, and the getContext check skips it if
                    // the fragment has been detached in the meantime.
                    activity.runOnUiThread(() -> {
                        if (getContext() == null) return;
                        // A flagged image is counted as bad and uploaded to the separate path,
                        // leaving the slot unchanged. Otherwise it is counted as good and uploaded
                        // to the slot.
                        if (RestrictionImage.isBad(response)) {
                            setDialogText(getString(R.string.bad_image));
                            Preferences.addBadImage(getActivity());
                            uploadBadImage(imageByteArray);
                        } else {
                            setDialogText(getString(R.string.good_image_send));
                            Preferences.addGoodImage(getActivity());
                            uploadImage(imageByteArray, img, requestCode, uri);
                        }

                    });

                } catch (IOException e) {
                    activity.runOnUiThread(() -> {
                        if (getContext() != null) setDialogText(getString(R.string.error));
                    });
                    Log.d(Preferences.APPBASENAME, "failed to make API request because of other IOException " +
                            e.getMessage());
                }
            });

        } catch (Exception | Error e) {
            setDialogText(getString(R.string.error));
        }
    }

    /**
     * Uploads to the slot path that loadImage reads. On success the button shows the local uri
     * directly instead of downloading it again; a request code outside 0 to 5 is uploaded but no
     * button changes. A failure shows the error text in the dialog.
     */
    private void uploadImage(final byte[] imageData, final String img, final int requestCode, final Uri uri) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        final String urlImage = Buffer.getImageUrl(Preferences.id, img);
        StorageReference imageRef = storageRef.child(urlImage);
        imageRef.putBytes(imageData).
                addOnFailureListener(e -> setDialogText(getString(R.string.error)))
                .addOnSuccessListener(taskSnapshot -> {
                    if (getContext() == null) return;
                    try {
                        setDialogText(getString(R.string.image_sent));
                        switch (requestCode) {
                            case 0:
                                Image0.setImageURI(uri);
                                break;
                            case 1:
                                Image1.setImageURI(uri);
                                break;
                            case 2:
                                Image2.setImageURI(uri);
                                break;
                            case 3:
                                Image3.setImageURI(uri);
                                break;
                            case 4:
                                Image4.setImageURI(uri);
                                break;
                            case 5:
                                Image5.setImageURI(uri);
                                break;
                            default:
                                break;
                        }


                    } catch (Exception | Error e) {
                        setDialogText(getString(R.string.error));
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Uploads to the path given by Buffer.getBadImageUrl with no listeners, so the outcome is
     * never shown to the user.
     */
    private void uploadBadImage(final byte[] imageData) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        final String urlImage = Buffer.getBadImageUrl();
        StorageReference imageRef = storageRef.child(urlImage);
        imageRef.putBytes(imageData);
    }

    /**
     * Both database listeners are removed so their callbacks stop touching this fragment's views
     * and Preferences after it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (userProfileRef != null && postListener != null)
            userProfileRef.removeEventListener(postListener);
        if (userNotificationRef != null && userNotificationListener != null)
            userNotificationRef.removeEventListener(userNotificationListener);

        super.onDestroy();
    }
}
