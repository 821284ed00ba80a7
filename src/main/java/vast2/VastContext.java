/*
 * Holds a parsed XML Document with its collected clicks and chosen media, plus shared constants:
 * the two accepted mime types, a percentage pattern and the BigDecimal 100.
 */
package vast2;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;

import com.torrevel.player.LazyInitializer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Set;

import org.w3c.dom.Document;

public final class VastContext
{
	public static final Set supportedMimeTypes = SetsKt.setOf(new String[]{"video/mp4", "video/webm"});
	/**
	 * Matches digits with an optional decimal part followed by a percent sign, such as 25% or
	 * 12.5%, but not .5% or 25.
	 */
	public static final Regex percentPattern = new Regex("[0-9]+(?:\\.[0-9]+)?%");
	public static final BigDecimal hundred = BigDecimal.valueOf(100);
	
	public final Document document;
	public final ArrayList clicks;
	public final VastMp4 media;
	public final Lazy lazyXml;
	
	public VastContext(Document document, ArrayList clicks, VastMp4 media)
	{
		super();
		
		this.document = document;
		this.clicks = clicks;
		this.media = media;
		this.lazyXml = LazyKt.lazy(new LazyInitializer(this, 2));
	}
	
}
