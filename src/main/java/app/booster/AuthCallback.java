/*
 * Handles the result of an authentication call by reporting a success or failure event. On success
 * it stores any non-empty user id and token in app preferences. In both cases it forwards the
 * message and flag to the result sender, and it returns Unit so it can serve as a Kotlin function.
 */
package app.booster;

import app.callback.BinaryFunction;
import app.api.AppContext;
import kotlin.Pair;
import kotlin.Unit;
import booster.net.EventReporter;
import soltezo.plugin.ResultSender;
import kotlin.collections.MapsKt;

import android.text.TextUtils;

public final class AuthCallback implements BinaryFunction {
    public final String userId;
    public final String token;
    public final ResultSender resultSender;

    public AuthCallback(String userId, String token, ResultSender resultSender) {
        this.userId = userId;
        this.token = token;
        this.resultSender = resultSender;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        // A null flag throws on unboxing, and arguments of any other type throw
        // ClassCastException.
        final boolean success = (Boolean) o;
        final String message = (String) o2;
        if (success) {
            EventReporter.INSTANCE.reportEvent("huhubooster.auth_success", null);
            String id = this.userId;
            // A null or empty id leaves any previously stored userId unchanged. The token is
            // handled the same way.
            if (!TextUtils.isEmpty(id)) {
                AppContext.getPrefs().edit().putString("userId", id).apply();
            }

            String savedToken = this.token;
            if (!TextUtils.isEmpty(savedToken)) {
                AppContext.getPrefs().edit().putString("token", savedToken).apply();
            }
        } else {
            EventReporter.INSTANCE.reportEvent("huhubooster.auth_fail", MapsKt.mapOf(new Pair("booster_msg", message)));
        }

        // Sent on both success and failure, after the preference writes have been queued.
        this.resultSender.sendResult(message, success);
        return Unit.INSTANCE;
    }
}
