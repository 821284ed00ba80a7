/*
 * Makes the outgoing HTTP calls for the ad flow with one shared OkHttpClient. bustCache puts a
 * random number into cache-buster macros, and buildRequest adds the fixed User-Agent, Referer and
 * Origin headers. fireTrackers runs each distinct tracker URL through both and enqueues the call
 * without waiting for a reply. fetch hands the suspend call to StreamUrlLambda, bound to this
 * instance.
 */
package vast2;

import com.torrevel.player.StreamUrlLambda;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import callbacks.ResultListener;

import java.util.Iterator;
import java.util.List;

public final class VastFetcher
{
	public final OkHttpClient client;
	public final String userAgent;
	
	public VastFetcher(OkHttpClient client, String userAgent)
	{
		super();
		Intrinsics.checkNotNullParameter(client, "client");
		Intrinsics.checkNotNullParameter(userAgent, "userAgent");
		this.client = client;
		this.userAgent = userAgent;
	}
	
	public static String bustCache(String raw)
	{
		Intrinsics.checkNotNullParameter(raw, "raw");
		// Every macro below contains CACHEBUST, case-insensitively, so strings without it skip all
		// six replacements.
		if (StringsKt.contains(raw, "CACHEBUST", true))
		{
			// The upper bound is exclusive, giving 10000000 to 99999999, always eight digits; one
			// value fills every macro in the string.
			String value = String.valueOf(Random.Default.nextInt(10000000, 100000000));
			raw = StringsKt.replace(raw, "[CACHEBUSTING]", value, true);
			raw = StringsKt.replace(raw, "[CACHEBUSTER]", value, true);
			raw = StringsKt.replace(raw, "%%CACHEBUSTER%%", value, true);
			raw = StringsKt.replace(raw, "%25%25CACHEBUSTER%25%25", value, true);
			raw = StringsKt.replace(raw, "%5BCACHEBUSTING%5D", value, true);
			raw = StringsKt.replace(raw, "%5BCACHEBUSTER%5D", value, true);
			return raw;
		}
		else
		{
			return raw;
		}
	}
	
	public Request buildRequest(HttpUrl url)
	{
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		builder.header("User-Agent", this.userAgent);
		builder.header("Referer", "https://media-host.example/");
		// Origin is the Referer value without its trailing slash.
		builder.header("Origin", StringsKt.removeSuffix("https://media-host.example/", "/"));
		return builder.build();
	}
	
	public void fireTrackers(List trackers)
	{
		// distinct keeps first-seen order and drops repeats, so each URL fires once and gets its
		// own random value.
		Iterator<String> iterator = ((List<String>) CollectionsKt.distinct(trackers)).iterator();
		
		while (iterator.hasNext())
		{
			String trackerUrl = bustCache(iterator.next());
			HttpUrl url = null;
			
			try
			{
				// A malformed URL makes get throw, which leaves url null so that tracker is
				// skipped.
				url = HttpUrl.get(trackerUrl);
			}
			catch (IllegalArgumentException e)
			{
				// malformed tracker URLs are skipped
			}
			if (url != null)
			{
				client.newCall(this.buildRequest(url)).enqueue(new ResultListener(18));
			}
		}
	}
	
	/**
	 * suspend fun fetch(url: HttpUrl): VastPage, as Kotlin sees it through `tracker::fetch`. The body
	 * is StreamUrlLambda, the bound reference the compiler made of this function.
	 */
	public Object fetch(HttpUrl url, Continuation<? super VastPage> continuation)
	{
		return new StreamUrlLambda(2, this, VastFetcher.class, "fetch", "fetch(Lokhttp3/HttpUrl;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;").invoke(url, continuation);
	}
}
