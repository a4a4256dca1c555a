package app.feedback.upload;

/**
 * Told the URL under which the image server keeps an uploaded file, or that the upload failed.
 */
public interface UploadListener {
    void onUploadSuccess(String url);

    void onUploadFailed();
}
