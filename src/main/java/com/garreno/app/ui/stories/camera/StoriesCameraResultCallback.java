/*
 * Handles the results of two activity launches for StoriesCameraFragment: requestType 0 expects an
 * ActivityResult whose data Intent carries a Uri, and any other value expects a bare Uri; a
 * non-null Uri opens the fragment's preview with false as the second argument.
 */
package com.garreno.app.ui.stories.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

final class StoriesCameraResultCallback implements ActivityResultCallback {

    public final int requestType;
    final StoriesCameraFragment fragment;

    StoriesCameraResultCallback(StoriesCameraFragment fragment, int requestType) {
        this.requestType = requestType;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object output) {
        switch (this.requestType) {
            case 0:
                ActivityResult result = (ActivityResult) output;
                // Any result code but RESULT_OK opens nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    // A missing Intent, or one without data, opens no preview.
                    Uri uri = intent != null ? intent.getData() : null;
                    if (uri != null) {
                        fragment.openPreview(uri, false);
                        return;
                    }
                    return;
                }
                return;
            default:
                // The output must be a Uri or null, because anything else fails this cast; a null
                // Uri opens nothing.
                Uri pickedUri = (Uri) output;
                if (pickedUri != null) {
                    fragment.openPreview(pickedUri, false);
                    return;
                }
                return;
        }
    }
}
