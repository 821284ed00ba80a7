package vast2;

import L1.l_2;

import D1.c_2;

import org.w3c.dom.Document;

import vast.VastResponseCallback;

public final class VastDocumentState extends c_2
{
	public l_2 ref;
	public Object result;
	public int n = 0;
	public Document document;
	public final VastResponseCallback owner;
	
	public VastDocumentState(VastResponseCallback owner, c_2 state)
	{
		super(state);
		
		this.owner = owner;
	}
	
	@Override
	public Object invokeSuspend(Object result)
	{
		this.result = result;
		// The top bit of n is set, then parseVast gets null and 0 for its other arguments and this
		// object as state.
		this.n |= 0x80000000;
		return owner.parseVast(null, 0, this);
	}
}
