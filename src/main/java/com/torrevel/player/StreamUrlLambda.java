package com.torrevel.player;

import vast2.CancelOnError;
import vast2.VastFetcher;
import vast.VastResponseCallback;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;
import okhttp3.Call;

/**
 * Bound function reference whose receiver is a VastFetcher; invoke takes an HttpUrl and a continuation
 * and suspends until the response callback resumes it.
 */
public final class StreamUrlLambda extends FunctionReferenceImpl implements Function2 {

    public StreamUrlLambda(int arity, Object receiver, Class owner, String name, String signature) {
        // Flags 0: the function is a member of the receiver's class, not a top-level one.
        super(arity, receiver, owner, name, signature, 0);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        HttpUrl url = (HttpUrl) obj;
        Continuation continuation = (Continuation) obj2;
        VastFetcher vastFetcher = (VastFetcher) this.receiver;
        vastFetcher.getClass();
        // Built on the intercepted continuation so resumption goes through the caller's
        // dispatcher.
        // Resume mode 1 is cancellable.
        CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cancellable.initCancellability();
        OkHttpClient client = vastFetcher.client;
        String bustedUrl = VastFetcher.bustCache(url.toString());
        HttpUrl parsedUrl = null;
        try {
            parsedUrl = HttpUrl.get(bustedUrl);
        } catch (IllegalArgumentException unused) {
        }
        // Fall back to the original URL when the cache-busted one does not parse
        if (parsedUrl == null) {
            parsedUrl = url;
        }
        Call call = client.newCall(vastFetcher.buildRequest(parsedUrl));
        CancelOnError cancelOnError = new CancelOnError(call);
        // Registered before enqueue, so cancelling the coroutine also cancels the HTTP call.
        cancellable.invokeOnCancellation(cancelOnError);
        call.enqueue(new VastResponseCallback(cancellable, 12));
        // Either the value, if the callback has already resumed, or the suspension marker.
        Object result = cancellable.getResult();
        return result;
    }
}
