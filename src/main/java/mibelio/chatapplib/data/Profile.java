package mibelio.chatapplib.data;

/**
 * A user's profile, as it is kept locally and under the profiles node of the database.
 */
public class Profile {
    /**
     * Private fields with getters only. Gson in Preferences reads and writes the fields directly.
     */
    private String id;
    private String name;
    private String profileID;
    private String sex;
    private String age;
    private String place;
    private String profile;
    private int points;
    private double lat;
    private double lng;

    /**
     * Empty constructor for the database.
     */
    public Profile() {
    }

    /**
     * An empty profile: no field is null, and no location is set.
     */
    public Profile(String id) {
        // -1 for lat and lng marks no location, the same value Preferences starts with. sex starts
        // as "0".
        this(id, "", "", "0", "", "", "", 0, -1, -1);
    }

    public Profile(String id, String name, String profileID, String sex, String age, String place, String profile, int points, double lat, double lng) {
        this.id = id;
        this.name = name;
        this.profileID = profileID;
        this.sex = sex;
        this.age = age;
        this.place = place;
        this.profile = profile;
        this.points = points;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getProfileID() {
        return profileID;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getPlace() {
        return place;
    }

    public String getProfile() {
        return profile;
    }

    public int getPoint() {
        return points;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
