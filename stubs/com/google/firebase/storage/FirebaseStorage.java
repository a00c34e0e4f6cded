// Stand-in for Firebase Storage: bytes per path in memory for this process (no Firebase SDK is served here).
package com.google.firebase.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
  private static final FirebaseStorage I = new FirebaseStorage();
  static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

  public static FirebaseStorage getInstance() { return I; }
  public StorageReference getReference() { return new StorageReference(""); }
}
