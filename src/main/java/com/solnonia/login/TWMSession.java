/*
 * Manages an Android sign-in session. At construction it restores a cached access token, auth code
 * and user record, then it drives the login flow by launching activities and posting server
 * requests, and it reports each result to a caller's LoginCallback. A single pending
 * AuthorizationRequest is the state the flow shares: login, verifyCode and logOut set it,
 * nextLoginStep and the request callback read it, and runLoginCallBack clears it just before
 * invoking the callback. onActivityResult moves the flow forward as each launched activity
 * returns, and requestCallBack parses the server's JSON reply to choose the next step. Steps and
 * callbacks are posted to the main thread through a Handler, while the instance lock guards the
 * session fields while a request is being started.
 */
package com.solnonia.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solnonia.android.ssoutil.LoginData;
import com.solnonia.android.ssoutil.TWMAuth;
import com.solnonia.android.ssoutil.TWMAuthListener;
import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.constant.Permission;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.listener.LoginCallback;
import com.solnonia.login.model.AccessToken;
import com.solnonia.login.model.AuthCode;
import com.solnonia.login.model.TWMLoginData;
import com.solnonia.login.model.UserInfo;
import com.solnonia.login.operator.AuthCodeCachingOperator;
import com.solnonia.login.operator.CachingOperator;
import com.solnonia.login.operator.TokenCachingOperator;
import com.solnonia.login.operator.UserInfoCachingOperator;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;
import com.solnonia.login.utils.Settings;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TWMSession {
    /**
     * Session state: initLoginInfo gives each field either a cached or an empty object, and the
     * request callback, the reload methods and emptyAllCachies replace them later.
     */
    private AccessToken accessToken;
    private AuthCode authCode;
    private UserInfo userInfo;

    private TWMAuth twmsso;
    private String serverUrl;
    private static TWMSession activeSession;
    /**
     * Application context shared by every session. initializeStaticContext sets it once, and it is
     * used to build the caching operators and to read manifest metadata.
     */
    private static volatile Context staticContext;
    private static final Object STATIC_LOCK = new Object();
    /**
     * The login, verify or logout request now in progress. A non-null value makes login and
     * verifyCode refuse to start another request, until runLoginCallBack or a failure path sets it
     * back to null.
     */
    private AuthorizationRequest pendingARequest;
    private ProgressDialog progress;

    private CachingOperator tokenCachingOperator;
    private CachingOperator authCodeCachingOperator;
    private CachingOperator userInfoCachingOperator;
    private static final long serialVersionUID = 1L;

    /**
     * Keys looked up in the app's manifest metadata by initLoginParas, to override the server
     * URLs, the app IDs and debug logging.
     */
    public static final String IS_ENABLE_DEBUG_PROPERTY = "com.solnonia.login.isEnableDebug";
    public static final String PRODUCTION_LOGIN_APP_ID_PROPERTY = "com.solnonia.login.ProductionAppId";
    public static final String PRODUCTION_SERVER_URL_PROPERTY = "com.solnonia.login.ProductionServerUrl";
    public static final String STAGING_LOGIN_APP_ID_PROPERTY = "com.solnonia.login.StagingAppId";
    public static final String STAGING_SERVER_URL_PROPERTY = "com.solnonia.login.StagingServerUrl";


    /**
     * Return codes placed in TWMLoginData. The success code is also compared with the SSO
     * library's retCode in TWMCallBackListener.
     */
    private final String LOGIN_SUCCESS = "0";
    private final String LOGIN_CANCEL = "11";
    /**
     * Defaults that initLoginParas replaces with any non-empty manifest value. serverUrl and
     * LOGIN_APPID start from the production pair, and setStaging switches them.
     */
    private String STAGING_URL = "login-staging.example";
    private String PRODUCTION_URL = "login.example";
    String STAGE_LOGIN_APPID = "YOUR_STAGING_APP_ID";
    String PROD_LOGIN_APPID = "YOUR_PRODUCTION_APP_ID";
    String LOGIN_APPID = "";
    private String channel ="login";

    /**
     * Read by doRequest for every request, and read once when the SSO client is created on logout.
     */
    private Boolean isStaging = false;
    /**
     * Guards the session fields while a request starts. Runnables posted to the handler from
     * inside it run later, outside the lock.
     */
    private final Object lock = new Object();

    public static String getVersionName() {
        return "1.1.30";
    }
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return this.channel;
    }

    /**
     * Builds the three caching operators and loads each cached bundle. A missing or expired token
     * becomes an empty token. The auth code is also dropped whenever the token is not valid, so a
     * code is not kept without a usable token. The user record is restored with no expiry check.
     */
    private void initLoginInfo() {
        tokenCachingOperator = new TokenCachingOperator(staticContext);
        authCodeCachingOperator = new AuthCodeCachingOperator(staticContext);
        userInfoCachingOperator = new UserInfoCachingOperator(staticContext);

        Bundle tokenData = tokenCachingOperator.load();
        Bundle authCodeData = authCodeCachingOperator.load();
        Bundle userInfoData = userInfoCachingOperator.load();

        if (TokenCachingOperator.hasInformation(tokenData)) {
            if (isExpired(tokenData)) {
                tokenCachingOperator.clear();
                accessToken = AccessToken.createEmptyToken();
            } else {
                accessToken = AccessToken.createFromCache(tokenData);
            }
        } else {
            accessToken = AccessToken.createEmptyToken();
        }

        if (AuthCodeCachingOperator.hasInformation(authCodeData)) {
            // For example, a cached code with a future expiry is still cleared if the token above
            // was expired and was replaced by an empty token.
            if (isExpired(authCodeData) || accessToken.isValid() == false) {
                authCodeCachingOperator.clear();
                authCode = AuthCode.createEmptyCode();
            } else {
                authCode = AuthCode.createFromCache(authCodeData);
            }
        } else {
            authCode = AuthCode.createEmptyCode();
        }

        if (UserInfoCachingOperator.hasInformation(userInfoData)) {
            userInfo = UserInfo.createFromCache(userInfoData);
        } else {
            userInfo = UserInfo.createEmptyUserInfo();
        }
    }

    /**
     * Runs after initLoginInfo. A missing or empty metadata value leaves the default in place, and
     * debug logging turns on only for the exact string "Y".
     */
    private void initLoginParas() {
        String prodServerUrl = Settings.getMetaData(staticContext
                , PRODUCTION_SERVER_URL_PROPERTY, String.class);
        if ((prodServerUrl != null) && (!prodServerUrl.isEmpty())) {
            PRODUCTION_URL = prodServerUrl;
        }
        String stagingServerUrl = Settings.getMetaData(staticContext
                , STAGING_SERVER_URL_PROPERTY, String.class);
        if ((stagingServerUrl != null) && (!stagingServerUrl.isEmpty())) {
            STAGING_URL = stagingServerUrl;
        }
        serverUrl = PRODUCTION_URL;
        L.setDebugEnable("Y".equals(Settings.getMetaData(staticContext
                , IS_ENABLE_DEBUG_PROPERTY, String.class)));
        String stagingAppID =Settings.getMetaData(staticContext
                , STAGING_LOGIN_APP_ID_PROPERTY, String.class);
        if ((stagingAppID != null) && (!stagingAppID.isEmpty())) {
            STAGE_LOGIN_APPID = stagingAppID;
        }
        String prodAppID =Settings.getMetaData(staticContext
                , PRODUCTION_LOGIN_APP_ID_PROPERTY, String.class);
        if ((prodAppID != null) && (!prodAppID.isEmpty())) {
            PROD_LOGIN_APPID = prodAppID;
        }
        LOGIN_APPID = PROD_LOGIN_APPID;
    }

    /**
     * Only true changes serverUrl and LOGIN_APPID. False only updates the flag read by doRequest
     * and by the SSO logout path.
     */
    public void setStaging(boolean isStaging) {
        this.isStaging = isStaging;
        if (this.isStaging) {
            serverUrl = STAGING_URL;
            LOGIN_APPID = STAGE_LOGIN_APPID;
        }
    }

    String getServerUrl() {
        return serverUrl;
    }

    Boolean isStaging() {
        return isStaging;
    }

    /**
     * A bundle with no expiration date counts as expired, so such a cached entry is cleared on
     * load. An expiry exactly equal to now is not expired, because before is strict.
     */
    private boolean isExpired(Bundle data) {
        Date now = new Date();
        Date expirationDate = CachingOperator.getExpirationDate(data);

        if (expirationDate == null || expirationDate.before(now)) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the first non-null context ever passed in and prefers its application context, so no
     * Activity is held in the static field. Later calls do nothing.
     */
    static void initializeStaticContext(Context currentContext) {
        if ((currentContext != null) && (staticContext == null)) {
            Context applicationContext = currentContext.getApplicationContext();

            staticContext = ((applicationContext != null) ? applicationContext : currentContext);
        }
    }

    /**
     * Order matters: the static context must exist before initLoginInfo builds the caching
     * operators and before initLoginParas reads metadata. The handler is bound to the main looper,
     * so posted steps and callbacks run on the UI thread.
     */
    public TWMSession(Context currentContext) {
        initializeStaticContext(currentContext);
        handler = new Handler(Looper.getMainLooper());
        initLoginInfo();
        initLoginParas();
    }

    public final String getAccessToken() {
        synchronized (lock) {
            return (accessToken == null) ? null : accessToken.getToken();
        }
    }

    public final String getAuthCode() {
        synchronized (lock) {
            return ((authCode == null) ? null : authCode.getCode());
        }
    }

    public final IdentityType getIdentityType() {
        synchronized (lock) {
            return ((accessToken == null) ? null : accessToken.getType());
        }
    }

    public final String getIdentityId() {
        synchronized (lock) {
            return ((userInfo == null) ? null : userInfo.getIdentityId());
        }
    }

    public final String getUserId() {
        synchronized (lock) {
            return ((userInfo == null) ? null : userInfo.getUserId());
        }
    }

    /**
     * Logged in means only that the user ID is non-empty. Token and auth code validity are not
     * checked here.
     */
    public final Boolean isLogin() {
        synchronized (lock) {
            return ((userInfo != null && userInfo.getUserId().length() > 0));
        }
    }

    /**
     * Returns a snapshot carrying the success code when logged in, or null otherwise.
     */
    public final TWMLoginData getLoginData() {
        synchronized (lock) {
            if (isLogin() == true) {
                return (new TWMLoginData(userInfo, authCode, accessToken, LOGIN_SUCCESS));
            }
        }
        return null;
    }

    public final String getUserName() {
        synchronized (lock) {
            return ((userInfo == null) ? null : userInfo.getUserName());
        }
    }

    public static final void setActiveSession(TWMSession session) {
        synchronized (STATIC_LOCK) {
            activeSession = session;
        }
    }

    /**
     * Throws instead of returning null, so a caller that skipped setActiveSession fails at once
     * rather than later inside doRequest.
     */
    public static final TWMSession getActiveSession() {
        synchronized (STATIC_LOCK) {
            if (activeSession == null) {
                throw new java.lang.UnsupportedOperationException("TWMSession: ActiveSession is null - " +
                        "Must setActiveSession using 'TWMSession.setActiveSession(new TWMSession(context))' first.");
            }
            return activeSession;
        }
    }

    /**
     * While true, the logout callback is skipped both in closeAndClear and in
     * TWMCallBackListener.onLogout. closeWithoutCallBack sets it, and logOut resets it to false.
     */
    private boolean noCallBack = false;

    /**
     * Used for forced logouts from requestCallBack. It reuses the current pendingARequest, so its
     * activity context is available for cookie clearing or for the SSO logout.
     */
    final void closeWithoutCallBack(RequestBehavior behavior) {
        noCallBack = true;
        closeAndClear(pendingARequest, behavior);
    }

    AuthorizationRequest getPendingARequest() {
        return pendingARequest;
    }

    /**
     * Clears the persisted caches first, then replaces the in-memory state with empty objects, so
     * later isValid and isLogin checks see no login.
     */
    private void emptyAllCachies(){
        tokenCachingOperator.clear();
        authCodeCachingOperator.clear();
        userInfoCachingOperator.clear();
        accessToken = AccessToken.createEmptyToken();
        authCode = AuthCode.createEmptyCode();
        userInfo = UserInfo.createEmptyUserInfo();
    }
    /**
     * Sends a server logout, with no callback, only for a non-NONE identity with a valid token and
     * a user ID, and never on the auth-code verification path. Local state is then cleared by
     * identity type. FB and NONE clear cookies and caches immediately. TWM hands off to the SSO
     * library, whose onLogout clears the caches on success. Any other type stops after the server
     * call.
     */
    final void closeAndClear(AuthorizationRequest pendingARequest, RequestBehavior behavior) {
        synchronized (lock) {
            this.pendingARequest = pendingARequest;
            IdentityType identityType = accessToken.getType();
            if (identityType != IdentityType.NONE && behavior != RequestBehavior.VERIFY_AUTH_CODE
                    && accessToken.isValid() && userInfo.getUserId() != null
                    && userInfo.getUserId().length() > 0) {
                Bundle params = new Bundle();
                params.putString("userId", userInfo.getUserId());
                params.putString("authCode", authCode.getCode());
                params.putString("token", getAccessToken());
                doRequest(RequestBehavior.LOG_OUT, null, params);
            }

            switch (identityType) {
                case FB:
                case NONE:
                    // Clears cookies under four spellings of the same domain (with and without a
                    // leading dot, with and without a scheme) using the request's activity
                    // context, then wipes all caches.
                    LoginUtils.clearCookiesForDomain(this.pendingARequest.getActivityContext(), "facebook.com");
                    LoginUtils.clearCookiesForDomain(this.pendingARequest.getActivityContext(), ".facebook.com");
                    LoginUtils.clearCookiesForDomain(this.pendingARequest.getActivityContext(), "https://facebook.com");
                    LoginUtils.clearCookiesForDomain(this.pendingARequest.getActivityContext(), "https://.facebook.com");
                    emptyAllCachies();
                    if (!noCallBack) {
                        L.d("closeAndClear - runLoginCallBackLogout - 登出");
                        runLoginCallBackLogout(0);
                    }
                    break;
                case TWM:
                    // The SSO client is created lazily on the UI thread and then reused, and a
                    // Looper is prepared only if the running thread has none. Staging mode is
                    // applied only when the client is created, so calling setStaging later does
                    // not change an existing client.
                    this.pendingARequest.getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (twmsso == null) {
                                    if (Looper.myLooper() == null) {
                                        Looper.prepare();
                                    }
                                    twmsso = new TWMAuth(0);
                                    if (isStaging) {
                                        twmsso.setStagingMode(TWMSession.this.pendingARequest.getActivityContext(), "Staging");
                                    }
                                }
                                twmsso.logout(TWMSession.this.pendingARequest.getActivityContext(), new TWMCallBackListener());
                            } catch (NullPointerException e) {
                                L.e(e.getMessage(), e);
                            } catch (RuntimeException e) {
                                L.e(e.getMessage(), e);
                            } catch (Exception e) {
                                L.e(e.getMessage(), e);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The three reload methods rebuild in-memory state from whatever the cache holds now.
     * setAccessToken relies on reloadToken right after it saves.
     */
    final void reloadToken() {
        accessToken = AccessToken.createFromCache(tokenCachingOperator.load());
    }

    final void reloadAuthCode() {
        authCode = AuthCode.createFromCache(authCodeCachingOperator.load());
    }

    final void reloadUserInfo() {
        userInfo = UserInfo.createFromCache(userInfoCachingOperator.load());
    }

    static Context getStaticContext() {
        return staticContext;
    }

    /**
     * Maps a returning activity's request code to the next login step. A cancelled result is only
     * logged and still returns true, so no step or callback follows it. Unknown codes return
     * false. A return from the login menu first wipes every cache and then re-enters
     * PREPARE_LOGIN. ENTRY_PHONE moves on to SMS verification, and FB_LOGIN and SSO_LOGIN go to
     * START_LOGIN.
     */
    final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            L.d("Canceled!!!");
        } else {
            initializeStaticContext(activity);
            if (requestCode == RequestCode.LOGIN.getRequestCode()) {

                emptyAllCachies();
                nextLoginStep(RequestBehavior.PREPARE_LOGIN);
            } else if (requestCode == RequestCode.FB_LOGIN.getRequestCode()) {
                nextLoginStep(RequestBehavior.START_LOGIN);
            } else if (requestCode == RequestCode.ENTRY_PHONE.getRequestCode()) {
                nextLoginStep(RequestBehavior.VERIFY_SMS);
            } else if (requestCode == RequestCode.SSO_LOGIN.getRequestCode()) {
                nextLoginStep(RequestBehavior.START_LOGIN);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the step to the main-thread handler. The step runs later, so it checks pendingARequest
     * again and stops quietly if the request was cleared in the meantime. Any exception drops the
     * pending request without calling the callback, and behaviours not listed in the switch do
     * nothing.
     */
    private void nextLoginStep(final RequestBehavior behavior) {
        synchronized (lock) {
            runWithHandler(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (pendingARequest == null) {
                            L.d("pendingRequest is null ");
                            return;
                        }

                        switch (behavior) {
                            case PREPARE_LOGIN:
                                LoginUtils.openActivity(pendingARequest, RequestCode.LOGIN, staticContext, LoginActivity.class, null);
                                break;
                            case START_LOGIN:
                                L.d("START LOGIN");

                                // A dialog left from an earlier step is reused.
                                // closeProgressDialog nulls the field, so a later step can show a
                                // new one.
                                if (progress == null) {
                                    progress = ProgressDialog.show(pendingARequest.getActivityContext(), "", "Wait", true);
                                }
                                doRequest(RequestBehavior.START_LOGIN, requestCallBack
                                        , null);
                                break;
                            case ENTRY_PHONE:
                                L.d("網外輸入電話");
                                Bundle params = new Bundle();
                                // Passes the user name saved from the START_LOGIN reply to the
                                // phone-entry screen.
                                params.putString("userName", userInfo.getUserName());
                                LoginUtils.openActivity(pendingARequest, RequestCode.ENTRY_PHONE, staticContext, EntryPhoneActivity.class, params);
                                break;
                            case VERIFY_SMS:
                                L.d("網外驗證手機");
                                LoginUtils.openActivity(pendingARequest, RequestCode.VERIFY_SMS, staticContext, VerifySmsActivity.class, null);
                                break;
                        }

                    } catch (NullPointerException e) {
                        L.e(e.getMessage(), e);
                        pendingARequest = null;
                    } catch (RuntimeException e) {
                        L.e(e.getMessage(), e);
                        pendingARequest = null;
                    } catch (Exception e) {
                        L.e(e.getMessage(), e);
                        pendingARequest = null;
                    }
                }
            });
        }
    }

    /////requestCallBack
    Request.Callback requestCallBack = new Request.Callback() {
        // Handles replies to START_LOGIN and VERIFY_AUTH_CODE. A transport error is reported as a
        // socket timeout, a body that is not a JSON object as a format error, and any returnCode
        // other than OK as an error carrying the server's returnDesc. JSON parsing failures use
        // error type 1, and the other reported failures use type 2.
        @Override
        public void onCompleted(Response response, Behavior ibehave) {
            try {
                if (response.getError() != null) {
                    L.d("requestCallBack - runLoginCallBackError - " + ErrMsg.SOCKET_TIME_OUT);
                    runLoginCallBackError(2, ErrMsg.SOCKET_TIME_OUT, response.getError());
                    return;
                }
                RequestBehavior behavior = (RequestBehavior) ibehave;
                JSONTokener tokener = new JSONTokener(response.getRawResponse());
                Object rawResponse = tokener.nextValue();
                if (rawResponse instanceof JSONObject) {
                    JSONObject json = new JSONObject(rawResponse.toString());
                    ReturnCode retCode = (ReturnCode) EnumUtils.getEnumByValue(ReturnCode.class, json.getString("returnCode"));
                    if (retCode != ReturnCode.OK) {
                        L.d("requestCallBack - runLoginCallBackError - " + retCode + " " + json.getString("returnDesc"));
                        // These two failure codes force a silent logout first. noCallBack
                        // suppresses only the logout callback, so the error callback below still
                        // reaches the caller.
                        if ((retCode == ReturnCode.LOGIN_USER_NOT_LEGAL) || (retCode == ReturnCode.LOGIN_FAIL)) {
                            L.i(retCode.name());
                            closeWithoutCallBack(null);
                        }
                        runLoginCallBackError(2, json.getString("returnDesc"), null);
                        return;
                    }

                    switch (behavior) {
                        case START_LOGIN:
                            // A JSON-null userId is stored as an empty string, which isLogin
                            // treats as logged out. The user record is cached before any status
                            // check, so later steps such as phone entry can read it.
                            String userStatus = json.getString("userStatus");
                            String userId = !json.isNull("userId") ? json.getString("userId") : "";
                            userInfo = new UserInfo(userId, json.getString("userName"), json.getString("identityId"));
                            userInfoCachingOperator.save(userInfo.toCacheBundle());
                            // A re-verification started by a failed VERIFY_AUTH_CODE sets a verify
                            // type. The new login must then belong to the remembered user, and a
                            // mismatch or a missing remembered ID logs out silently and reports an
                            // error.
                            if (pendingARequest.getVerifyType() != IdentityType.NONE) {
                                if ((pendingARequest.getVerifyUserId() == null)
                                        || !pendingARequest.getVerifyUserId().equals(userInfo.getUserId())) {
                                    closeWithoutCallBack(null);
                                    runLoginCallBackError(2, "認證失敗－不同使用者", null);
                                    return;
                                }
                            }

                            // Status "0" is a disabled member, "1" needs phone entry, "2" is
                            // active and carries the auth code, "3" is an authentication failure,
                            // and any other value is an unknown error. For status "1", only FB
                            // identities move on to phone entry.
                            switch (userStatus) {
                                case "0":
                                    L.d("requestCallBack - runLoginCallBackError - 會員已停用");
                                    runLoginCallBackError(2, "會員已停用!", null);
                                    break;
                                case "1":
                                    if (accessToken.getType() == IdentityType.FB) {
                                        nextLoginStep(RequestBehavior.ENTRY_PHONE);

                                    }
                                    break;
                                case "2":
                                    // The new auth code is cached before the success callback, so
                                    // the TWMLoginData built next and later verifyCode calls see
                                    // it.
                                    authCode = new AuthCode(json.getString("authCode"));
                                    authCodeCachingOperator.save(authCode.toCacheBundle());


                                    L.d("requestCallBack - runLoginCallBackComplete - 會員已啟用");
                                    // A missing or false isFirstTime gives the plain success data.
                                    // True adds the first-time flag to it.
                                    if (!json.isNull("isFirstTime")) {
                                        if (json.getBoolean("isFirstTime") == Boolean.TRUE) {
                                            runFirstLoginSuccess();
                                        } else {
                                            runLoginSuccess();
                                        }
                                    } else {
                                        runLoginSuccess();
                                    }
                                    break;
                                case "3":
                                    L.d("requestCallBack - runLoginCallBackError - 認證失敗");
                                    runLoginCallBackError(2, "認證失敗", null);
                                    break;
                                default:
                                    L.d("requestCallBack - runLoginCallBackError - 不知名錯誤");
                                    runLoginCallBackError(2, "不知名錯誤!", null);
                                    break;
                            }
                            break;

                        case VERIFY_AUTH_CODE:
                            // Authenticated only when isAuthenticated is exactly "Y". Otherwise
                            // the session either logs out silently (forceLogout "Y") or records
                            // the current identity type and user ID on the pending request and
                            // wipes its state. Both paths then reopen the login menu, and
                            // START_LOGIN checks the new login against any remembered ID.
                            if ("Y".equals(json.getString("isAuthenticated"))) {
                                L.d("requestCallBack - runLoginCallBackComplete - VERIFY_AUTH_CODE 成功");
                                //success
                                runLoginSuccess();

                            } else {
                                L.d("requestCallBack - runLoginCallBackComplete - VERIFY_AUTH_CODE 失敗");
                                if (!json.isNull("forceLogout") && "Y".equals(json.getString("forceLogout"))) {
                                    L.d("forceLogout " + json.getString("forceLogout"));
                                    closeWithoutCallBack(null);
                                } else {
                                    // Remember who must be re-verified, then start over from the login menu
                                    IdentityType type = accessToken.getType();
                                    pendingARequest.setVerifyType(type);
                                    pendingARequest.setVerifyUserId(userInfo.getUserId());
                                    emptyAllCachies();
                                }
                                nextLoginStep(RequestBehavior.PREPARE_LOGIN);
                            }

                            break;
                        default:
                            runLoginCallBackError(2, "不知名操作錯誤", null);
                            break;
                    }
                    // Runs after every handled behaviour. The callbacks also close the dialog, and
                    // closeProgressDialog accepts a dialog that is already null.
                    closeProgressDialog();
                } else {
                    L.d("requestCallBack - runLoginCallBackError - 伺服器回傳格式錯誤");
                    runLoginCallBackError(2, "伺服器回傳格式錯誤", null);
                }
            } catch (JSONException e) {
                L.e(e.getMessage(), e);
                L.d("requestCallBack - runLoginCallBackError - 伺服器回傳格式錯誤");
                runLoginCallBackError(1, "伺服器回傳格式錯誤", e);
            } catch (Exception e) {
                L.e(e.getMessage(), e);
                L.d("requestCallBack - runLoginCallBackError - e.getMessage()");
                runLoginCallBackError(1, e.getMessage(), e);
            }
        }
    };

    /**
     * Builds a POST to the current serverUrl from the static activeSession rather than from this
     * instance, so requests belong to whichever session setActiveSession registered. Parameters
     * are attached only when given.
     */
    void doRequest(Behavior behavior, Request.Callback callback, Bundle params) {
        Request request = Request.newPostRequest(activeSession, serverUrl, behavior, callback);
        request.setStaging(this.isStaging());
        if (params != null) {
            request.setParameters(params);
        }

        request.startRequest();
    }

    /////登出
    public void logOut(Activity activity, LoginCallback callback) {
        // Resets the suppression flag so that this logout reports through the callback. The null
        // behaviour lets closeAndClear send the server logout.
        noCallBack = false;
        closeAndClear(new AuthorizationRequest(activity).setCallback(callback), null);
    }

    ////登入
    public TWMLoginData login(Activity activity, LoginCallback callback) {
        // Returns login data directly only when the user is already logged in. Otherwise it
        // returns null, and the result arrives through the callback.
        return login(new AuthorizationRequest(activity).setCallback(callback));
    }

    /**
     * Chooses the first step from the cached state. Without a valid token it opens the login menu.
     * With a token but no valid auth code it goes to START_LOGIN. With a valid code but no user ID
     * it goes to phone entry. With everything present it completes at once. A missing INTERNET
     * permission shows an alert and returns null with no callback.
     */
    private TWMLoginData login(AuthorizationRequest request) {
        synchronized (lock) {
            if (!LoginUtils.hasPermission(Permission.INTERNET, request.getActivityContext())) {
                L.d(" has NO INTERNET permission in Login ");
                LoginUtils.showAlert(request.getActivityContext(), "無使用網路權限", "請開啟應用程式網路權限!");
                return null;
            }
            // A call made while a request is pending reports an error through
            // runLoginCallBackError and returns null without replacing the pending request.
            if (pendingARequest != null) {
                L.d("login - runLoginCallBackError - 進行登入操作中");
                runLoginCallBackError(2, "進行登入操作中", null);
                return null;
            }

            pendingARequest = request;

            if (accessToken.isValid() == false) {
                L.d("accessToken is inValid");
                nextLoginStep(RequestBehavior.PREPARE_LOGIN);
            } else {
                if (authCode.isValid() == false) {
                    nextLoginStep(RequestBehavior.START_LOGIN);
                } else {
                    if ((userInfo.getUserId() == null) || (userInfo.getUserId().length() == 0)) {
                        nextLoginStep(RequestBehavior.ENTRY_PHONE);

                    } else {
                        TWMLoginData loginData = new TWMLoginData(userInfo, authCode, accessToken, LOGIN_SUCCESS);
                        L.d("login - runLoginCallBackComplete - 已經登入嘍");
                        runLoginCallBackComplete(loginData);
                        return loginData;
                    }
                }
            }
            return null;
        }
    }

    void runLoginCallBackLogout(int retCode) {
        runLoginCallBack(LoginCallback.callBackType.ONLOGOUT, null, retCode, 0, null, null);
    }

    void runLoginCallBackComplete(TWMLoginData loginData) {
        runLoginCallBack(LoginCallback.callBackType.ONCOMPLETE, loginData, 0, 0, null, null);
    }

    /**
     * The success data is built from the session fields at the time of the call, so the user, code
     * and token must be updated before this runs.
     */
    void runLoginSuccess() {
        runLoginCallBackComplete(new TWMLoginData(userInfo, authCode, accessToken, LOGIN_SUCCESS));
    }

    void runFirstLoginSuccess() {
        runLoginCallBackComplete(new TWMLoginData(userInfo, authCode, accessToken, LOGIN_SUCCESS, Boolean.TRUE));
    }


    /**
     * A cancel result carries only the cancel code, with no user, code or token.
     */
    void runLoginCancel() {
        runLoginCallBackComplete(new TWMLoginData(LOGIN_CANCEL));
    }

    void runLoginCallBackError(int errType, String errDescription, Throwable throwable) {
        runLoginCallBack(LoginCallback.callBackType.ONERROR, null, 0, errType, errDescription, throwable);
    }

    /**
     * Delivers one result per request. On the main thread it closes the dialog, takes the callback
     * and clears pendingARequest before invoking the callback, so the callback itself can start a
     * new login or verification. Without a callback the request is cleared at once. If the post
     * fails, runWithHandler clears the request.
     */
    private void runLoginCallBack(LoginCallback.callBackType type, TWMLoginData loginData,
                                  int ret_code, int error_type, String error_description, Throwable throwable) {

        if (hasLoginCallBack() == true) {
            synchronized (lock) {
                runWithHandler(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            closeProgressDialog();
                            LoginCallback callback = pendingARequest.getCallback();
                            L.d("Clean pendingARequest - " + type.name());
                            pendingARequest = null;
                            if (type == LoginCallback.callBackType.ONCOMPLETE) {
                                callback.onComplete(loginData);
                            } else if (type == LoginCallback.callBackType.ONERROR) {
                                callback.onError(error_type, error_description, throwable);
                            } else if (type == LoginCallback.callBackType.ONLOGOUT ) {
                                callback.onLogout(ret_code);
                            }
                        } catch (NullPointerException e) {
                            L.e(e.getMessage(), e);
                            pendingARequest = null;
                        } catch (RuntimeException e) {
                            L.e(e.getMessage(), e);
                            pendingARequest = null;
                        } catch (Exception e) {
                            L.e(e.getMessage(), e);
                            pendingARequest = null;
                        }
                    }
                });
            }
        } else {
            pendingARequest = null;
        }
    }

    /**
     * False when no request is pending, so results with no requester are dropped.
     */
    boolean hasLoginCallBack() {
        if (this.pendingARequest == null) {
            return false;
        } else {
            return (this.pendingARequest.getCallback() != null);
        }
    }

    /////驗證auth code
    public void verifyCode(Activity activity, LoginCallback callback) {
        // With a valid token and auth code, it asks the server to verify the code and shows a
        // dialog until requestCallBack finishes. Otherwise it falls back to the full login flow
        // with the same callback. The permission and pending-request checks match those in login.
        synchronized (lock) {
            if (!LoginUtils.hasPermission(Permission.INTERNET, activity)) {
                L.d(" has NO INTERNET permission in verifyCode ");
                LoginUtils.showAlert(activity, "無使用網路權限", "請開啟應用程式網路權限!");
                return;
            }

            if (pendingARequest != null) {
                L.d("verifyCode - runLoginCallBackError");
                runLoginCallBackError(2, "進行登入操作中", null);
                return;
            }

            if ((accessToken.isValid() == false) || authCode.isValid() == false) {
                login(activity, callback);
            } else {
                pendingARequest = new AuthorizationRequest(activity).setCallback(callback);
                if (progress == null) {
                    progress = ProgressDialog.show(pendingARequest.getActivityContext(), "", "Wait", true);
                }
                doRequest(RequestBehavior.VERIFY_AUTH_CODE, requestCallBack, null);

            }
        }
    }

    CachingOperator getTokenCachingOperator() {
        return tokenCachingOperator;
    }

    CachingOperator getAuthCodeCachingOperator() {
        return authCodeCachingOperator;
    }

    CachingOperator getUserInfoCachingOperator() {
        return userInfoCachingOperator;
    }

    /**
     * Errors during dismissal are logged and swallowed. The field is nulled in finally, so a
     * failed dismiss does not stop the next step from showing a new dialog.
     */
    public void closeProgressDialog() {
        try {
            if (progress != null) {
                progress.dismiss();
            }
        } catch (NullPointerException e) {
            L.e(e.getMessage(), e);
        } catch (RuntimeException e) {
            L.e(e.getMessage(), e);
        } catch (Exception e) {
            L.e(e.getMessage(), e);
        } finally {
            progress = null;
        }
    }

    /**
     * Receives results from the SSO library. On success it stores the SSO token as a TWM access
     * token, with no expiry or creation date, and continues to START_LOGIN. Any other retCode is
     * reported as a cancel.
     */
    class TWMCallBackListener implements TWMAuthListener {

        @Override
        public void onComplete(LoginData data) {
            // Builds a debug dump of the SSO login fields. It is logged only after the flow has
            // moved on, and the token itself is masked.
            String logStr = "";
            logStr += "SSOClient.jar VersionInfo = [" + "1.0.3L" + "]\n";
            logStr += "Login Data Info:\n";
            if (LOGIN_SUCCESS.equals(data.getRetCode())) {
                String token = data.getExtraInfo(SSO_TOKEN_KEY);
                setAccessToken(token, null, IdentityType.TWM, null);
                L.d("TWMSS 登入成功 準備進入START_LOGIN");
                nextLoginStep(RequestBehavior.START_LOGIN);
            } else {
                TWMLoginData loginData = new TWMLoginData(LOGIN_CANCEL);
                L.d("TWMCallBack - runLoginCallBackComplete - 取消登入");
                runLoginCallBackComplete(loginData);
            }

            logStr += ": getCompanyId() = " + data.getCompanyId() + "\n";
            logStr += ": getHbgServiceStatus() = " + data.getHbgServiceStatus() + "\n";
            logStr += ": getHbgUserStatus() = " + data.getHbgUserStatus() + "\n";
            logStr += ": getIsAutoLogin() = " + data.getIsAutoLogin() + "\n";
            logStr += ": getOp() = " + data.getOp() + "\n";
            logStr += ": getPayMethod() = " + data.getPayMethod() + "\n";
            logStr += ": getRetCode() = " + data.getRetCode() + "\n";
            logStr += ": getServiceStatus() = " + data.getServiceStatus() + "\n";
            logStr += ": getStatus() = " + data.getStatus() + "\n";
            logStr += ": getSubscrId() = " + data.getSubscrId() + "\n";
            logStr += ": getSubscrNo() = " + data.getSubscrNo() + "\n";
            logStr += ": getUid() = " + data.getUid() + "\n";
            logStr += ": getUserKind() = " + data.getUserKind() + "\n";
            logStr += ": getToken() = [hidden]\n";
            L.d(logStr);
        }

        @Override
        public void onError(int errorCode, String description, Throwable ex) {
            L.d("TWMCallBack - runLoginCallBackError - 登入失敗");
            runLoginCallBackError(errorCode, description, ex);
        }

        @Override
        public void onLogout(int errorCode) {
            // Only a zero code clears local state. Unless suppressed, the logout callback still
            // fires with a nonzero code.
            if (errorCode == 0) {
                emptyAllCachies();
            }

            if (!noCallBack) {
                L.d("TWMCallBack - runLoginCallBackLogout - 登出");
                runLoginCallBackLogout(errorCode);
            }
        }
    }

    /**
     * Key under which the SSO login data's extra info holds the token read in onComplete.
     */
    String SSO_TOKEN_KEY = "w96j0 284ek 284";

    /**
     * Saves to the cache first and then reloads, so the in-memory token is the one rebuilt from
     * the cached bundle.
     */
    private void setAccessToken(String token, Date expirationDate, IdentityType type, Date tokenCreationDate) {
        AccessToken accessToken = new AccessToken(token, expirationDate, type, tokenCreationDate);
        tokenCachingOperator.save(accessToken.toCacheBundle());
        reloadToken();
    }

    /**
     * Main-looper handler created in the constructor. Every flow step and result callback is
     * posted through it.
     */
    private Handler handler;

    /**
     * If LoginUtils reports that the post failed, the pending request is dropped, so it does not
     * block later logins.
     */
    private void runWithHandler(Runnable runnable) {
        if (!LoginUtils.runWithHandler(handler, runnable)) {
            pendingARequest = null;
        }
    }

}
