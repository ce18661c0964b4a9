/*
 * Wraps another request body to report upload progress while sending the same bytes, length and
 * media type. writeTo puts a counting sink between the wrapped body and the network sink. Each
 * write to that sink first forwards the bytes, then adds their count and passes the percentage so
 * far to the listener.
 */
package club.daltelio.ui.sns.publish.presenters;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class UploadRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final UploadVideo.IUploadVideoListener listener;

    public UploadRequestBody(RequestBody requestBody, UploadVideo.IUploadVideoListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    // Wraps the sink so that each write reports the upload progress in percent
    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            // These are per sink, so the count starts from zero for each writeTo.
            long totalBytes;
            long bytesWritten;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is read on the first write and then reused, rather than queried on
                // every write.
                if (totalBytes == 0) {
                    totalBytes = contentLength();
                }
                bytesWritten +=byteCount;
                // The count is multiplied by 100 before dividing. For example, 1,250,000 of
                // 5,000,000 bytes gives 125,000,000 / 5,000,000 = 25, whereas dividing first would
                // give 0 until the end.
                final int percentage = (int) (bytesWritten * 100 / totalBytes);
                if (listener != null) {
                    listener.onProgress(percentage);
                }
            }
        };
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each writeTo gets a new wrapping sink: a retried or redirected request writes to a new sink.
        BufferedSink bufferedSink = Okio.buffer(wrapSink(sink));
        requestBody.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through the counting sink, so the final progress
        // report is sent before writeTo returns.
        bufferedSink.flush();
    }
}
