package com.torrevel.player;

import androidx.recyclerview.widget.RecyclerView;

import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import ads.XmlDocument;
import collections.CollectionUtils;
import databinding.GuideBinding;
import di.AppGraph;
import functions.ActionCallback;
import guide.GuideController;
import guide.GuideItem;
import jvm.Intrinsics;
import lang.Unit;
import net.HttpClient;
import net.HttpClientBuilder;

/**
 * The type of target depends on mode; a mismatched pair fails with ClassCastException.
 */
public final class LazyInitializer implements ActionCallback {
    public final int mode;
    public final Object target;

    public LazyInitializer(Object obj, int i2) {
        this.mode = i2;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.mode) {
                case 0: {
                    AppUpdater updater = (AppUpdater) target;
                    TvApp app = TvApp.instance;
                    // Client for the update download: no redirects, no timeout
                    HttpClientBuilder builder = AppGraph.from((MainTvPlayerActivity) updater.activity).repository().httpClient().newBuilder();
                    builder.followRedirects = false;
                    builder.timeout(0L, TimeUnit.SECONDS);
                    return new HttpClient(builder);
                }
                case 1: {
                    PairingActivity activity = (PairingActivity) target;
                    int instanceId = PairingActivity.INSTANCE_ID;
                    TvApp app = TvApp.instance;
                    return AppGraph.from(activity);
                }
                case 2: {
                    XmlDocument document = (XmlDocument) target;
                    StringWriter writer = new StringWriter();
                    // Identity transform of the DOM into a string; its checked
                    // TransformerException is one reason the catch rethrows.
                    TransformerFactory.newInstance().newTransformer()
                            .transform(new DOMSource(document.node), new StreamResult(writer));
                    String xml = writer.toString();
                    Intrinsics.checkNotNullExpressionValue(xml, "toString(...)");
                    return xml;
                }
                default: {
                    GuideController controller = (GuideController) target;
                    // Nothing happens until the binding exists; with an empty item list, select
                    // receives null.
                    if (controller.binding != null) {
                        controller.refresh();
                        GuideItem item = (GuideItem) CollectionUtils.firstOrNull(controller.items);
                        controller.select(item != null ? item.key : null);
                        GuideBinding binding = controller.binding;
                        if (binding != null) {
                            ((RecyclerView) binding.listBinding.root).requestFocus();
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable error) {
            // Rethrows the original throwable as it is, checked ones included, instead of wrapping
            // it.
            throw rethrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast never fails and any Throwable is thrown unchanged; the return
        // type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
