/*
 * Turns a ping HTTP response into one PingCallback result. The body is parsed with gson into
 * DelayRes. Parse failures, unsuccessful statuses, empty node lists and thrown exceptions all
 * yield FALSE with a message. A successful ping yields TRUE and the first node of the first region
 * item. If the status requires authentication and isAuth is set, it reports an auth event and
 * hands the callback to PingRetryCallback instead of answering.
 */
package booster.net;

import android.util.Log;

import app.api.AppContext;
import app.api.HeaderProviderHolder;
import app.api.HttpCallback;
import app.booster.PingCallback;

import com.zaldetro.booster.sdk.dto.DelayRes;
import com.zaldetro.booster.sdk.dto.RegionItem;

import okhttp3.ResponseBody;
import okhttp3.Response;

public final class PingResponseListener implements HttpCallback
{

	public final PingCallback callback;
	/**
	 * gameId and nodes are kept only to rebuild the request after authentication.
	 */
	public final String gameId;
	public final boolean isAuth;
	public final String[] nodes;

	public PingResponseListener(PingCallback pingCallback, boolean z, String str, String[] strArr)
	{
		this.callback = pingCallback;
		this.isAuth = z;
		this.gameId = str;
		this.nodes = strArr;
	}

	@Override
	public final void onFailure(Exception exception) {
		// String.valueOf turns a missing exception message into the text "null".
		String strValueOf = String.valueOf(exception.getMessage());
		String strConcat = "ping request failed, errorMsg: ".concat(strValueOf);
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strConcat, "msg");
		Log.e("RequestManager", strConcat);
		this.callback.onResult(Boolean.FALSE, strValueOf, null);
	}

	@Override
	public final void onResponse(Response response) {
		PingCallback pingCallback = this.callback;
		String str = response.message();
		int i = response.code();
		ResponseBody responseBody = response.body();
		// Runs before the try, so a null body throws here and the callback is never invoked.
		kotlin.jvm.internal.Intrinsics.checkNotNull(responseBody);
		String strString = kotlin.io.TextStreamsKt.readText(responseBody.charStream());
		try {
			// Any parse exception lands in the catch below, whose message includes the whole body.
			DelayRes delayRes = (DelayRes) HeaderProviderHolder.gson.fromJson(strString, DelayRes.class);
			if (delayRes == null) {
				String strV = "ping request failed, fromJson failed, code: " + i + ", msg: " + str;
				kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strV, "msg");
				Log.e("RequestManager", strV);
				pingCallback.onResult(Boolean.FALSE, "fromJson failed, code: " + i + ", msg: " + str, null);
			} else {
				BoosterApi boosterApi = BoosterApi.INSTANCE;
				if (!BoosterApi.isSuccess(delayRes.getStatus())) {
					String str3 = "errorCode: " + delayRes.getStatus().getCode() + ", errorMsg: " + delayRes.getStatus().getMsg();
					String strConcat2 = "ping request failed, " + str3;
					kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strConcat2, "msg");
					Log.e("RequestManager", strConcat2);
					pingCallback.onResult(Boolean.FALSE, str3, null);
				} else {
					String str2 = "errorCode: " + delayRes.getStatus().getCode() + ", errorMsg: " + delayRes.getStatus().getMsg();
					// An auth-required status is only checked among statuses that isSuccess
					// accepts.
					if (BoosterApi.isAuthRequired(delayRes.getStatus())) {
						// With isAuth false, an auth-required status ends in failure and cannot
						// start another authentication.
						if (!this.isAuth) {
							String strConcat = "ping request failed, " + str2;
							kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strConcat, "msg");
							Log.i("RequestManager", strConcat);
							pingCallback.onResult(Boolean.FALSE, str2, null);
							return;
						}
						EventReporter.INSTANCE.reportEvent("huhubooster.auth", null);
						String authToken = AppContext.getAuthToken();
						boosterApi.authenticate(authToken, new PingRetryCallback(this.gameId, this.nodes, pingCallback, str2));
					} else if (!delayRes.getRegion_item().isEmpty() && !((RegionItem) delayRes.getRegion_item().get(0)).getNode().isEmpty()) {
						Log.d("RequestManager", "ping request success");
						// Only the first node is used, e.g. a first item with nodes [n1, n2]
						// yields n1.
						pingCallback.onResult(Boolean.TRUE, null, ((RegionItem) delayRes.getRegion_item().get(0)).getNode().get(0));
					} else {
						Log.e("RequestManager", "ping request success, but node info is empty");
						pingCallback.onResult(Boolean.FALSE, "node info is empty", null);
					}
				}
			}
		} catch (Exception e) {
			String strZ = "ping request error, code: " + i + ", msg: " + str + ", body: " + strString + ", error: " + e;
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strZ, "msg");
			Log.i("RequestManager", strZ);
			pingCallback.onResult(Boolean.FALSE, strZ, null);
		}
	}
}
