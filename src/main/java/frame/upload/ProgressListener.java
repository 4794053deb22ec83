package frame.upload;

/**
 * Told how far an upload has got, in percent of the bytes to send.
 */
public interface ProgressListener {
    void onProgress(int progress);
}
