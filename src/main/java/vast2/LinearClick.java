/*
 * Value type tying a VastClick to the ad and creative ids it came from, with equality, hashing and
 * text built over all three fields.
 */
package vast2;

import kotlin.jvm.internal.Intrinsics;

import helpers.DataClassHelpers;

public final class LinearClick
{
	public final String adId;
	public final String creativeId;
	public final VastClick click;
	
	public LinearClick(String adId, String creativeId, VastClick click)
	{
		this.adId = adId;
		this.creativeId = creativeId;
		this.click = click;
	}
	
	@Override
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		else if (!(other instanceof LinearClick))
		{
			return false;
		}
		else
		{
			LinearClick otherClick = (LinearClick) other;
			
			// Fields are compared in the order adId, creativeId, click, stopping at the first
			// mismatch; areEqual treats two nulls as equal.
			return Intrinsics.areEqual(this.adId, otherClick.adId) == true ? Intrinsics.areEqual(this.creativeId, otherClick.creativeId) == true ? Intrinsics.areEqual(this.click, otherClick.click) : false : false;
		}
	}
	
	@Override
	public int hashCode()
	{
		int hash = 0;
		// adId and click must be non-null for hashCode, since both are dereferenced.
		hash += DataClassHelpers.combineHash(this.adId.hashCode() * 31, 31, this.creativeId);
		hash += this.click.hashCode();
		
		return hash;
	}
	
	@Override
	public String toString()
	{
		return DataClassHelpers.buildPrefix("LinearClick(adId=", this.adId, ", creativeId=", this.creativeId, ", click=") + this.click + ")";
	}
}
