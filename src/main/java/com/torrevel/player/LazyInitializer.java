/*
 * Lazy factory whose mode picks what to build from the captured target. Mode 0 derives an HTTP
 * client for the update download from the app's shared client. Mode 1 looks up the app component
 * for the pairing activity. Mode 2 serializes a VAST DOM document to an XML string. Any other mode
 * rebuilds the browse fragment's items, selects the first visible entry's channel and focuses the
 * channel list.
 */
package com.torrevel.player;

import androidx.recyclerview.widget.RecyclerView;

import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import app.binding.ChannelPanel;
import app.channels.MenuEntry;
import app.channels.TvBrowseFragment;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;
import vast2.VastContext;

public final class LazyInitializer implements Function0 {
    public final int mode;
    public final Object target;

    public LazyInitializer(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.mode) {
                case 0: {
                    AppUpdater updater = (AppUpdater) target;
                    // Client for the update download: no redirects, no timeout
                    OkHttpClient.Builder builder = TvApp.from((MainTvPlayerActivity) updater.activity).getNetworkHelper().httpClient().newBuilder();
                    builder.followRedirects(false);
                    // In OkHttp a value of 0 means no call timeout, so a long download is not cut
                    // off.
                    builder.callTimeout(0L, TimeUnit.SECONDS);
                    return builder.build();
                }
                case 1: {
                    PairingActivity activity = (PairingActivity) target;
                    return TvApp.from(activity);
                }
                case 2: {
                    VastContext document = (VastContext) target;
                    StringWriter writer = new StringWriter();
                    // The default transformer copies the DOM unchanged, producing the document as
                    // text.
                    TransformerFactory.newInstance().newTransformer()
                            .transform(new DOMSource(document.document), new StreamResult(writer));
                    String xml = writer.toString();
                    Intrinsics.checkNotNullExpressionValue(xml, "toString(...)");
                    return xml;
                }
                default: {
                    TvBrowseFragment controller = (TvBrowseFragment) target;
                    // Without a view binding nothing is rebuilt and Unit is still returned.
                    if (controller.binding != null) {
                        controller.rebuildItems();
                        MenuEntry item = (MenuEntry) CollectionsKt.firstOrNull(controller.visibleItems);
                        // An empty list yields a null selection.
                        controller.setSelectedChannel(item != null ? item.channel : null);
                        ChannelPanel binding = controller.binding;
                        if (binding != null) {
                            ((RecyclerView) binding.channelList.list).requestFocus();
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable error) {
            // Checked exceptions from the transformer escape as they are, without wrapping.
            throw rethrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is unchecked, so any Throwable is thrown as is, and the method never
        // returns normally.
        throw (T) thrown;
    }
}
