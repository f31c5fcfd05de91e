package booster.net;

import android.util.Log;

import app.api.AppContext;
import app.api.HeaderProviderHolder;
import app.api.HttpCallback;
import app.booster.PingCallback;

import com.zaldetro.booster.sdk.dto.DelayRes;
import com.zaldetro.booster.sdk.dto.RegionItem;

import w2.A_2;
import w2.y_2;

/**
 * Each reply ends in one onPingResult call, except an auth-required status with isAuth set. That
 * case hands off to PingRetryCallback instead.
 */
public final class PingResponseListener implements HttpCallback
{

	public final PingCallback callback;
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
		// A null exception message becomes the text "null".
		String strValueOf = String.valueOf(exception.getMessage());
		String strConcat = "ping request failed, errorMsg: ".concat(strValueOf);
		d2.h_2.f("msg", strConcat);
		Log.e("RequestManager", strConcat);
		this.callback.onPingResult(Boolean.FALSE, strValueOf, null);
	}

	@Override
	public final void onResponse(y_2 response) {
		PingCallback pingCallback = this.callback;
		String str = response.e;
		int i = response.d;
		A_2 responseBody = response.h;
		d2.h_2.c(responseBody);
		String strString = responseBody.e();
		try {
			DelayRes delayRes = (DelayRes) HeaderProviderHolder.gson.fromJson(DelayRes.class, strString);
			if (delayRes == null) {
				String strV = "ping request failed, fromJson failed, code: " + i + ", msg: " + str;
				d2.h_2.f("msg", strV);
				Log.e("RequestManager", strV);
				pingCallback.onPingResult(Boolean.FALSE, "fromJson failed, code: " + i + ", msg: " + str, null);
			} else {
				BoosterApi boosterApi = BoosterApi.INSTANCE;
				// The auth-required check sits inside the success branch, so that status triggers
				// re-authentication only if isSuccess also accepts it.
				if (!BoosterApi.isSuccess(delayRes.getStatus())) {
					String str3 = "errorCode: " + delayRes.getStatus().getCode() + ", errorMsg: " + delayRes.getStatus().getMsg();
					String strConcat2 = "ping request failed, " + str3;
					d2.h_2.f("msg", strConcat2);
					Log.e("RequestManager", strConcat2);
					pingCallback.onPingResult(Boolean.FALSE, str3, null);
				} else {
					String str2 = "errorCode: " + delayRes.getStatus().getCode() + ", errorMsg: " + delayRes.getStatus().getMsg();
					if (BoosterApi.isAuthRequired(delayRes.getStatus())) {
						// Without isAuth, auth-required is a final failure. This is what keeps
						// re-authentication from repeating forever.
						if (!this.isAuth) {
							String strConcat = "ping request failed, " + str2;
							d2.h_2.f("msg", strConcat);
							Log.i("RequestManager", strConcat);
							pingCallback.onPingResult(Boolean.FALSE, str2, null);
							return;
						}
						EventReporter.INSTANCE.reportEvent("huhubooster.auth", null);
						String authToken = AppContext.getAuthToken();
						boosterApi.authenticate(authToken, new PingRetryCallback(this.gameId, this.nodes, pingCallback, str2));
					} else if (!delayRes.getRegion_item().isEmpty() && !((RegionItem) delayRes.getRegion_item().get(0)).getNode().isEmpty()) {
						Log.d("RequestManager", "ping request success");
						pingCallback.onPingResult(Boolean.TRUE, null, ((RegionItem) delayRes.getRegion_item().get(0)).getNode().get(0));
					} else {
						Log.e("RequestManager", "ping request success, but node info is empty");
						pingCallback.onPingResult(Boolean.FALSE, "node info is empty", null);
					}
				}
			}
		} catch (Exception e) {
			// Any exception reaches this point, including one thrown by the callback itself, in
			// which case onPingResult is called again. The message includes the raw body.
			String strZ = "ping request error, code: " + i + ", msg: " + str + ", body: " + strString + ", error: " + e;
			d2.h_2.f("msg", strZ);
			Log.i("RequestManager", strZ);
			pingCallback.onPingResult(Boolean.FALSE, strZ, null);
		}
	}
}
