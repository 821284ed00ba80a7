package com.torrevel.player;

import vast2.CancelOnError;
import vast2.VastFetcher;
import vast.VastResponseCallback;
import common.HttpHeaders;
import coroutinecore.CancellableContinuation;
import coroutinecore.CoroutineLauncher;
import coroutinecore.HandlerAdapter;
import coroutines.Continuation;
import coroutinestate.CoroutineSingletons;
import functions.Function2;
import jvm.FunctionReference;
import net.HttpClient;
import net.Url;
import net.UrlBuilder;
import netcall.RealCall;

/**
 * Bound function reference whose receiver is a VastFetcher; invoke takes a Url and a continuation
 * and suspends until the response callback resumes it.
 */
public final class StreamUrlLambda extends FunctionReference implements Function2 {

    public StreamUrlLambda(int i2, Object obj, Class cls, String str, String str2) {
        super(i2, obj, cls, str, str2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Url url = (Url) obj;
        Continuation continuation = (Continuation) obj2;
        VastFetcher vastFetcher = (VastFetcher) this.receiver;
        vastFetcher.getClass();
        // Built on the intercepted continuation so resumption goes through the caller's
        // dispatcher.
        CancellableContinuation cancellable = new CancellableContinuation(HttpHeaders.intercepted(continuation));
        cancellable.initCancellability();
        HttpClient client = vastFetcher.client;
        String bustedUrl = VastFetcher.bustCache(url.value);
        Url parsedUrl = null;
        try {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.parse(null, bustedUrl);
            parsedUrl = urlBuilder.build();
        } catch (IllegalArgumentException unused) {
        }
        // Fall back to the original URL when the cache-busted one does not parse
        if (parsedUrl == null) {
            parsedUrl = url;
        }
        RealCall call = client.newCall(vastFetcher.buildRequest(parsedUrl));
        CancelOnError cancelOnError = new CancelOnError(call);
        // Registered before enqueue, so cancelling the coroutine also cancels the HTTP call.
        CoroutineLauncher.invokeOnCancellation(cancellable, new HandlerAdapter(cancelOnError, 0));
        call.enqueue(new VastResponseCallback(cancellable, 12));
        // Either the value, if the callback has already resumed, or the suspension marker.
        Object result = cancellable.getResult();
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        return result;
    }
}
