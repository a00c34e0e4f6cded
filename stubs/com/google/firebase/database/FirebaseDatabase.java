// Stand-in for Firebase Realtime Database: an in-memory tree for this process (no Firebase SDK is served here).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
  private static final FirebaseDatabase I = new FirebaseDatabase();
  private final List<Reg> regs = new CopyOnWriteArrayList<>();
  private JsonElement root;

  public static FirebaseDatabase getInstance() { return I; }
  public DatabaseReference getReference(String path) { return new DatabaseReference(split(path)); }

  /**
   * Path segments are not validated here, whereas Firebase throws on keys containing '.', '#',
   * '$', '[' or ']'.
   */
  static List<String> split(String p) { return Arrays.stream(p.split("/")).filter(s -> !s.isEmpty()).toList(); }

  static JsonElement at(JsonElement e, List<String> p) {
    for (String k : p) e = e instanceof JsonObject ? ((JsonObject) e).get(k) : null;
    return e;
  }

  private static JsonElement put(JsonElement n, List<String> p, int i, JsonElement v) {
    if (i == p.size()) return v;
    JsonObject o = new JsonObject();
    if (n instanceof JsonObject) ((JsonObject) n).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
    JsonElement c = put(o.get(p.get(i)), p, i + 1, v);
    if (c == null) o.remove(p.get(i)); else o.add(p.get(i), c);
    return o.size() == 0 ? null : o;
  }

  synchronized void write(List<String> p, JsonElement v) {
    root = put(root, p, 0, v);
    regs.forEach(this::fire);
  }

  synchronized void add(Query q, Object l) {
    Reg r = new Reg(q, l);
    regs.add(r);
    fire(r);
  }

  void remove(Object l) { regs.removeIf(r -> r.l == l); }

  private void fire(Reg r) {
    JsonElement old = r.last, now = at(root, r.q.path);
    if (Objects.equals(old, now)) return;
    r.last = now;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (!regs.contains(r)) return;
      if (r.l instanceof ValueEventListener v) {
        v.onDataChange(new DataSnapshot(r.q.key(), now));
        return;
      }
      // onChildMoved and onCancelled are never called here; Firebase reports order changes through
      // onChildMoved.
      ChildEventListener c = (ChildEventListener) r.l;
      JsonObject o = old instanceof JsonObject j ? j : new JsonObject(), n = now instanceof JsonObject j ? j : new JsonObject();
      for (String k : r.q.sorted(o)) if (!n.has(k)) c.onChildRemoved(new DataSnapshot(k, o.get(k)));
      String prev = null;
      for (String k : r.q.sorted(n)) {
        DataSnapshot s = new DataSnapshot(k, n.get(k));
        if (!o.has(k)) c.onChildAdded(s, prev); else if (!o.get(k).equals(n.get(k))) c.onChildChanged(s, prev);
        prev = k;
      }
    });
  }

  private static class Reg {
    final Query q;
    final Object l;
    JsonElement last = JsonNull.INSTANCE;
    Reg(Query q, Object l) { this.q = q; this.l = l; }
  }
}
