// Stand-in for Firebase DatabaseReference: writes go at once into the in-memory tree.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseReference extends Query {
  private static final AtomicInteger N = new AtomicInteger();

  DatabaseReference(List<String> path) { super(path, null); }

  public DatabaseReference child(String path) {
    List<String> p = new ArrayList<>(this.path);
    p.addAll(FirebaseDatabase.split(path));
    return new DatabaseReference(p);
  }

  /**
   * Push keys here are a dash, millis and a counter, not Firebase's 20-character keys.
   */
  public DatabaseReference push() { return child(String.format("-%013d%06d", System.currentTimeMillis(), N.incrementAndGet())); }

  /**
   * Returns void; Firebase's setValue returns a Task.
   */
  public void setValue(Object value) { FirebaseDatabase.getInstance().write(path, value == null ? null : plain(new Gson().toJsonTree(value))); }
  public void removeValue() { setValue(null); }
  public String getKey() { return key(); }

  private static JsonElement plain(JsonElement e) {
    if (e.isJsonNull()) return null;
    if (!e.isJsonObject()) return e;
    if (e.equals(new Gson().toJsonTree(ServerValue.TIMESTAMP))) return new JsonPrimitive(System.currentTimeMillis());
    JsonObject o = new JsonObject();
    e.getAsJsonObject().entrySet().forEach(x -> { JsonElement v = plain(x.getValue()); if (v != null) o.add(x.getKey(), v); });
    return o.size() == 0 ? null : o;
  }
}
