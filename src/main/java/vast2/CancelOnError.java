package vast2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import okhttp3.Call;

public final class CancelOnError implements Function1
{
	public final Call owner;
	
	public CancelOnError(Call owner)
	{
		super();
		this.owner = owner;
	}
	
	public final Object invoke(Object throwable)
	{
		// throwable may be null; it is cast but never inspected before owner.cancel().
		Throwable cause = (Throwable) throwable;
		this.owner.cancel();
		return Unit.INSTANCE;
	}
}
