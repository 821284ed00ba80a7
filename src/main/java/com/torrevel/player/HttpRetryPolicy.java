/*
 * Load-error policy for media playback that allows quick retries only for media segments with a
 * known track format. Only the first and second errors qualify, and only when the default policy
 * would also retry. HTTP failures other than 5xx, 408 and 429 are not retried. Every other case
 * returns TIME_UNSET, so the error is passed on instead of using the default delays.
 */
package com.torrevel.player;

import androidx.media3.common.C;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class HttpRetryPolicy extends DefaultLoadErrorHandlingPolicy {

    @Override
    public final long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        MediaLoadData mediaLoadData = info.mediaLoadData;
        Intrinsics.checkNotNullExpressionValue(mediaLoadData, "mediaLoadData");
        // Quick retries only for media segments of a known track, on the first two errors
        if (mediaLoadData.dataType == C.DATA_TYPE_MEDIA && mediaLoadData.trackFormat != null) {
            int errorCount = info.errorCount;
            // errorCount 1 or 2 only, so a third failure of the same load is never retried here.
            if (1 <= errorCount && errorCount < 3 && super.getRetryDelayMsFor(info) != C.TIME_UNSET) {
                IOException exception = info.exception;
                HttpDataSource.InvalidResponseCodeException responseError;
                if (exception instanceof HttpDataSource.InvalidResponseCodeException) {
                    responseError = (HttpDataSource.InvalidResponseCodeException) exception;
                } else {
                    responseError = null;
                }
                if (responseError != null) {
                    int responseCode = responseError.responseCode;
                    // Only server errors, timeouts and rate limiting are worth retrying
                    if ((500 > responseCode || responseCode >= 600) && responseCode != 408 && responseCode != 429) {
                        return C.TIME_UNSET;
                    }
                }
                // First error waits 250 ms and second waits 750 ms.
                if (info.errorCount == 1) {
                    return 250L;
                }
                return 750L;
            }
        }
        return C.TIME_UNSET;
    }

    /**
     * The count is handed to the default policy, whose delay decision gates the retries above.
     */
    public HttpRetryPolicy(int minimumLoadableRetryCount) {
        super(minimumLoadableRetryCount);
    }
}
