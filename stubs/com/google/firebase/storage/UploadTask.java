// Stand-in for Firebase UploadTask: only its TaskSnapshot.
package com.google.firebase.storage;

public class UploadTask {
  public static class TaskSnapshot {
  }
}
