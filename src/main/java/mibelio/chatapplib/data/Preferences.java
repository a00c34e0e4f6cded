package mibelio.chatapplib.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.UUID;

/**
 * The user's state, shared by the screens: the id, the profile and its parts, kept in
 * SharedPreferences between starts.
 */
public class Preferences {
    /** The root node of the app's data in the database and storage. */
    public static final String APPBASENAME = "mamatomo";
    /** Whether the points button (a rewarded ad) shows. */
    public static boolean DISPLAY_RECOMP = true;
    /**
     * Static state lasts as long as the process. loadUserProfile overwrites id, profile and
     * hasProfile, and setProfile sets the rest.
     */
    public static String id;
    public static boolean hasProfile;
    public static boolean isPremium;
    public static String userName;
    public static String userPlace;
    public static String userAge;
    public static String userSex;
    public static int points;
    /**
     * -1 in both marks that no location is set.
     */
    public static double lat = -1;
    public static double lng = -1;
    private static Profile profile;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(APPBASENAME, Context.MODE_PRIVATE);
    }

    public static void setProfile(Profile p) {
        profile = p;
        hasProfile = true;
        userName = p.getName();
        userPlace = p.getPlace();
        userAge = p.getAge();
        userSex = p.getSex();
        points = p.getPoint();
        lat = p.getLat();
        lng = p.getLng();
    }

    public static Profile getProfile() {
        // Without a profile, a new empty one is returned each time and not kept, so changes made
        // to it are lost.
        return profile != null ? profile : new Profile(id);
    }

    public static void saveUserProfile(Activity activity) {
        preferences(activity).edit()
                .putString("id", id)
                .putString("profile", profile == null ? null : new Gson().toJson(profile))
                .apply();
    }

    /**
     * Reads back what saveUserProfile kept.
     */
    public static void loadUserProfile(Context context) {
        SharedPreferences sp = preferences(context);
        id = sp.getString("id", null);
        String stored = sp.getString("profile", null);
        if (stored != null) {
            setProfile(new Gson().fromJson(stored, Profile.class));
        } else {
            // Only profile and hasProfile are cleared; userName and the other fields keep their
            // values.
            profile = null;
            hasProfile = false;
        }
    }

    /**
     * Gives a user without an id a new unique one.
     */
    public static void updateToken() {
        if (id == null) id = UUID.randomUUID().toString();
    }

    public static void addGoodImage(Activity activity) {
        count(activity, "goodImage");
    }

    public static void addBadImage(Activity activity) {
        count(activity, "badImage");
    }

    private static void count(Activity activity, String key) {
        SharedPreferences sp = preferences(activity);
        // Reads and then writes with apply, adding 1 to a count kept in the same file as the
        // profile.
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }
}
