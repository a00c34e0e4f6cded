// Stand-in for Firebase StorageReference: a path in FirebaseStorage; results are completed Tasks.
package com.google.firebase.storage;

import static com.google.firebase.storage.FirebaseStorage.FILES;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {
  private final String path;

  StorageReference(String path) { this.path = path; }

  public StorageReference child(String p) { return new StorageReference(("/" + path + "/" + p).replaceAll("/+", "/").replaceAll("(.)/$", "$1")); }

  public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
    FILES.put(path, bytes.clone());
    return Tasks.forResult(new UploadTask.TaskSnapshot());
  }

  public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
    byte[] b = FILES.get(path);
    return b == null ? missing() : b.length > maxDownloadSizeBytes
        ? Tasks.forException(new Exception("Too large: " + path)) : Tasks.forResult(b.clone());
  }

  public Task<Void> delete() { return FILES.remove(path) == null ? missing() : Tasks.forResult(null); }

  /**
   * Fails with a plain Exception; Firebase uses StorageException carrying an error code.
   */
  private <T> Task<T> missing() { return Tasks.forException(new Exception("No object at " + path)); }
}
