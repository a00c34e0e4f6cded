// Stand-in for Firebase Query: a database path with an optional orderByChild.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;

public class Query {
  final List<String> path;
  private final List<String> order;

  Query(List<String> path, List<String> order) { this.path = path; this.order = order; }

  public Query orderByChild(String child) { return new Query(path, FirebaseDatabase.split(child)); }
  public ChildEventListener addChildEventListener(ChildEventListener l) { FirebaseDatabase.getInstance().add(this, l); return l; }
  public ValueEventListener addValueEventListener(ValueEventListener l) { FirebaseDatabase.getInstance().add(this, l); return l; }
  /**
   * Removes the listener from every path here, not only from this query's path.
   */
  public void removeEventListener(ValueEventListener l) { FirebaseDatabase.getInstance().remove(l); }
  public void removeEventListener(ChildEventListener l) { FirebaseDatabase.getInstance().remove(l); }

  String key() { return path.isEmpty() ? null : path.get(path.size() - 1); }

  List<String> sorted(JsonObject o) {
    List<String> ks = new ArrayList<>(o.keySet());
    ks.sort((a, b) -> {
      int c = order == null ? 0 : cmp(FirebaseDatabase.at(o.get(a), order), FirebaseDatabase.at(o.get(b), order));
      // Keys tie-break by string order; Firebase puts 32-bit integer keys first, numerically.
      return c != 0 ? c : a.compareTo(b);
    });
    return ks;
  }

  private static int rank(JsonElement e) {
    if (!(e instanceof JsonPrimitive p)) return e == null ? 0 : 4;
    return p.isBoolean() ? 1 : p.isNumber() ? 2 : 3;
  }

  private static int cmp(JsonElement a, JsonElement b) {
    int r = rank(a), c = r - rank(b);
    if (c != 0 || r % 4 == 0) return c;
    return r == 1 ? Boolean.compare(a.getAsBoolean(), b.getAsBoolean())
        : r == 2 ? Double.compare(a.getAsDouble(), b.getAsDouble()) : a.getAsString().compareTo(b.getAsString());
  }
}
