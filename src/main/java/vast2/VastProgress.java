/*
 * Value type for one progress tracker: a nullable millisecond offset, a nullable fraction and the
 * URL to hit, with equality, hashing and text over all three.
 */
package vast2;

import kotlin.jvm.internal.Intrinsics;

import helpers.DataClassHelpers;

public final class VastProgress
{
	public final Long offsetMs;
	public final Float fraction;
	public final String url;
	
	public VastProgress(Long offsetMs, Float fraction, String url)
	{
		super();
		this.offsetMs = offsetMs;
		this.fraction = fraction;
		this.url = url;
	}
	
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		else if (other instanceof VastProgress == false)
		{
			return false;
		}
		else
		{
			VastProgress otherProgress = (VastProgress) other;
			
			return Intrinsics.areEqual(this.offsetMs, otherProgress.offsetMs) == true ? Intrinsics.areEqual(this.fraction, otherProgress.fraction) == true ? Intrinsics.areEqual(this.url, otherProgress.url) : false : false;
		}
	}
	
	public int hashCode()
	{
		int hash = 0;
		Long offsetMs = this.offsetMs;
		hash += (offsetMs == null ? 0 : offsetMs.hashCode()) * 31;
		Float fraction = this.fraction;
		// The hash works out to offsetHash*961 + fractionHash*31 + urlHash, with nulls counted as
		// 0; offsetMs 5000 and no fraction give 4805000 plus url's hash.
		hash = (hash + (fraction == null ? 0 : fraction.hashCode())) * 31;
		// url must be non-null here or hashCode throws.
		hash += this.url.hashCode();
		
		return hash;
	}
	
	public String toString()
	{
		return DataClassHelpers.appendTail(new StringBuilder("VastProgress(offsetMs=").append(this.offsetMs).append(", fraction=").append(this.fraction).append(", url="), this.url, ")");
	}
	
}
