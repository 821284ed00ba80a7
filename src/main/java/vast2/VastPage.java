package vast2;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.HttpUrl;

public final class VastPage
{
	public final HttpUrl url;
	public final String xml;
	
	public VastPage(HttpUrl url, String xml)
	{
		Intrinsics.checkNotNullParameter(url, "url");
		Intrinsics.checkNotNullParameter(xml, "xml");
		
		this.url = url;
		this.xml = xml;
	}
	
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		else if (!(other instanceof VastPage))
		{
			return false;
		}
		else
		{
			VastPage otherPage = (VastPage) other;
			return Intrinsics.areEqual(this.url, otherPage.url) == true ? Intrinsics.areEqual(this.xml, otherPage.xml) : false;
		}
	}
	
	public int hashCode()
	{
		int hash = 0;
		// The hash is the url string's hash times 31 plus xml's hash. xml may be long, and its first hash
		// reads every character.
		hash += this.url.toString().hashCode() * 31;
		hash += this.xml.hashCode();
		
		return hash;
	}
	
	public String toString()
	{
		return "VastPage(url=" + this.url + ", xml=" + this.xml + ")";
	}
}
