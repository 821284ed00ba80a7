/*
 * Routes many framework callbacks through one object held in target, which each method casts to
 * the type it needs: menu presenters and popups, a WebView provider handler, a Class or
 * Constructor to instantiate, or a pending Continuation. Most of the code assembles VAST ad
 * responses. The companion parseAds starts parseVast with a VastParseState as its continuation.
 * parseVast fetches pages through target used as a suspend function, follows wrapper chains and
 * merges every inline ad that has media into one document, then derives click records and, when
 * only one ad is kept, one playable media choice. onFailure and onResponse complete a
 * Continuation<VastPage>, the page type that fetch returns. target must hold the right type before
 * any method is called.
 */
package vast

import android.content.Context
import android.os.SystemClock
import android.view.MenuItem
import android.webkit.WebView
import app.appcompat.CascadingMenuPopup
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.SubMenuBuilder
import app.appcompat.ActionMenuPresenter
import app.appcompat.ActionMenuView
import androidx.appcompat.widget.MenuItemHoverListener
import androidx.webkit.internal.WebViewProviderFactory
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper
import f.a_2
import I0.j_2
import o.b0_2
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Response
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.ServiceWorkerControllerBoundaryInterface
import org.chromium.support_lib_boundary.TracingControllerBoundaryInterface
import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface
import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.xml.sax.InputSource
import app.service.ServiceConfig
import v0.b_2
import java.io.IOException
import java.io.StringReader
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.math.BigDecimal
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import vast2.LinearClick
import vast2.NoExternalEntityResolver
import vast2.VastClick
import vast2.VastContext
import vast2.VastMp4
import vast2.VastPage
import vast2.VastParseState
import vast2.VastProgress
import xml.DomUtils

/**
 * Only construct reads type: 6 allocates target as a Class without running a constructor, and any
 * other value invokes target as a no-args Constructor.
 */
class VastResponseCallback(
    val type: Int
) : MenuItemHoverListener, MenuPresenter.Callback, MenuBuilder.Callback, b0_2, ObjectConstructor<Any>,
    WebViewProviderFactory, Callback, b_2<Any> {

    /**
     * Each override casts this to the type it needs on every call, so a null or mismatched target
     * makes that call throw instead of doing nothing.
     */
    var target: Any? = null

    /**
     * Sets target after the primary constructor has stored type, so both are known before any
     * interface method runs.
     */
    constructor(target: Any?, type: Int) : this(type) {
        this.target = target
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        // For a submenu, the whole tree is closed from its root before the presenter's own
        // callback, if any, hears of the close.
        if (menu is SubMenuBuilder) {
            menu.rootMenu.close(false)
        }
        (target as ActionMenuPresenter).callback?.onCloseMenu(menu, allMenusAreClosing)
    }

    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        val presenter = target as ActionMenuPresenter
        // Returning false for the presenter's own menu opens nothing for it; other menus go to the
        // presenter's callback, and the result is false again when there is none.
        if (subMenu == presenter.mMenu) {
            return false
        }
        return presenter.callback?.onOpenSubMenu(subMenu) ?: false
    }

    /**
     * Cancels only the delayed action that onItemHoverEnter posted with this menu as its token.
     */
    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
        (target as CascadingMenuPopup).mSubMenuHoverHandler.removeCallbacksAndMessages(menu)
    }

    /**
     * Wraps the provider's handler in WebViewProviderBoundaryInterface through reflection; the !!
     * turns a null result into a NullPointerException instead of returning null.
     */
    override fun createWebView(webView: WebView): WebViewProviderBoundaryInterface {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebViewProviderBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).createWebView(webView)
        )!!
    }

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        // With no item click listener set, the selection counts as not handled.
        return (target as ActionMenuView).mOnMenuItemClickListener?.onMenuItemClick(item) ?: false
    }

    override fun getWebViewFeatures(): Array<String> {
        return (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    // The other services of the WebView provider, each cast from the provider's handler.
    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter
        )!!

    override fun getStatics(): StaticsBoundaryInterface =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            StaticsBoundaryInterface::class.java, (target as WebViewProviderFactoryBoundaryInterface).statics
        )!!

    override fun getServiceWorkerController(): ServiceWorkerControllerBoundaryInterface =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            ServiceWorkerControllerBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).serviceWorkerController
        )!!

    override fun getTracingController(): TracingControllerBoundaryInterface =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            TracingControllerBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).tracingController
        )!!

    override fun getProxyController(): ProxyControllerBoundaryInterface =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            ProxyControllerBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).proxyController
        )!!

    override fun getDropDataProvider(): DropDataContentProviderBoundaryInterface =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            DropDataContentProviderBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).dropDataProvider
        )!!

    override fun getProfileStore(): ProfileStoreBoundaryInterface =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            ProfileStoreBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).profileStore
        )!!

    /**
     * Ignores i and has no effect.
     */
    override fun f(i: Int) {
        // no-op
    }

    /**
     * Mode changes are dropped when the view has no menu builder callback.
     */
    override fun onMenuModeChange(menu: MenuBuilder) {
        (target as ActionMenuView).mMenuBuilderCallback?.onMenuModeChange(menu)
    }

    override fun get(): Any {
        // Builds a new ServiceConfig on every call from the Context read out of target; the casts
        // throw if target or that value has another type.
        val context = (target as a_2).c as Context
        return ServiceConfig(context, j_2(2), j_2(1))
    }

    override fun h(i: Int) {
        // no-op
    }

    /**
     * Both branches wrap failures in RuntimeException, so callers see one exception type whichever
     * way the object is made.
     */
    override fun construct(): Any {
        return when (type) {
            6 -> {
                val rawType = target as Class<*>
                try {
                    // UnsafeAllocator creates the object without running any constructor, so its
                    // fields keep default values such as zero, false and null until set
                    // afterwards.
                    UnsafeAllocator.INSTANCE.newInstance(rawType)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of $rawType. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
            else -> {
                val constructor = target as Constructor<*>
                try {
                    constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args",
                        e
                    )
                } catch (e: InvocationTargetException) {
                    // e.cause is passed rather than e, so the stack trace leads to the exception
                    // the constructor itself threw instead of to the reflection wrapper.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args",
                        e.cause
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
        }
    }

    /**
     * Returns null when url is not an http or https URL or no ad with a non-blank linear MediaFile
     * is found. A failed fetch or a DTD in any body throws out of the whole call.
     */
    suspend fun parseVast(url: String, maxAds: Int): VastContext? {
        val vastUrl = url.toHttpUrlOrNull() ?: return null
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = false
        factory.isExpandEntityReferences = false
        val builder = factory.newDocumentBuilder()
        builder.setEntityResolver(NoExternalEntityResolver())
        // Every kept ad from every page becomes a child of this single VAST root, in the
        // depth-first order that pages are visited.
        val document = builder.newDocument()
        val root = document.createElement("VAST")
        document.appendChild(root)
        // requests and adCount are shared by every nested parseAds call, so the limits of 16
        // fetches and maxAds ads hold across the whole wrapper tree, not per branch.
        var requests = 0
        var adCount = 0

        // Fetches one VAST response and copies its ads into the combined document, following wrappers.
        suspend fun parseAds(adUrl: HttpUrl, wrappers: List<Element>, seen: Set<HttpUrl>, sequence: String) {
            // seen holds each URL fetched on this branch, both as requested and as finally
            // answered, so a wrapper pointing back up its chain stops here. The size check allows
            // at most four fetches in a chain, the first page plus three wrapper hops.
            if (adUrl in seen || wrappers.size > 3) {
                return
            }
            // With maxAds of 0 or less nothing is fetched, and parseVast returns null.
            if (requests >= 16 || adCount >= maxAds) {
                return
            }
            requests++
            @Suppress("UNCHECKED_CAST")
            val fetch = target as suspend (HttpUrl) -> VastPage
            // Whatever the fetch throws propagates out of parseVast unchanged.
            val page = fetch(adUrl)
            val body = page.xml
            // DOCTYPE or ENTITY text in any letter case, even inside a comment, rejects the whole
            // parse rather than only this page.
            if (body.contains("<!DOCTYPE", ignoreCase = true) || body.contains("<!ENTITY", ignoreCase = true)) {
                throw IOException("DTD")
            }
            val pageFactory = DocumentBuilderFactory.newInstance()
            pageFactory.isNamespaceAware = false
            pageFactory.isExpandEntityReferences = false
            val pageBuilder = pageFactory.newDocumentBuilder()
            pageBuilder.setEntityResolver(NoExternalEntityResolver())
            // A leading byte order mark is stripped, since it would otherwise reach the parser as
            // a character before the root element.
            val vast = pageBuilder.parse(InputSource(StringReader(body.removePrefix("\ufeff")))).documentElement
            // A page whose root is not VAST adds nothing and is not an error, but it still counts
            // as one request.
            if (vast.tagName != "VAST") {
                return
            }
            // The first page that gets this far fixes the version; a blank or missing one becomes
            // 3.0, and later pages never change it.
            if (!root.hasAttribute("version")) {
                val version = vast.getAttribute("version")
                root.setAttribute("version", if (version.isBlank()) "3.0" else version)
            }
            for (i in 0 until vast.attributes.length) {
                val node = vast.attributes.item(i)
                // Only prefixed declarations are copied, not a bare xmlns; a later page overwrites
                // a prefix an earlier one set.
                if (node.nodeName.startsWith("xmlns:")) {
                    root.setAttribute(node.nodeName, node.nodeValue)
                }
            }
            // Relative URLs are resolved against the URL the response came from.
            for (tag in listOf(
                "MediaFile", "Mezzanine", "ClickThrough", "ClickTracking", "Tracking", "Impression", "Error",
                "JavaScriptResource", "StaticResource", "Viewable", "NotViewable", "ViewUndetermined"
            )) {
                // getElementsByTagName searches all descendants, so wrapper elements are resolved
                // as well as inline ones. For example, MediaFile text media/a.mp4 on a page
                // answered from .../v/tag.xml becomes .../v/media/a.mp4; text that cannot be
                // resolved is left as it was.
                val nodes = vast.getElementsByTagName(tag)
                for (i in 0 until nodes.length) {
                    val node = nodes.item(i)
                    val text = node.textContent.trim()
                    if (text.isNotEmpty() && !text.startsWith("https://", ignoreCase = true) &&
                        !text.startsWith("http://", ignoreCase = true)
                    ) {
                        val resolved = page.url.resolve(text)
                        if (resolved != null) {
                            node.textContent = resolved.toString()
                        }
                    }
                }
            }
            for (ad in DomUtils.children(vast, "Ad")) {
                // The limit is checked before each ad, so a page holding more ads than remain
                // allowed contributes only its first ones.
                if (adCount >= maxAds) {
                    return
                }
                val wrapper = DomUtils.child(ad, "Wrapper")
                // The outermost non-blank sequence wins: once a wrapper's ad passes one down, the
                // sequence attributes of deeper ads are ignored.
                val adSequence = if (sequence.isBlank()) ad.getAttribute("sequence") else sequence
                if (wrapper != null) {
                    // VASTAdTagURL is read only when no VASTAdTagURI element exists at all.
                    val tagUri = DomUtils.children(wrapper, "VASTAdTagURI").firstOrNull()
                        ?: DomUtils.children(wrapper, "VASTAdTagURL").firstOrNull()
                    val next = tagUri?.textContent?.trim()?.let { page.url.resolve(it) }
                    if (next != null) {
                        // The nested call is awaited here, so ads from a wrapper's target are
                        // appended before the next ad on this page. The wrapper itself is never
                        // copied into the result; it only travels down to lend its tracking to the
                        // inline ad.
                        parseAds(next, wrappers + wrapper, seen + adUrl + page.url, adSequence)
                    }
                } else {
                    // An Ad with neither Wrapper nor InLine is skipped.
                    val inLine = DomUtils.children(ad, "InLine").firstOrNull() ?: continue
                    // An inline ad is kept only if one of its creatives has a Linear whose first
                    // MediaFiles holds a MediaFile with non-blank text.
                    val hasMedia = DomUtils.creatives(inLine).any { creative ->
                        val mediaFiles = DomUtils.child(creative, "Linear")
                            ?.let { DomUtils.children(it, "MediaFiles").firstOrNull() }
                            ?.let { DomUtils.children(it, "MediaFile") }
                            ?: emptyList()
                        mediaFiles.any { !it.textContent.isBlank() }
                    }
                    if (hasMedia) {
                        // Carry the wrappers' reporting and tracking elements over to the inline ad.
                        for (wrapperElement in wrappers) {
                            // Wrappers are walked outermost first, and their copies land after the
                            // inline ad's own elements. importNode is needed because inLine and
                            // each wrapper come from separately parsed page documents, and the DOM
                            // rejects appending a node across documents.
                            for (tag in listOf("Error", "Impression", "ViewableImpression", "AdVerifications")) {
                                for (element in DomUtils.children(wrapperElement, tag)) {
                                    inLine.appendChild(inLine.ownerDocument.importNode(element, true))
                                }
                            }
                            val wrapperLinears = DomUtils.creatives(wrapperElement)
                                .filter { DomUtils.child(it, "Linear") != null }
                            for (creative in DomUtils.creatives(inLine)) {
                                val linear = DomUtils.child(creative, "Linear") ?: continue
                                // An absent id reads as an empty string, so creatives without ids
                                // match each other. When none match and the wrapper has exactly
                                // one linear creative, that one is used; with two or more and no
                                // match, nothing is copied.
                                val matching = wrapperLinears
                                    .filter { it.getAttribute("id") == creative.getAttribute("id") }
                                    .ifEmpty { if (wrapperLinears.size == 1) wrapperLinears else emptyList() }
                                for (wrapperCreative in matching) {
                                    val wrapperLinear = DomUtils.child(wrapperCreative, "Linear") ?: continue
                                    for ((container, tag) in listOf(
                                        "TrackingEvents" to "Tracking",
                                        "VideoClicks" to "ClickTracking"
                                    )) {
                                        // Only the first container of each kind is read, in the
                                        // wrapper and the inline linear alike.
                                        val events = DomUtils.children(wrapperLinear, container).firstOrNull()
                                            ?.let { DomUtils.children(it, tag) }
                                            ?: emptyList()
                                        for (event in events) {
                                            // The destination is looked up for each event, so a
                                            // missing container is created once by the first event
                                            // and reused by the rest.
                                            val destination = DomUtils.children(linear, container).firstOrNull()
                                                ?: linear.ownerDocument.createElement(container).also {
                                                    linear.appendChild(it)
                                                }
                                            destination.appendChild(destination.ownerDocument.importNode(event, true))
                                        }
                                    }
                                }
                            }
                        }
                        // The deep copy is taken after merging, so it carries the wrapper
                        // tracking; inLine itself stays in its page document.
                        val imported = document.importNode(ad, true) as Element
                        if (!adSequence.isBlank()) {
                            imported.setAttribute("sequence", adSequence)
                        }
                        root.appendChild(imported)
                        adCount++
                    }
                }
            }
        }

        // Any exception from fetching or parsing leaves parseVast here rather than turning into
        // null.
        parseAds(vastUrl, emptyList(), emptySet(), "")
        if (adCount == 0) {
            return null
        }

        // ClickThrough is kept only if it parses as an http or https URL. ClickTracking texts are
        // trimmed and deduplicated in order but not checked. A null videoClicks gives no
        // through-link and an empty list.
        fun clickOf(videoClicks: Element?): VastClick {
            val clickThrough = videoClicks
                ?.let { DomUtils.children(it, "ClickThrough").firstOrNull() }
                ?.textContent
                ?.trim()
                ?.takeIf { it.toHttpUrlOrNull() != null }
            val clickTracking = (videoClicks?.let { DomUtils.children(it, "ClickTracking") } ?: emptyList())
                .map { it.textContent.trim() }
                .distinct()
            return VastClick(clickThrough, clickTracking)
        }

        // Type parameters and case are ignored, so Video/MP4; codecs=x counts as video/mp4. Files
        // with any apiFramework are excluded.
        fun isPlayable(file: Element): Boolean =
            file.getAttribute("type").substringBefore(';').trim().lowercase(Locale.ROOT) in
                VastContext.supportedMimeTypes &&
                file.getAttribute("apiFramework").isBlank() &&
                file.textContent.trim().toHttpUrlOrNull() != null

        // Lower is better: heights between 720 and 1080 first, WebM after other types.
        fun score(file: Element): Int {
            // Examples: height 900 scores 0, 1080 as WebM scores 1, 480 is 240 away and scores
            // 2400, 1440 scores 3600, and a missing height scores 1000000. WebM only breaks ties,
            // since it adds less than one step of height.
            val height = file.getAttribute("height").toIntOrNull() ?: 0
            val distance = when {
                height <= 0 -> 100000
                height in 720..1080 -> 0
                height < 720 -> 720 - height
                else -> height - 1080
            }
            val webm = file.getAttribute("type").substringBefore(';').trim().equals("video/webm", ignoreCase = true)
            return distance * 10 + if (webm) 1 else 0
        }

        // Offsets are either a percentage or [[hh:]mm:]ss; the URL must be valid.
        fun progressOf(tracking: Element): VastProgress? {
            // An empty or missing offset skips the tracking element.
            val offset = tracking.getAttribute("offset")?.trim()?.takeIf { it.isNotEmpty() } ?: return null
            val offsetMs: Long?
            val offsetFraction: Float?
            if (offset.endsWith("%")) {
                if (!VastContext.percentPattern.matches(offset)) {
                    return null
                }
                // 25% becomes fraction 0.25 with no millisecond value. BigDecimal keeps the text
                // exact until the final conversion to Float.
                val percent = BigDecimal(offset.dropLast(1))
                if (percent > VastContext.hundred) {
                    return null
                }
                offsetMs = null
                offsetFraction = percent.movePointLeft(2).toFloat()
            } else {
                // 1:02:03.5 gives 3600 + 120 + 3.5 = 3723.5 s, so 3723500 ms; 01:30 gives 90000
                // ms; 12.5 alone gives 12500 ms. Fields are not range-checked, so 0:75 counts as
                // 75 seconds.
                val parts = offset.split(":")
                if (parts.size !in 1..3) {
                    return null
                }
                val numbers = parts.map { part ->
                    part.toDoubleOrNull()?.takeIf { it.isFinite() && it >= 0.0 } ?: return null
                }
                val seconds = when (numbers.size) {
                    2 -> numbers[0] * 60 + numbers[1]
                    3 -> numbers[0] * 3600 + 60 * numbers[1] + numbers[2]
                    else -> numbers[0]
                }
                val millis = 1000 * seconds
                // Values too large for a Long are rejected before toLong would clamp them.
                if (millis >= Long.MAX_VALUE.toDouble()) {
                    return null
                }
                offsetMs = millis.toLong()
                offsetFraction = null
            }
            val trackingUrl = tracking.textContent.trim()
            // A tracking URL that is not http or https drops the entry even when its offset is
            // valid.
            if (trackingUrl.toHttpUrlOrNull() == null) {
                return null
            }
            return VastProgress(offsetMs, offsetFraction, trackingUrl)
        }

        // Clicks cover every kept inline ad, not only the one used for mp4. Each Linear creative
        // yields one LinearClick, with empty strings for missing ids.
        val clicks = DomUtils.children(document.documentElement, "Ad").flatMap { ad ->
            val inLine = DomUtils.child(ad, "InLine") ?: return@flatMap emptyList<LinearClick>()
            DomUtils.creatives(inLine).mapNotNull { creative ->
                val linear = DomUtils.child(creative, "Linear") ?: return@mapNotNull null
                val videoClicks = DomUtils.children(linear, "VideoClicks").firstOrNull()
                LinearClick(ad.getAttribute("id"), creative.getAttribute("id"), clickOf(videoClicks))
            }
        }

        // The mp4 choice is made only when the merged document holds exactly one Ad; with more,
        // mp4 is null while clicks are still filled.
        val inLine = DomUtils.children(document.documentElement, "Ad").singleOrNull()
            ?.let { DomUtils.children(it, "InLine").firstOrNull() }
        // The first creative qualifies when its Linear's first MediaFiles has no
        // InteractiveCreativeFile, no VPAID MediaFile and at least one playable file.
        val creative = inLine?.let { DomUtils.creatives(it) }?.firstOrNull { candidate ->
            val candidateFiles = DomUtils.child(candidate, "Linear")
                ?.let { DomUtils.children(it, "MediaFiles").firstOrNull() }
            candidateFiles != null &&
                DomUtils.children(candidateFiles, "InteractiveCreativeFile").firstOrNull() == null &&
                DomUtils.children(candidateFiles, "MediaFile").none {
                    it.getAttribute("apiFramework").trim().equals("VPAID", ignoreCase = true)
                } &&
                DomUtils.children(candidateFiles, "MediaFile").any { isPlayable(it) }
        }
        val linear = creative?.let { DomUtils.children(it, "Linear").firstOrNull() }
        val mediaFiles = linear?.let { DomUtils.children(it, "MediaFiles").firstOrNull() }
        val files = mediaFiles?.let { DomUtils.children(it, "MediaFile") } ?: emptyList()
        // The lowest score wins; on equal scores the first in document order is taken.
        val media = files.filter { isPlayable(it) }.minByOrNull { score(it) }
        val isVpaid = files.any { it.getAttribute("apiFramework").trim().equals("VPAID", ignoreCase = true) } ||
            mediaFiles?.let { DomUtils.children(it, "InteractiveCreativeFile").firstOrNull() } != null

        // If media, linear or inLine is missing, or the creative is interactive, mp4 is null, but
        // the document and clicks are still returned.
        val mp4 = if (media != null && linear != null && inLine != null && !isVpaid) {
            val videoClicks = DomUtils.children(linear, "VideoClicks").firstOrNull()
            val mediaUrl = media.textContent.trim()
            val mimeType = media.getAttribute("type").substringBefore(';').trim().lowercase(Locale.ROOT)
            val click = clickOf(videoClicks)
            // Impression URLs are trimmed and deduplicated but not validated, while Viewable URLs
            // must parse as http or https.
            val impressions = DomUtils.children(inLine, "Impression")
                .map { it.textContent.trim() }
                .distinct()
            val viewableImpressions = DomUtils.children(inLine, "ViewableImpression")
                .flatMap { DomUtils.children(it, "Viewable") }
                .map { it.textContent.trim() }
                .filter { it.toHttpUrlOrNull() != null }
                .distinct()
            val progress = (DomUtils.children(linear, "TrackingEvents").firstOrNull()
                ?.let { DomUtils.children(it, "Tracking") } ?: emptyList())
                .filter { it.getAttribute("event").trim().equals("progress", ignoreCase = true) }
                .mapNotNull { progressOf(it) }
                .distinct()
            // All events, progress included, are grouped by the event attribute exactly as
            // written, so start and Start are separate keys. Keys stay in first-seen order, and
            // each list keeps duplicates in document order.
            val trackingEvents = (DomUtils.children(linear, "TrackingEvents").firstOrNull()
                ?.let { DomUtils.children(it, "Tracking") } ?: emptyList())
                .groupByTo(LinkedHashMap<String, MutableList<String>>(), { it.getAttribute("event") }, { it.textContent.trim() })
            VastMp4(mediaUrl, mimeType, click, impressions, viewableImpressions, progress, trackingEvents)
        } else {
            null
        }
        return VastContext(document, ArrayList(clicks), mp4)
    }

    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItem) {
        val popup = target as CascadingMenuPopup
        val handler = popup.mSubMenuHoverHandler
        // The null token clears every pending callback, so only the latest hovered item can act.
        handler.removeCallbacksAndMessages(null)
        val showingMenus = popup.mShowingMenus
        // A menu that is not among those showing gets no delayed action.
        val index = showingMenus.indexOfFirst { menu == it.menu }
        if (index == -1) {
            return
        }
        val nextIndex = index + 1
        // The menu one level deeper is captured now and closed when the runnable runs, so hovering
        // back up collapses deeper levels.
        val nextInfo = if (nextIndex < showingMenus.size) showingMenus[nextIndex] else null
        // Runs 200 ms later on the uptime clock, with menu as the token so onItemHoverExit can
        // cancel it. mShouldCloseImmediately is true only during the close call.
        handler.postAtTime({
            if (nextInfo != null) {
                popup.mShouldCloseImmediately = true
                nextInfo.menu.close(false)
                popup.mShouldCloseImmediately = false
            }
            // Only an enabled item with a submenu opens it; otherwise the runnable just closes the
            // deeper menu.
            if (item.isEnabled && item.hasSubMenu()) {
                menu.performItemAction(item, 0)
            }
        }, menu, SystemClock.uptimeMillis() + 200L)
    }

    /**
     * OkHttp calls exactly one of onFailure or onResponse for each enqueued call, so the
     * continuation in target is resumed once.
     */
    override fun onFailure(call: Call, e: IOException) {
        @Suppress("UNCHECKED_CAST")
        (target as Continuation<VastPage>).resumeWith(Result.failure(e))
    }

    override fun onResponse(call: Call, response: Response) {
        val code = response.code
        // runCatching turns every failure below into a Result, so the continuation is always
        // resumed and never left waiting.
        val result = runCatching {
            // use closes the response and its body whether the block returns or throws.
            response.use {
                val body = response.body ?: throw IOException("Empty VAST")
                // Failure statuses and 204 both fail with the code in the message, for example
                // HTTP 404.
                if (!response.isSuccessful || code == 204) {
                    throw IOException("HTTP $code")
                }
                // request returns true once 524289 bytes can be buffered, so bodies of 524288
                // bytes or fewer pass and longer ones fail before being read into a string.
                if (body.source().request(524289L)) {
                    throw IOException("Oversize VAST")
                }
                // response.request.url is the URL that finally answered after any redirects, and
                // parseVast resolves relative URLs against it.
                VastPage(response.request.url, body.string())
            }
        }
        @Suppress("UNCHECKED_CAST")
        (target as Continuation<VastPage>).resumeWith(result)
    }

    companion object {
        /**
         * The parse behind a VastParseState, which resumes into it. A state entering with the top
         * bit of label set carries the finished parse in result, which is returned or thrown.
         * Otherwise parseVast starts for owner, url and maxAds (the state's owner, url and maxAds
         * where they are null or 0), with the state as its continuation. The other arguments
         * are the working values of a parse under way; a new parse starts without them.
         */
        @JvmStatic
        fun parseAds(
            owner: VastResponseCallback?, url: HttpUrl?, maxAds: Int, seen: Set<HttpUrl>?, wrappers: List<Element>?,
            sequence: String?, document: Document?, requests: Ref.IntRef?, adCount: Ref.IntRef?, page: VastPage?,
            state: VastParseState
        ): Any? {
            // Int.MIN_VALUE is the sign bit alone; masking with Int.MAX_VALUE clears just that
            // bit, so a later entry with the same state starts a fresh parse.
            if (state.label and Int.MIN_VALUE != 0) {
                state.label = state.label and Int.MAX_VALUE
                @Suppress("UNCHECKED_CAST")
                return (state.result as Result<VastContext?>).getOrThrow()
            }
            // An explicit owner, url or non-zero maxAds overrides the state's stored value.
            val callback = owner ?: state.owner
            val adUrl = url ?: state.url
            val limit = if (maxAds != 0) maxAds else state.maxAds
            // Failures are carried as a Result value, so they reach the state intact.
            val parse: suspend () -> Result<VastContext?> = {
                runCatching { callback.parseVast(adUrl.toString(), limit) }
            }
            // The parse runs on the calling thread until its first suspension; if it suspends,
            // completion later goes to state, not back here.
            @Suppress("UNCHECKED_CAST")
            val outcome = parse.startCoroutineUninterceptedOrReturn(state as Continuation<Result<VastContext?>>)
            // A parse that finished without suspending is unwrapped here, rethrowing any failure;
            // COROUTINE_SUSPENDED is returned as is so the caller knows the answer comes later.
            @Suppress("UNCHECKED_CAST")
            return if (outcome === COROUTINE_SUSPENDED) outcome else (outcome as Result<VastContext?>).getOrThrow()
        }
    }
}
