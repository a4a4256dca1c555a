package app.feedback.listener;

import android.util.Log;

import app.feedback.upload.UploadListener;
import app.util.StringHelper;

import com.jalnenor.userfeedback.activities.MainActivity;

public class ImageUploadListener implements UploadListener {

    public final MainActivity activity;

    public ImageUploadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUploadSuccess(String url) {
        // Replace the URL at the selected slot, or append a new one
        if (activity.imageUrls.size() > activity.selectedImageIndex) {
            activity.imageUrls.remove(activity.selectedImageIndex);
            activity.imageUrls.add(activity.selectedImageIndex, url);
        } else {
            // Always appends at the end, whatever the index; with 2 URLs and index 5, the new one
            // lands at position 2.
            activity.imageUrls.add(url);
        }
        Log.d(MainActivity.logTag, StringHelper.newBuilder("OnUploadSuccess: mImageUrlList = ").append(activity.imageUrls).toString());
    }

    @Override
    public void onUploadFailed() {
        // 1991 shows the failure toast while the form is in front.
        activity.handler.obtainMessage(1991).sendToTarget();
    }
}
