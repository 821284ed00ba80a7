package vast2;

import K1.l_2;

import e2.i;

import y1.g_2;

public final class CancelOnError implements l_2
{
	public final i owner;
	
	public CancelOnError(i owner)
	{
		super();
		this.owner = owner;
	}
	
	public final Object invoke(Object throwable)
	{
		// throwable may be null; it is cast but never inspected before owner.d().
		Throwable cause = (Throwable) throwable;
		this.owner.d();
		return g_2.c;
	}
}
