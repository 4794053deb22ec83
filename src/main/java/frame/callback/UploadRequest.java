/*
 * Multipart request entity that reports how many bytes of the request body have been written.
 * writeRequest wraps the target stream in a ProgressOutputStream and lets the superclass write
 * through it. Each write adds its length to a running total and passes that total to the listener.
 */
package frame.callback;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 可以自动监听上传进度的 multipart 请求实体
 */
public class UploadRequest extends MultipartRequestEntity {

    private ProgressListener progressListener;

    public UploadRequest(Part[] parts, HttpMethodParams params, ProgressListener listener) {
        super(parts, params);
        this.progressListener = listener;
    }

    @Override
    public void writeRequest(OutputStream out) throws IOException {
        // A fresh wrapper is created on each call, so the count starts again at zero every time
        // the body is written.
        super.writeRequest( new ProgressOutputStream(out, progressListener));
    }

    public static class ProgressOutputStream extends FilterOutputStream {
        private long bytesWritten;
        /**
         * Both write methods call the listener with no null check, so a listener is required.
         */
        private final ProgressListener listener;

        public ProgressOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Overriding the array form keeps FilterOutputStream's default, which forwards byte by
            // byte to write(int), from being used. The count is added only after the underlying
            // write returns, and the reported value is cumulative: writes of 4096 and then 100
            // bytes report 4096, then 4196.
            out.write(b, off, len);
            this.bytesWritten += len;
            listener.onProgress(bytesWritten);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            this.bytesWritten += 1;
            listener.onProgress(bytesWritten);
        }

    }

    public interface ProgressListener {
        public void onProgress(long byteWritten);
    }
}
