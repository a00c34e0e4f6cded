// Stand-in for Firebase UploadTask: only its TaskSnapshot.
package com.google.firebase.storage;

public class UploadTask {
  public static class TaskSnapshot {
    private final long total;

    TaskSnapshot(long total) { this.total = total; }

    public long getTotalByteCount() { return total; }
  }
}
