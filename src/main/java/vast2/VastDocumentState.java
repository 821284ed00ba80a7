package vast2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.jvm.internal.Ref;

import org.w3c.dom.Document;

import vast.VastResponseCallback;

public final class VastDocumentState extends ContinuationImpl
{
	public Ref.IntRef ref;
	public Object result;
	public int label = 0;
	public Document document;
	public final VastResponseCallback owner;
	
	public VastDocumentState(VastResponseCallback owner, ContinuationImpl state)
	{
		super(state);
		
		this.owner = owner;
	}
	
	@Override
	public Object invokeSuspend(Object result)
	{
		this.result = result;
		// The top bit of label is set, then parseVast gets null and 0 for its other arguments and this
		// object as state.
		this.label |= 0x80000000;
		return owner.parseVast(null, 0, this);
	}
}
