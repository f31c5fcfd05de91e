/*
 * Runs after an authentication attempt, with the success flag as the first argument, and either
 * retries the request that hit an auth-required status or fails it. kind 0 treats callback as a
 * GameInfoCallback and retries getGameInfo. Any other kind treats it as a StopAccCallback and
 * retries stopGameAccelerate. On failure the caller receives errorMsg, the status text from the
 * original request, rather than the authentication result.
 */
package booster.net;

import android.util.Log;

import app.api.AppContext;
import app.booster.GameInfoCallback;
import app.booster.StopAccCallback;

public final class AuthRetryCallback implements kotlin.jvm.functions.Function2
{
	/**
	 * Typed as Object because its real type depends on kind; a mismatched pair throws
	 * ClassCastException in invoke.
	 */
	public final Object callback;
	public final String errorMsg;
	public final int kind;

	public AuthRetryCallback(Object callback, String str, int kind)
	{
		this.kind = kind;
		this.callback = callback;
		this.errorMsg = str;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		String str;
		switch (this.kind) {
			case 0:
				boolean zBooleanValue = ((Boolean) obj).booleanValue();
				str = (String) obj2;
				GameInfoCallback gameInfoCallback = (GameInfoCallback) this.callback;
				if (zBooleanValue) {
					EventReporter.INSTANCE.reportEvent("huhubooster.auth_success", null);
					// The retry reads the session id again, so it uses whatever the authentication
					// just stored.
					BoosterApi.INSTANCE.getGameInfo(AppContext.getSessionId(), false, gameInfoCallback);
				} else {
					String str2 = this.errorMsg;
					String strConcat = "getGameInfo request failed, " + str2;
					kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strConcat, "msg");
					Log.i("RequestManager", strConcat);
					// A failed retry reports an empty game list, never null.
					gameInfoCallback.onResult(Boolean.FALSE, str2, kotlin.collections.CollectionsKt.emptyList());
				}
				return kotlin.Unit.INSTANCE;
			default:
				boolean zBooleanValue2 = ((Boolean) obj).booleanValue();
				str = (String) obj2;
				StopAccCallback stopAccCallback = (StopAccCallback) this.callback;
				if (zBooleanValue2) {
					EventReporter.INSTANCE.reportEvent("huhubooster.auth_success", null);
					BoosterApi.INSTANCE.stopGameAccelerate(AppContext.getSessionId(), false, stopAccCallback);
				} else {
					String str3 = this.errorMsg;
					String strConcat2 = "stopGameAccelerate request failed, " + str3;
					kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strConcat2, "msg");
					Log.i("RequestManager", strConcat2);
					stopAccCallback.invoke(Boolean.FALSE, str3);
				}
				return kotlin.Unit.INSTANCE;
		}
	}
}
