/*
 * Value type for the chosen media file: its url and mime type, click data, impression, viewable
 * and progress tracker lists, and a tracking map, with equality, hashing and text over all seven
 * fields.
 */
package vast2;

import kotlin.jvm.internal.Intrinsics;

import helpers.DataClassHelpers;

import java.util.LinkedHashMap;
import java.util.List;

public final class VastMp4
{
	public final String url;
	public final String mimeType;
	public final VastClick click;
	public final List impressions;
	public final List viewable;
	public final List progress;
	public final LinkedHashMap tracking;
	
	public VastMp4(String url, String mimeType, VastClick click, List impressions, List viewable, List progress, LinkedHashMap tracking)
	{
		// Only url is checked here, yet equals and hashCode dereference every other field too, so
		// those fields need non-null values as well.
		Intrinsics.checkNotNullParameter(url, "url");
		
		this.url = url;
		this.mimeType = mimeType;
		this.click = click;
		this.impressions = impressions;
		this.viewable = viewable;
		this.progress = progress;
		this.tracking = tracking;
	}
	
	@Override
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		else if (other instanceof VastMp4 == false)
		{
			return false;
		}
		else
		{
			VastMp4 vastMp4 = (VastMp4) other;
			
			return Intrinsics.areEqual(this.url, vastMp4.url) == true && this.mimeType.equals(vastMp4.mimeType) == true && this.click.equals(vastMp4.click) == true && this.impressions.equals(vastMp4.impressions) == true && this.viewable.equals(vastMp4.viewable) == true && this.progress.equals(vastMp4.progress) == true && this.tracking.equals(vastMp4.tracking) == true;
		}
	}
	
	@Override
	public int hashCode()
	{
		int hash = DataClassHelpers.combineHash(this.url.hashCode() * 31, 31, this.mimeType);
		hash += this.click.hashCode();
		// Each remaining field folds in as hash*31 + fieldHash, the usual 31-multiplier chain, so
		// field order changes the result.
		hash *= 31;
		hash += this.impressions.hashCode();
		hash *= 31;
		hash += this.viewable.hashCode();
		hash *= 31;
		hash += this.progress.hashCode();
		hash *= 31;
		// A map's hash is the sum of its entry hashes, so the tracking map's insertion order
		// affects neither this hash nor equals.
		hash += this.tracking.hashCode();
		
		return hash;
	}
	
	@Override
	public String toString()
	{
		return DataClassHelpers.buildPrefix("VastMp4(url=", this.url, ", mimeType=", this.mimeType, ", click=") + this.click + ", impressions=" + this.impressions + ", viewable=" + this.viewable + ", progress=" + this.progress + ", tracking=" + this.tracking + ")";
	}
}
