/*
 * Logs the outcome of a fire-and-forget report request; it neither retries nor notifies anyone.
 * The response body is not read.
 */
package booster.net;

import android.util.Log;

import app.api.HttpCallback;

import okhttp3.Response;

public final class ReportEventListener implements HttpCallback
{

	public final String eventName;
	public final int kind;

	/**
	 * kind only affects toString; EventReporter builds these with 0.
	 */
	public ReportEventListener(String str, int i)
	{
		this.kind = i;
		this.eventName = str;
	}

	@Override
	public void onFailure(Exception exception) {
		// A missing exception message is logged as the text "null".
		String strValueOf = String.valueOf(exception.getMessage());
		String strConcat = "reportEvent for " + this.eventName + " request failed, errorMsg: " + strValueOf;
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strConcat, "msg");
		Log.w("RequestManager", strConcat);
	}

	@Override
	public void onResponse(Response response) {
		StringBuilder sb = new StringBuilder("reportEvent for ");
		sb.append(this.eventName);
		sb.append(" request success, code: ");
		// Any HTTP response, error codes included, is logged as a success.
		sb.append(response.code());
		sb.append(", msg: ");
		sb.append(response.message());
		String string = sb.toString();
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(string, "msg");
		Log.d("RequestManager", string);
	}

	@Override
	public String toString() {
		switch (this.kind) {
			case 1:
				// For kind 1 and event "huhubooster.auth" this gives "<huhubooster.auth>".
				return "<" + this.eventName + '>';
			default:
				return super.toString();
		}
	}
}
