/*
 * Turns a startGameAccelerate HTTP response into one StartAccCallback result. The body is parsed
 * with gson into StartAccRes. Each outcome gets its own failure message: a null parse, an
 * unsuccessful status, an auth-required status when isAuth is false, a false result, or a thrown
 * exception. Success passes the parsed StartAccRes along. If authentication is required and isAuth
 * is set, it reports an auth event and calls authenticate, leaving the answer to
 * StartAccelerateAuthCallback.
 */
package booster.net;

import android.util.Log;

import app.api.AppContext;
import app.api.HeaderProviderHolder;
import app.api.HttpCallback;
import app.booster.StartAccCallback;

import com.zaldetro.booster.sdk.dto.StartAccRes;

import okhttp3.ResponseBody;
import okhttp3.Response;

public final class StartAccelerateListener implements HttpCallback
{
	public final StartAccCallback callback;
	/**
	 * With isAuth false, an auth-required status ends in failure and cannot start another
	 * authentication.
	 */
	public final boolean isAuth;
	public final String gameId;
	public final String nodeName;
	public final String region;

	public StartAccelerateListener(StartAccCallback startAccCallback, boolean z, String str, String str2, String str3) {
		this.callback = startAccCallback;
		this.isAuth = z;
		this.gameId = str;
		this.region = str2;
		this.nodeName = str3;
	}

	@Override
	public final void onFailure(Exception exception) {
		// A missing exception message becomes the text "null" in both the log and the callback.
		String strValueOf = String.valueOf(exception.getMessage());
		String strConcat = "startGameAccelerate request failed, errorMsg: ".concat(strValueOf);
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strConcat, "msg");
		Log.e("RequestManager", strConcat);
		this.callback.onStartAccResult(false, strValueOf, null);
	}

	@Override
	public final void onResponse(Response response) {
		StartAccCallback startAccCallback = this.callback;
		String str = response.message();
		int i = response.code();
		ResponseBody responseBody = response.body();
		// Runs before the try, so a null body throws here and the callback is never invoked.
		kotlin.jvm.internal.Intrinsics.checkNotNull(responseBody);
		String strString = kotlin.io.TextStreamsKt.readText(responseBody.charStream());
		try {
			// Parse exceptions fall into the catch below, whose message carries code, message and
			// the full body.
			StartAccRes startAccRes = (StartAccRes) HeaderProviderHolder.gson.fromJson(strString, StartAccRes.class);
			// A null parse result, such as from an empty body, is reported with the HTTP code and
			// message.
			if (startAccRes == null) {
				String strV = "startGameAccelerate request failed, fromJson failed, code: " + i + ", msg: " + str;
				kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strV, "msg");
				Log.e("RequestManager", strV);
				startAccCallback.onStartAccResult(false, "fromJson failed, code: " + i + ", msg: " + str, null);
			} else {
				BoosterApi boosterApi = BoosterApi.INSTANCE;
				if (!BoosterApi.isSuccess(startAccRes.getStatus())) {
					String str3 = "errorCode: " + startAccRes.getStatus().getCode() + ", errorMsg: " + startAccRes.getStatus().getMsg();
					String strConcat2 = "startGameAccelerate request failed, " + str3;
					kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strConcat2, "msg");
					Log.e("RequestManager", strConcat2);
					startAccCallback.onStartAccResult(false, str3, null);
				} else {
					String str2 = "errorCode: " + startAccRes.getStatus().getCode() + ", errorMsg: " + startAccRes.getStatus().getMsg();
					// An auth-required status is only checked among statuses that isSuccess
					// accepts.
					if (BoosterApi.isAuthRequired(startAccRes.getStatus())) {
						if (!this.isAuth) {
							String strConcat = "startGameAccelerate request failed, " + str2;
							kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strConcat, "msg");
							Log.i("RequestManager", strConcat);
							startAccCallback.onStartAccResult(false, str2, null);
							return;
						}
						EventReporter.INSTANCE.reportEvent("huhubooster.auth", null);
						String authToken = AppContext.getAuthToken();
						// The status text is passed along so a failed authentication reports the
						// original error.
						boosterApi.authenticate(authToken, new StartAccelerateAuthCallback(this.gameId, this.region, this.nodeName, this.callback, str2));
					} else if (!startAccRes.getResult()) {
						Log.e("RequestManager", "startGameAccelerate request failed, result is false");
						startAccCallback.onStartAccResult(false, "result is false", startAccRes);
					} else {
						Log.i("RequestManager", "startGameAccelerate request success");
						startAccCallback.onStartAccResult(true, null, startAccRes);
					}
				}
			}
		} catch (Exception e) {
			String strZ = "startGameAccelerate request error, code: " + i + ", msg: " + str + ", body: " + strString + ", error: "
					+ e;
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strZ, "msg");
			Log.i("RequestManager", strZ);
			startAccCallback.onStartAccResult(false, strZ, null);
		}
	}
}
