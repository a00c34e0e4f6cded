package mibelio.chatapplib.tool;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * On click, has the fragment pick an image; the result reaches its onActivityResult with the
 * request code.
 */
public class ImageSelect implements View.OnClickListener {
    private final Fragment fragment;
    private final int requestCode;

    public ImageSelect(Fragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Started from the fragment rather than its activity, so the result reaches the fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }
}
