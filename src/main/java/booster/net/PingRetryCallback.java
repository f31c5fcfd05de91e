/*
 * Resumes a ping after authentication. On success it reports an auth event and reissues the ping
 * with the saved gameId and nodes, the current session id and false for the boolean flag. On
 * failure it returns the original status message through the PingCallback with a null result.
 */
package booster.net;

import android.util.Log;

import app.api.AppContext;
import app.booster.PingCallback;

public final class PingRetryCallback implements kotlin.jvm.functions.Function2
{

	public final PingCallback callback;
	public final String errorMsg;
	public final String gameId;
	public final String[] nodes;

	public PingRetryCallback(String gameId, String[] nodes, PingCallback callback, String errorMsg)
	{
		this.gameId = gameId;
		this.nodes = nodes;
		this.callback = callback;
		this.errorMsg = errorMsg;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		// obj2 is ignored; only the success flag decides the path.
		boolean zBooleanValue = ((Boolean) obj).booleanValue();
		PingCallback pingCallback = this.callback;
		if (zBooleanValue) {
			EventReporter.INSTANCE.reportEvent("huhubooster.auth_success", null);
			// The session id is read now, after authentication, not when the callback was built.
			BoosterApi.INSTANCE.ping(this.gameId, this.nodes, AppContext.getSessionId(), false, pingCallback);
		} else {
			String str = "ping request failed, " + this.errorMsg;
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "msg");
			Log.i("RequestManager", str);
			pingCallback.onResult(Boolean.FALSE, this.errorMsg, null);
		}
		return kotlin.Unit.INSTANCE;
	}
}
