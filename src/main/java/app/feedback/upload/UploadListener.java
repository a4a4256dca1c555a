package app.feedback.upload;

/**
 * Told the URL under which the image server keeps an uploaded file.
 */
public interface UploadListener {
    void onUploadSuccess(String url);
}
