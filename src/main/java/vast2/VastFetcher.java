package vast2;

import I.e_2;

import L1.h_2;

import R1.o_2;

import Z1.B_2;
import Z1.u_2;
import Z1.v_2;
import Z1.z_2;

import callbacks.ResultListener;

import java.util.Iterator;
import java.util.List;

public final class VastFetcher
{
	public final z_2 client;
	public final String userAgent;
	
	public VastFetcher(z_2 client, String userAgent)
	{
		super();
		h_2.e(client, "client");
		h_2.e(userAgent, "userAgent");
		this.client = client;
		this.userAgent = userAgent;
	}
	
	public static String bustCache(String raw)
	{
		h_2.e(raw, "raw");
		if (R1.g_2.a0((CharSequence) raw, "CACHEBUST", true))
		{
			// One value is drawn per call and reused for every placeholder spelling, so all
			// placeholders in a URL get the same number.
			String value = String.valueOf(M1.e_2.c.c(10000000, 100000000));
			raw = o_2.X(raw, "[CACHEBUSTING]", value, true);
			raw = o_2.X(raw, "[CACHEBUSTER]", value, true);
			raw = o_2.X(raw, "%%CACHEBUSTER%%", value, true);
			// %25, %5B and %5D are the URL-encoded forms of %, [ and ], so encoded placeholders
			// are replaced too.
			raw = o_2.X(raw, "%25%25CACHEBUSTER%25%25", value, true);
			raw = o_2.X(raw, "%5BCACHEBUSTING%5D", value, true);
			raw = o_2.X(raw, "%5BCACHEBUSTER%5D", value, true);
			return raw;
		}
		else
		{
			return raw;
		}
	}
	
	public B_2 buildRequest(v_2 url)
	{
		e_2 builder = new e_2();
		builder.e = url;
		builder.b("User-Agent", this.userAgent);
		builder.b("Referer", "https://media-host.example/");
		builder.b("Origin", R1.g_2.m0("https://media-host.example/", "/"));
		return builder.a();
	}
	
	public void fireTrackers(List list)
	{
		Iterator<String> iterator = ((List<String>) z1.g_2.W(list)).iterator();
		
		while (iterator.hasNext())
		{
			// Placeholders are replaced before the URL is built. A failed build only skips this
			// tracker, and the loop continues.
			String parse = bustCache(iterator.next());
			v_2 url = null;
			
			try
			{
				u_2 builder = new u_2();
				builder.d((String) null, parse);
				url = builder.b();
			}
			catch (IllegalArgumentException e)
			{
				// malformed tracker URLs are skipped
			}
			// Only trackers whose URL built successfully produce a request.
			if (url != null)
			{
				client.b(this.buildRequest(url)).e(new ResultListener(18));
			}
		}
	}
}
