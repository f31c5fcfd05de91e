/*
 * Resumes startGameAccelerate after an authentication attempt whose success flag is the first
 * argument. On success it reports an auth event and re-sends the request with the saved gameId,
 * region and nodeName, the freshly read session id and false for the boolean flag. On failure it
 * reports false with the original status text and no result object.
 */
package booster.net;

import android.util.Log;

import app.api.AppContext;
import app.booster.StartAccCallback;

public final class StartAccelerateAuthCallback implements kotlin.jvm.functions.Function2
{

	public final StartAccCallback callback;
	public final String errorMsg;
	public final String gameId;
	public final String nodeName;
	/**
	 * region and nodeName are kept only to rebuild the same request.
	 */
	public final String region;

	public StartAccelerateAuthCallback(String gameId, String region, String nodeName, StartAccCallback callback, String errorMsg)
	{
		this.gameId = gameId;
		this.region = region;
		this.nodeName = nodeName;
		this.callback = callback;
		this.errorMsg = errorMsg;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		// obj2 is ignored; only the success flag decides the path.
		boolean zBooleanValue = ((Boolean) obj).booleanValue();
		StartAccCallback startAccCallback = this.callback;
		if (zBooleanValue) {
			EventReporter.INSTANCE.reportEvent("huhubooster.auth_success", null);
			BoosterApi.INSTANCE.startGameAccelerate(this.gameId, this.region, this.nodeName, AppContext.getSessionId(), false, startAccCallback);
		} else {
			String str = "startGameAccelerate request failed, " + this.errorMsg;
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "msg");
			Log.i("RequestManager", str);
			startAccCallback.onStartAccResult(false, this.errorMsg, null);
		}
		return kotlin.Unit.INSTANCE;
	}
}
