/*
 * Turns each HTTP reply into a call on the kind's callback. onResponse reads the body and picks
 * the reply class by kind; any kind past 2 reads SetupInfo. It parses the body with the shared
 * Gson and checks the status, and every path ends in succeed, in fail, or in an authentication
 * request. succeed applies the reply's side effects before it tells the callback, and fail logs
 * and then answers with FALSE and the message.
 */
package booster.net;

import android.util.Log;

import app.api.AppContext;
import app.api.HeaderProviderHolder;
import app.api.HttpCallback;
import app.booster.BoosterConfig;
import app.booster.BoosterManager;
import app.booster.GameInfoCallback;
import app.booster.StopAccCallback;

import com.zaldetro.booster.sdk.dto.GameInfoRes;
import com.zaldetro.booster.sdk.dto.GlobalConfig;
import com.zaldetro.booster.sdk.dto.LoginVerifyRes;
import com.zaldetro.booster.sdk.dto.SetupInfo;
import com.zaldetro.booster.sdk.dto.Status;
import com.zaldetro.booster.sdk.dto.StopAccRes;

import engine.ProbeManager;

import java.util.Collections;

import kotlin.jvm.functions.Function2;

import okhttp3.Response;

/**
 * Handles the replies of the requests that have no listener of their own. Kind 0 is login verify
 * (the callback is a Function2 of success and message), 1 the game list (a GameInfoCallback),
 * 2 stop acceleration (a StopAccCallback), 3 the setup config (a Function2). An auth-required reply
 * to kinds 1 and 2 re-authenticates once when isAuth is set, through AuthRetryCallback.
 */
public final class ApiReplyListener implements HttpCallback {
    /**
     * Selects the reply class, the status getter and the callback type, so it must match the
     * callback's runtime class or the casts in succeed and fail throw.
     */
    public final int kind;
    public final Object callback;
    public final boolean isAuth;

    public ApiReplyListener(int kind, Object callback, boolean isAuth) {
        this.kind = kind;
        this.callback = callback;
        this.isAuth = isAuth;
    }

    @Override
    public void onFailure(Exception exception) {
        // A null message becomes the text "null".
        fail(String.valueOf(exception.getMessage()));
    }

    @Override
    public void onResponse(Response response) {
        String body = null;
        try {
            body = response.body() == null ? "" : response.body().string();
            Class<?> type = kind == 0 ? LoginVerifyRes.class : kind == 1 ? GameInfoRes.class : kind == 2 ? StopAccRes.class : SetupInfo.class;
            Object res = HeaderProviderHolder.gson.fromJson(body, type);
            // Gson gives null for an empty body, so a reply with no body fails here with its HTTP
            // code and message.
            if (res == null) {
                fail("fromJson failed, code: " + response.code() + ", msg: " + response.message());
                return;
            }
            Status status = kind == 0 ? ((LoginVerifyRes) res).getStatus() : kind == 1 ? ((GameInfoRes) res).getStatus()
                    : kind == 2 ? ((StopAccRes) res).getStatus() : ((SetupInfo) res).getStatus();
            // A missing status leaves both parts empty, giving "errorCode: , errorMsg: ".
            String msg = "errorCode: " + (status == null ? "" : status.getCode()) + ", errorMsg: " + (status == null ? "" : status.getMsg());
            // isSuccess also accepts code 401, so this test comes first: it rejects every other
            // failing code and a 401 on kinds 0 and 3. Only kinds 1 and 2 reach the retry branch;
            // for example, code 5 fails here, while code 401 on kind 1 goes on.
            if (!BoosterApi.isSuccess(status) || (kind != 1 && kind != 2 && BoosterApi.isAuthRequired(status))) {
                fail(msg);
            } else if (BoosterApi.isAuthRequired(status)) {
                if (!isAuth) {
                    fail(msg);
                    return;
                }
                EventReporter.INSTANCE.reportEvent("huhubooster.auth", null);
                // kind - 1 hands the retry 0 for the game list and 1 for stop acceleration.
                BoosterApi.INSTANCE.authenticate(AppContext.getAuthToken(), new AuthRetryCallback(callback, msg, kind - 1));
            } else {
                succeed(res);
            }
        } catch (Exception e) {
            // Failures in reading, parsing or casting end here, and so does anything thrown in
            // succeed, including by the callback.
            fail("request error, code: " + response.code() + ", msg: " + response.message() + ", body: " + body + ", error: " + e);
        }
    }

    private void succeed(Object res) {
        switch (kind) {
            case 0:
                // The session id is stored before the callback runs, so the callback already sees
                // it.
                AppContext.setSessionId(((LoginVerifyRes) res).getSession_id());
                ((Function2) callback).invoke(Boolean.TRUE, "");
                return;
            case 1:
                ((GameInfoCallback) callback).onResult(Boolean.TRUE, "", ((GameInfoRes) res).getGame_info());
                return;
            case 2:
                ((StopAccCallback) callback).invoke(Boolean.TRUE, "");
                return;
            default:
                SetupInfo info = (SetupInfo) res;
                BoosterManager.INSTANCE.setLastConfigJson(info.getConfig().getXray_config().toString());
                GlobalConfig global = info.getConfig().getGlobal_config();
                BoosterConfig.ipv6Enabled = global.getEnable_ipv6();
                // The gateway list is replaced, not merged.
                BoosterConfig.list.clear();
                BoosterConfig.list.addAll(global.getGateway_ips());
                if (global.getObservatory() != null) {
                    BoosterConfig.pingUrl = global.getObservatory().getProbe_url();
                    BoosterConfig.intervalSeconds = global.getObservatory().getProbe_interval();
                    BoosterConfig.maxProbes = global.getObservatory().getProbe_times();
                }
                // Without an observatory block the probe settings keep their earlier values and
                // probing is switched off.
                BoosterConfig.enabled = global.getObservatory() != null;
                ProbeManager.getInstance().setLibInfo(info.getConfig().getLib_info());
                ((Function2) callback).invoke(Boolean.TRUE, "");
        }
    }

    private void fail(String msg) {
        Log.e("RequestManager", "request " + kind + " failed, " + msg);
        switch (kind) {
            case 1:
                ((GameInfoCallback) callback).onResult(Boolean.FALSE, msg, Collections.emptyList());
                return;
            case 2:
                ((StopAccCallback) callback).invoke(Boolean.FALSE, msg);
                return;
            default:
                ((Function2) callback).invoke(Boolean.FALSE, msg);
        }
    }
}
