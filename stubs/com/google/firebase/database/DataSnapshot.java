// Stand-in for Firebase DataSnapshot: a key and an immutable Gson value.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.List;

public class DataSnapshot {
  private final String key;
  private final JsonElement value;

  DataSnapshot(String key, JsonElement value) { this.key = key; this.value = value; }

  public String getKey() { return key; }
  /**
   * Uses Gson here; Firebase maps values with its own bean mapper instead.
   */
  public <T> T getValue(Class<T> cls) { return value == null ? null : new Gson().fromJson(value, cls); }
  public boolean hasChild(String path) { return child(path).value != null; }

  public DataSnapshot child(String path) {
    List<String> p = FirebaseDatabase.split(path);
    return new DataSnapshot(p.isEmpty() ? key : p.get(p.size() - 1), FirebaseDatabase.at(value, p));
  }

  @Override
  public String toString() { return "DataSnapshot { key = " + key + ", value = " + value + " }"; }
}
