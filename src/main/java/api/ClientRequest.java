/*
 * Submits requests to the dispatcher of a ServiceClient. enqueue sets the request's j flag when
 * either it or BasePendingResult.k.get() is true, then wraps the request in a RequestCall. It
 * posts message 4 carrying the call, the dispatcher counter's value at that moment and the client.
 * The same request is returned at once, before the handler processes it.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.a_2;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

import service.Outcome;
import service.ServiceApi;
import service.ServiceClient;

public final class ClientRequest<O extends ServiceApi.Options> extends ClientBase {
	@NotOnlyInitialized
	public final ServiceClient<O> client;
	
	public ClientRequest(ServiceClient<O> client) {
		this.client = client;
	}
	
	public final <A extends ServiceApi.Endpoint, T extends a_2<? extends Outcome, A>>
	T enqueue(T request) {
		ServiceClient<O> client = this.client;
		request.j = request.j || (Boolean) BasePendingResult.k.get();
		CallDispatcher dispatcher = client.dispatcher;
		RequestCall call = new RequestCall<>(request);
		Handler handler = dispatcher.handler;
		handler.sendMessage(handler.obtainMessage(4, new ResultMessage(call, dispatcher.counter.get(), client)));
		return request;
	}

	@Override
	public final Looper getLooper() {
		return client.looper;
	}
}
