/*
 * Value type for a click-through URL and its list of tracker URLs, compared and hashed over both
 * fields.
 */
package vast2;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class VastClick
{
	public final String url;
	public final List trackers;
	
	public VastClick(String url, List trackers)
	{
		this.url = url;
		this.trackers = trackers;
	}
	
	@Override
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		else if (!(other instanceof VastClick))
		{
			return false;
		}
		else
		{
			VastClick otherClick = (VastClick) other;
			
			return Intrinsics.areEqual(this.url, otherClick.url) == true ? Intrinsics.areEqual(this.trackers, otherClick.trackers) : false;
		}
	}
	
	@Override
	public int hashCode()
	{
		int hash = 0;
		// A null url hashes as 0, so the result is urlHash*31 plus the list's hash; a null url
		// with an empty list gives 0 + 1 = 1.
		hash += (this.url == null ? 0 : this.url.hashCode()) * 31;
		hash += this.trackers.hashCode();
		
		return hash;
	}
	
	@Override
	public String toString()
	{
		return "VastClick(url=" + this.url + ", trackers=" + this.trackers + ")";
	}
}
