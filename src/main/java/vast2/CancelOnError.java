/*
 * Callback that ignores its throwable argument, cancels the held OkHttp call and returns Unit.
 */
package vast2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import okhttp3.Call;

public final class CancelOnError implements Function1
{
	public final Call call;
	
	public CancelOnError(Call call)
	{
		super();
		this.call = call;
	}
	
	public final Object invoke(Object throwable)
	{
		this.call.cancel();
		return Unit.INSTANCE;
	}
}
