package vast2;

import L1.h_2;

import Z1.v_2;

public final class VastPage
{
	public final v_2 url;
	public final String xml;
	
	public VastPage(v_2 url, String xml)
	{
		h_2.e(url, "url");
		h_2.e(xml, "xml");
		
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
			return h_2.a(this.url, otherPage.url) == true ? h_2.a(this.xml, otherPage.xml) : false;
		}
	}
	
	public int hashCode()
	{
		int hash = 0;
		// The hash is url.h's hash times 31 plus xml's hash. xml may be long, and its first hash
		// reads every character.
		hash += this.url.h.hashCode() * 31;
		hash += this.xml.hashCode();
		
		return hash;
	}
	
	public String toString()
	{
		return "VastPage(url=" + this.url + ", xml=" + this.xml + ")";
	}
}
