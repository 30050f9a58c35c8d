/*
 * Gives a game host one object through which it starts login, shows the floating widget, shares to
 * Facebook or LINE, records the screen, buys items and shows polls. The full init builds a single
 * instance that holds the game credentials, role info and host listeners, and wires a floating
 * controller, user session, request cache and service manager together. Game settings load
 * asynchronously from the constructor; until they arrive isEnable returns true and shareOfWidget
 * opens no dialog. The host must forward onActivityResult and onRequestPermissionsResult here,
 * because the overlay, permission, capture and media-picker steps resume there. The Context-only
 * init prepares just the API services, so methods that use the activity, controller or session
 * need the full init and must not be called after release.
 */
package com.obmevio.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.ShareDialog;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.cache.RequestCache;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.CdnResponse;
import com.obmevio.android.api.response.PollData;
import com.obmevio.android.api.response.PollResponse;
import com.obmevio.android.api.services.OnRequestListener;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.auth.GuestIdCallback;
import com.obmevio.android.auth.GuestLoginClickListener;
import com.obmevio.android.auth.provider.LoginProvider;
import com.obmevio.android.auth.provider.UserSession;
import com.obmevio.android.billing.BeforePurchaseCallback;
import com.obmevio.android.billing.OneStoreBillingHandler;
import com.obmevio.android.billing.PurchaseCallback;
import com.obmevio.android.event.AppEvent;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.LoginContinueEvent;
import com.obmevio.android.home.bind.BindAccountListener;
import com.obmevio.android.home.bind.BindResultCallback;
import com.obmevio.android.home.gift.GiftClickListener;
import com.obmevio.android.home.gift.GiftResultCallback;
import com.obmevio.android.home.model.DeviceIDsBean;
import com.obmevio.android.record.service.ScreenRecordService;
import com.obmevio.android.utility.DeviceUtils;
import com.obmevio.android.utility.FileNameUtils;
import com.obmevio.android.utility.ImageFileUtils;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.android.utility.SystemUtils;

import java.io.File;
import java.util.List;

import okhttp3.Request;

/**
 * SDK manager
 *
 */
@SuppressWarnings("unused")
public class WGSDK implements GuestIdCallback, GiftResultCallback {
    public static final String TAG = "WGSDK";
    /**
     * Singleton that every init call replaces; get() and isInit() read it.
     */
    private static WGSDK instance;
    @SuppressLint("StaticFieldLeak")
    private Activity activity;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private String gameCode = "";
    private String gameSecret = "";
    /**
     * Empty until setRoleInfo; the login-continue event sends whatever value it holds when the
     * timer ends.
     */
    private String serverCode = "";
    private String roleId;
    private String roleName;
    /**
     * Bind ids are kept from the last onBindAccount so retryBind and removeCacheBind act on that
     * same account; both stay null until a bind happens.
     */
    private String bindAccountId;
    private String bindPlatformUid;
    /**
     * Filled by clickGiftSend just before the gift listener runs, so the listener can read it back
     * through getGiftCode.
     */
    private String giftCode;
    /**
     * Null until game settings load successfully; shareOfWidget opens no dialog while it is null.
     */
    private String facebookShareUrl;
    private boolean guestEnabled = true;
    private boolean lineEnabled;
    private boolean multiRoleEnabled;
    private boolean logEnabled = false;
    private boolean bulletin;
    private boolean adjustEnabled = false;
    /**
     * True from login until the guest listener takes over or the host calls setLoginState.
     */
    private boolean loginState = false;
    /**
     * Makes startScreenRecording act as a toggle: set once the record service starts, cleared by
     * stopScreenRecording.
     */
    private boolean screenRecording;
    private SimpleTimer loginContinueTimer;
    private EventCallback loginContinueCallback;
    /**
     * Passed to the record service as an extra each time recording starts, so a change applies
     * only to the next recording.
     */
    private int videoFormat = 0;
    /**
     * Compared with the adid from Adjust only to log a mismatch; the adid sent to the server comes
     * from Adjust itself.
     */
    private String deviceId = "";
    private BindAccountListener bindAccountListener;
    private BindResultCallback bindResultCallback;
    private GiftClickListener giftClickListener;
    private GuestLoginClickListener guestLoginClickListener;
    private OnClickListener shareClickListener, homeClickListener, cafeClickListener;
    /**
     * Null until setOnRequestListener, and while null logRequest and logResponse drop their
     * messages.
     */
    private Handler logHandler;
    private LoginListener loginListener;
    /**
     * Null until settings load; isEnable treats null as every menu enabled.
     */
    private List<Integer> enabledMenus;
    private RequestCache requestCache;
    private FacebookCallback<Sharer.Result> shareCallback;
    /**
     * Set by login and read by startLoginActivity, so startLoginActivity needs a prior login call.
     */
    private LoginParams loginParams;
    private int policyVersion;
    private int bulletinVersion;
    /**
     * Shared with the user session and every share dialog; onActivityResult forwards results to it
     * so their callbacks fire.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private FloatingController activityHelper;
    private UserSession userContext;

    /**
     * Constructor
     *
     * @param activity   current activity for init SDK
     * @param gameCode   game code
     * @param gameSecret game secret key
     * @param webClientId Google web client id, for the Play Games server auth code
     * @param lineId     line channel id
     * @param mode       mode, 1 disables guest login
     * @param adjustId   adjust id
     */
    private WGSDK(Activity activity, String gameCode, String gameSecret, String webClientId,
                  String lineId, int mode, String adjustId) {
        // Both keys are checked before any state is set, so a failed call leaves no half-built
        // object.
        if (TextUtils.isEmpty(gameCode) || TextUtils.isEmpty(gameSecret)) {
            throw new IllegalArgumentException("WGSDK require args to run");
        }

        if (activity == null) {
            throw new NullPointerException("WGSDK require context to run");
        }
        Log.d(TAG, "version kr.and.1.0.0-");
        this.activity = activity;
        this.gameCode = gameCode;
        this.gameSecret = gameSecret;
        // Mode 1 turns guest login off; any other value, such as 0 from the short init, keeps it
        // on.
        guestEnabled = mode != 1;
        // LINE login counts as enabled exactly when a non-empty channel id is given.
        lineEnabled = !TextUtils.isEmpty(lineId);
        checkAdjustInstalled();

        // The cache, services and session receive the application context rather than the activity
        // itself.
        context = activity.getApplicationContext();
        requestCache = new RequestCache(context);
        ServiceManager.init(context);

        activityHelper = new FloatingController(activity, mode, adjustId);
        userContext = new UserSession(context, webClientId, lineId, callbackManager);
        // When the timer ends it sends a login-continue event stamped with today's date, using the
        // server code set at that moment.
        loginContinueTimer = new SimpleTimer(600);
        loginContinueTimer.setOnEndListener(new SimpleTimer.OnEndListener() {
            @Override
            public void onEnd() {
                final String today = StringUtils.getTodayDate();
                LoginContinueEvent event = new LoginContinueEvent(serverCode, today);
                event.execute(new EventCallback() {
                    @Override
                    public void onEventResponse(EventError error) {
                        // Only a successful event stores the date in the session; the host
                        // callback below is told of both success and failure.
                        if (error == null) {
                            userContext.setLoginContinue(today);
                        }
                        if (loginContinueCallback != null) {
                            loginContinueCallback.onEventResponse(error);
                        }
                    }
                });
            }
        });

        // Runs last because the settings callback uses userContext, which must already exist when
        // the response arrives.
        loadGameSettings();
    }

    /**
     * Constructor
     *
     * @param context current context, only used for the api services
     */
    private WGSDK(Context context) {
        // Sets up only the API services: no key checks, controller, session, cache or timer.
        this.context = context;
        ServiceManager.init(this.context);
    }

    /**
     * Init sdk lib with mode=0, empty line id and adjust id
     *
     * @see #init(Activity, String, String, String, String, int, String)
     */
    public static WGSDK init(Activity activity, String gameCode, String gameSecret, String webClientId) {
        return init(activity, gameCode, gameSecret, webClientId, "", 0, "");
    }

    /**
     * Init sdk lib
     *
     * @param activity   current activity for init SDK
     * @param gameCode   game code
     * @param gameSecret game secret key
     * @param webClientId Google web client id, for the Play Games server auth code
     * @param lineId     line channel id
     * @param mode       mode, 1 disables guest login
     * @param adjustId   adjust id
     * @return this object
     */
    public static WGSDK init(Activity activity, String gameCode, String gameSecret, String webClientId,
                             String lineId, int mode, String adjustId) {
        // A second init releases the previous instance's floating controller (an API-only
        // instance has none) before it is replaced. Other state of the old instance is not
        // carried over.
        if (instance != null && instance.activityHelper != null) {
            instance.activityHelper.release();
        }
        instance = new WGSDK(activity, gameCode, gameSecret, webClientId, lineId, mode, adjustId);
        return instance;
    }

    /**
     * Looks the Adjust class up by reflection, so the SDK also runs when that library is absent;
     * the flag gates reportDeviceIds.
     */
    private void checkAdjustInstalled() {
        try {
            Class.forName("com.adjust.sdk.Adjust");
            adjustEnabled = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            adjustEnabled = false;
        }
    }

    /**
     * Unlike the full init, this replaces the instance without releasing the previous floating
     * controller.
     */
    public static WGSDK init(Context context) {
        instance = new WGSDK(context);
        return instance;
    }

    /**
     * Get sdk object
     *
     * @return sdk object
     */
    public static WGSDK get() {
        // Throws rather than returning null, so callers fail at the point of use; isInit is the
        // non-throwing check.
        if (instance == null) {
            throw new NullPointerException("WGSDK need init");
        }
        return instance;
    }

    public static boolean isInit() {
        if (instance == null) {
            Log.e(TAG, "WGSDK need init, please init ");
            return false;
        }
        return true;
    }

    /**
     * The three setters replace collaborators built by the constructor and return this for
     * chaining.
     */
    public WGSDK setRequestCache(RequestCache requestCache) {
        this.requestCache = requestCache;
        return this;
    }

    public WGSDK setWgActivity(FloatingController activityHelper) {
        this.activityHelper = activityHelper;
        return this;
    }

    public WGSDK setUserContext(UserSession userContext) {
        this.userContext = userContext;
        return this;
    }

    /**
     * Set multi role for "to server code" check
     */
    public void useMultiRole() {
        Log.d(TAG, "use multi role");
        this.multiRoleEnabled = true;
    }

    /**
     * Set adjust device id
     *
     * @param deviceId adjust id
     */
    public void setDeviceID(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public UserSession getUserContext() {
        return userContext;
    }

    /**
     * Start login activity
     *
     * @param background background
     * @param loginRequest login request code
     */
    public void login(String background, int loginRequest) {
        // Same as the full form with empty account and password and no listener.
        login(background, loginRequest, "", "");
    }

    /**
     * Start login activity with account & password
     *
     * @param background background
     * @param loginRequest login request code
     * @param account account
     * @param password password
     */
    public void login(String background, int loginRequest, String account, String password) {
        login(background, loginRequest, null, account, password);
    }

    /**
     * Start login activity with account & password
     *
     * @param background background
     * @param loginRequest login request code
     * @param callback Callback from the caller
     * @param account account
     * @param password password
     */
    public void login(String background, int loginRequest, LoginListener callback, String account, String password) {
        // Flag, params and listener are all set before the activity starts, because
        // startLoginActivity reads loginParams.
        loginState = true;
        loginParams = new LoginParams(background, loginRequest, account, password);
        loginListener = callback;
        startLoginActivity();
    }

    protected void startLoginActivity() {
        // Started from the host activity with the caller's request code, so the login result
        // arrives in the host's own onActivityResult.
        Intent intent = new Intent(activity, WGLoginActivity.class);
        intent.putExtra("background", loginParams.getBackground());
        intent.putExtra("account", loginParams.getAccount());
        intent.putExtra("password", loginParams.getPassword());
        activity.startActivityForResult(intent, loginParams.getRequestCode());
    }

    /**
     * Clear all account session
     */
    public void logout() {
        // Only the role name is cleared here; server code and role id keep their values until the
        // next setRoleInfo.
        roleName = null;
        userContext.logout();
    }

    /**
     * Execute the given app event
     *
     * @param appEvent  app event
     * @param callback callback to get response
     * @see AppEvent
     */
    public void logEvent(AppEvent appEvent, EventCallback callback) {
        // The event runs itself and reports through the given callback; this method adds nothing
        // in between.
        appEvent.execute(callback);
    }

    /**
     * Same to {@link #addWidget(int, String, String)}
     *
     * @param position where the ball is placed (left_top, left_center, right_center ...)
     */
    public void addWidget(String position) {
        // Default widget: size 12, with the trash at the bottom.
        addWidget(12, position, "bottom");
    }

    /**
     * Add floating window
     *
     * @param size          size
     * @param position      where the ball is placed
     * @param trashPosition where the trash is shown: top, center, bottom or none
     */
    public void addWidget(int size, String position, String trashPosition) {
        // The ball is placed and shown; removeWidget hides it again.
        activityHelper.setFloatSize(size);
        // Size, position and trash position are all applied before showFloatButton runs.
        activityHelper.setFloatPosition(position);
        activityHelper.setTrashPosition(trashPosition);
        activityHelper.showFloatButton();
    }

    /**
     * Remove floating window from view
     */
    public void removeWidget() {
        activityHelper.hideFloatButton();
    }

    /**
     * Without this listener onBindAccount and retryBind do nothing.
     */
    public void setBindAccountListener(BindAccountListener bindAccountListener) {
        this.bindAccountListener = bindAccountListener;
    }

    /**
     * Does nothing when no listener is set. Otherwise the ids and callback are kept so
     * retryBind can repeat the call.
     */
    public void onBindAccount(String oldAccountId, String platformUid, String accessToken, BindResultCallback bindResultCallback) {
        if (bindAccountListener != null) {
            bindAccountId = oldAccountId;
            bindPlatformUid = platformUid;
            this.bindResultCallback = bindResultCallback;
            bindAccountListener.onBindAccount(oldAccountId, platformUid, accessToken, bindResultCallback);
        }
    }

    /**
     * Repeats the last bind with the current access token.
     */
    public void retryBind() {
        // Reuses the ids and callback stored by the last onBindAccount, with a fresh token from
        // the session; before any bind the ids are null.
        if (bindAccountListener != null) {
            bindAccountListener.onBindAccount(bindAccountId, bindPlatformUid, userContext.getAccessToken(), bindResultCallback);
        }
    }

    /**
     * Remove the local binding cache.
     */
    public void removeCacheBind() {
        // Drops the stored callback and removes the binding for the platform uid of the last bind.
        bindResultCallback = null;
        userContext.removeBinding(bindPlatformUid);
    }

    public void setShareClickListener(OnClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    public void setGiftClickListener(GiftClickListener giftClickListener) {
        this.giftClickListener = giftClickListener;
    }

    /**
     * Does nothing without a listener; the listener receives this object, reads the code via
     * getGiftCode and reports back through setResult, which hides the view again.
     */
    public void clickGiftSend(String code) {
        if (giftClickListener != null) {
            giftCode = code;
            activityHelper.onShow();
            giftClickListener.onSendClick(this);
        }
    }

    /**
     * The four getters are the values listeners read back from this object; role fields stay null
     * and server code empty until setRoleInfo.
     */
    @Override
    public String getServerCode() {
        return serverCode;
    }

    @Override
    public String getRoleId() {
        return roleId;
    }

    @Override
    public String getRoleName() {
        return roleName;
    }

    @Override
    public String getGiftCode() {
        return giftCode;
    }

    /**
     * Overwrites all three role values together.
     */
    public void setRoleInfo(String serverCode, String roleId, String roleName) {
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public void setGuestLoginClickListener(GuestLoginClickListener guestLoginClickListener) {
        this.guestLoginClickListener = guestLoginClickListener;
    }

    public boolean hasGuestLoginClickListener() {
        return guestLoginClickListener != null;
    }

    public void clickGuestLogin() {
        if (guestLoginClickListener != null) {
            // The host logs the guest in: the login screen closes without a result to wait for.
            loginState = false;
            // The listener receives this object as its guest-id callback and completes the login
            // by calling setGuestId.
            guestLoginClickListener.onClick(this);
        }
    }

    @Override
    public void setGuestId(String guestId) {
        userContext.login(LoginProvider.Guest, guestId, "");
    }

    public void setHomeClickListener(OnClickListener homeClickListener) {
        this.homeClickListener = homeClickListener;
    }

    public void clickHome() {
        if (homeClickListener != null) {
            // The SDK fragments are cleared first, so the home action runs with the floating
            // button back in view.
            clearFragmentsQuickly();
            homeClickListener.onClick();
        }
    }

    public void setCafeClickListener(OnClickListener cafeClickListener) {
        this.cafeClickListener = cafeClickListener;
    }

    /**
     * Does nothing without a listener.
     */
    public void clickCafe() {
        if (cafeClickListener != null) {
            cafeClickListener.onClick();
        }
    }

    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handlers are tried in order, and the first one that accepts the result stops the chain:
        // controller, then Facebook, then the overlay settings return, then successful results.
        if (activityHelper.handleActivityResult(requestCode, resultCode, data)) {
            // activityHelper handle result
        } else if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            // callbackManager handle result
        } else if (requestCode == 1005 && canDrawOverlays()) {
            // Returning from the overlay settings screen restarts the recording flow if the
            // permission is now granted, whatever the result code.
            startScreenRecording();
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1006) {
                // The capture consent data is forwarded whole to the record service together with
                // the video format.
                Intent intent = new Intent(activity, ScreenRecordService.class);
                data.putExtra("EXTRA_VIDEO_FORMAT", videoFormat);
                intent.putExtras(data);
                activity.startService(intent);
                // The SDK view is closed and the floating button shown once recording starts.
                clearFragmentsQuickly();
                screenRecording = true;
                Log.d(TAG, "Start Screen Recording");
            } else if (requestCode == 1008) {
                ClipData clipData = data.getClipData();
                // A multi-select arrives as ClipData, a single pick as getData; for example three
                // chosen images give an array of three URIs.
                if (clipData != null && clipData.getItemCount() > 0) {
                    Uri[] result = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < result.length; i++) {
                        result[i] = clipData.getItemAt(i).getUri();
                    }
                    // Uses the callback saved by share or shareMedia when they opened the picker.
                    shareUris(result, shareCallback);
                } else {
                    shareUris(new Uri[]{data.getData()}, shareCallback);
                }
            }
        }
    }

    /**
     * Pops the whole fragment back stack at once, including the root entry, then hides the SDK
     * main view and shows the floating button again.
     */
    public void clearFragmentsQuickly() {
        activity.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        activityHelper.hideMainView();
        activityHelper.showFloatButton();
    }

    private boolean canDrawOverlays() {
        // Below Android M no overlay permission exists, so this always returns true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    /**
     * Restart screen recording once the requested permissions are granted
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // 1004 is the code startScreenRecording passes to checkPermissions; if any permission is
        // denied, nothing further happens.
        if (requestCode == 1004) {
            if (SystemUtils.isAllGranted(grantResults)) {
                startScreenRecording();
            }
        }
    }

    /**
     * A second call stops an active recording; otherwise the flow asks in turn for the overlay
     * permission, runtime permissions and capture consent, each step coming back here through
     * onActivityResult or onRequestPermissionsResult.
     */
    public void startScreenRecording() {
        if (screenRecording) {
            stopScreenRecording();
            return;
        }
        // All three requests are started from the controller's proxy fragment.
        Fragment fragment = activityHelper.findProxyFragment();
        if (!canDrawOverlays()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            fragment.startActivityForResult(intent, 1005);
            return;
        }
        if (!SystemUtils.checkPermissions(activity, fragment,
                1004)) {
            // continues in onRequestPermissionsResult
            return;
        }
        // Screen capture needs Lollipop or later; older devices only get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection all
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)
                    activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            //noinspection all
            fragment.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
                    1006);
        } else {
            Toast.makeText(activity, "SDK version doesn't support!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the service and clears the flag so the next start call begins a new recording.
     */
    private void stopScreenRecording() {
        //noinspection ConstantConditions
        activity.stopService(new Intent(activity, ScreenRecordService.class));
        screenRecording = false;
    }

    public void setVideoFormat(int videoFormat) {
        this.videoFormat = videoFormat;
    }

    /**
     * Start login continue timer for event track
     */
    public void startLoginContinueTimer() {
        // The timer starts only when the session reports that the login-continue event is due.
        if (userContext.needsContinueLogin()) {
            loginContinueTimer.start();
        }
    }

    /**
     * Stop login continue timer for event track
     */
    public void stopLoginContinueTimer() {
        loginContinueTimer.stop();
    }

    /**
     * Update finish seconds to login continue timer
     */
    public void setLoginContinue(long seconds) {
        // Changes when the running timer ends; the end action then sends the login-continue event.
        loginContinueTimer.setFinishSeconds(seconds);
    }

    /**
     * Set {@link SimpleTimer.OnTickListener} for login continue timer
     */
    public void setOnTickListener(SimpleTimer.OnTickListener onTickListener) {
        loginContinueTimer.setOnTickListener(onTickListener);
    }

    public void setLoginContinueCallback(EventCallback loginContinueCallback) {
        this.loginContinueCallback = loginContinueCallback;
    }

    /**
     * Set {@link OnRequestListener} for the debug log
     */
    public void setOnRequestListener(OnRequestListener onRequestListener) {
        // Each call builds a new handler and replaces the old one; Handler's default constructor
        // binds to the calling thread's Looper, so listener calls run on that thread.
        logHandler = new MessageHandler(onRequestListener);
    }

    public void logRequest(String message) {
        if (logHandler != null) {
            // Message code 0 reaches onRequest in MessageHandler, code 1 reaches onResponse.
            logHandler.sendMessage(logHandler.obtainMessage(0, message));
        }
    }

    /**
     * Forward a response log to the request listener
     */
    public void logResponse(String message) {
        if (logHandler != null) {
            logHandler.sendMessage(logHandler.obtainMessage(1, message));
        }
    }

    public String getFacebookShareUrl() {
        return facebookShareUrl;
    }

    /**
     * The share listener is notified first. The link dialog then opens with the URL from settings,
     * even when a listener is set; without that URL (settings pending or failed) it does not open.
     */
    public void shareOfWidget() {
        if (shareClickListener != null) {
            shareClickListener.onClick();
        }
        if (facebookShareUrl == null) {
            return;
        }
        new ShareDialog(activityHelper.findProxyFragment()).show(
                new ShareLinkContent.Builder().setContentUrl(Uri.parse(facebookShareUrl)).build());
    }

    /**
     * Null content opens the media picker and keeps the callback for when the pick returns;
     * otherwise the callback is registered with the shared callback manager before the dialog
     * shows.
     */
    public void share(ShareContent shareContent, FacebookCallback<Sharer.Result> callback) {
        if (shareContent == null) {
            shareCallback = callback;
            openMediaPicker();
        } else {
            ShareDialog shareDialog = new ShareDialog(activityHelper.findProxyFragment());
            shareDialog.registerCallback(callbackManager, callback);
            shareDialog.show(shareContent);
        }
    }

    private void openMediaPicker() {
        // The image type is widened by the MIME list to images and videos; only local items are
        // offered and several may be chosen.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        activityHelper.findProxyFragment()
                .startActivityForResult(Intent.createChooser(intent, null), 1008);
    }

    public void shareLink(Uri url, FacebookCallback<Sharer.Result> callback) {
        // A link share takes the same dialog path as any other content.
        share(new ShareLinkContent.Builder().setContentUrl(url).build(), callback);
    }

    /**
     * Null or empty paths open the picker instead; otherwise every path becomes one medium of a
     * single share.
     */
    public void shareMedia(String[] paths, FacebookCallback<Sharer.Result> callback) {
        if (paths != null && paths.length > 0) {
            ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
            for (String path : paths) {
                Uri uri;
                File file = new File(path);
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = Uri.parse(path);
                }
                // A string with no scheme is read as Base64 image bytes and shared as a bitmap
                // photo.
                if (uri.getScheme() == null) {
                    byte[] bytes = Base64.decode(path, Base64.NO_WRAP);
                    Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    builder.addMedium(new SharePhoto.Builder().setBitmap(image).build());
                } else {
                    addMediaUri(builder, uri);
                }
            }
            share(builder.build(), callback);
        } else {
            shareCallback = callback;
            openMediaPicker();
        }
    }

    /**
     * Every picked URI is typed by addMediaUri before the whole set is shared with the saved
     * callback.
     */
    private void shareUris(Uri[] result, FacebookCallback<Sharer.Result> callback) {
        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
        for (Uri uri : result) {
            addMediaUri(builder, uri);
        }
        share(builder.build(), callback);
    }

    /**
     * File URIs are typed from their extension, others through the content resolver; for example
     * "clip.mp4" gives video/mp4 and becomes a ShareVideo.
     */
    private void addMediaUri(ShareMediaContent.Builder builder, Uri uri) {
        String mimeType;
        if ("file".equals(uri.getScheme())) {
            String extension = FileNameUtils.getExtension(uri.getLastPathSegment());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            mimeType = activity.getContentResolver().getType(uri);
        }
        // A URI whose type is unknown or is neither video nor image is logged and left out, so the
        // shared content may have fewer items than were picked.
        if (mimeType == null) {
            Log.e(TAG, "choose media type failed");
        } else if (mimeType.contains("video")) {
            builder.addMedium(new ShareVideo.Builder().setLocalUrl(uri).build());
        } else if (mimeType.contains("image")) {
            builder.addMedium(new SharePhoto.Builder().setImageUrl(uri).build());
        } else {
            Log.e(TAG, "choose media type failed: " + mimeType);
        }
    }

    /**
     * The message is URL-encoded into the URI. Any failure to start LINE shows the not-found
     * text.
     */
    public void lineShareMessage(String message) {
        try {
            //noinspection ConstantConditions
            activityHelper.findProxyFragment().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/?" + Uri.encode(message))));
        } catch (Exception e) {
            activityHelper.showMessage(getString(R.string.wgstring_not_found_line));
        }
    }

    public void lineSharePhoto(String url) {
        // The image goes to a fixed LINE chat-selection activity; if starting it fails for any
        // reason, the not-found message is shown.
        try {
            ComponentName name = new ComponentName("jp.naver.line.android",
                    "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            File file = new File(url);
            Uri uri;
            if (file.exists()) {
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(url);
            }
            // A schemeless string is decoded from Base64 and saved through ImageFileUtils, and
            // that file's URI is sent instead.
            uri = uri.getScheme() != null ? uri : ImageFileUtils.saveImage(context,
                    Base64.decode(url, Base64.NO_WRAP));

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setComponent(name);
            //noinspection ConstantConditions
            activityHelper.findProxyFragment().startActivity(intent);
        } catch (Exception e) {
            activityHelper.showMessage(getString(R.string.wgstring_not_found_line));
        }
    }

    public boolean isEnableAdjust() {
        return adjustEnabled;
    }

    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setBeforePurchaseCallback(BeforePurchaseCallback beforePurchaseCallback) {
        activityHelper.setBeforePurchaseCallback(beforePurchaseCallback);
    }

    public void setPurchaseCallback(PurchaseCallback purchaseCallback) {
        activityHelper.setPurchaseCallback(purchaseCallback);
    }

    public void initialPurchaseFlow(String productType, String productId, String pid, String name) {
        // The four-argument form passes "inapp" in the price position of the five-argument form.
        initialPurchaseFlow(productType, productId, pid, name, "inapp");
    }

    public void initialPurchaseFlow(String productType, String productId, String pid, String name,
                                    String price) {
        activityHelper.purchaseItem(productType, productId, pid, name, price);
    }

    public void initialPurchaseFlow(String productType, String productId, String pid, String name,
                                    String price, String itemId) {
        // Same as above but hands the extra item id to the controller's extended purchase call.
        activityHelper.purchaseItemWithExtra(productType, productId, pid, name, price, itemId);
    }

    public void storeCache(Request request) {
        requestCache.storeRequest(request);
    }

    public void deleteCache(Object tag) {
        requestCache.removeEntry(tag);
    }

    /**
     * Asks the cache to schedule its stored requests to run again.
     */
    public void loadCache() {
        requestCache.scheduleRun();
    }

    public void clearCache() {
        requestCache.clearAll();
    }

    /**
     * With multi-role off or no role id the server id comes back unchanged, for example "s1" gives
     * "s1"; otherwise the session map is checked and only a miss calls the server.
     */
    public void toServerCode(final String serverId, final String roleId, final ApiCallback<String> callback) {
        if (!multiRoleEnabled || TextUtils.isEmpty(roleId)) {
            callback.onSuccess(serverId);
            return;
        }
        // The key pairs server id and role id, so one role id on two servers maps to two entries.
        final androidx.core.util.Pair<String, String> key = new androidx.core.util.Pair<>(serverId, roleId);
        if (userContext.getRoleIdMap().containsKey(key)) {
            Log.d(TAG, "toServerCode containsKey");
            callback.onSuccess(userContext.getRoleIdMap().get(key));
            return;
        }
        ApiCallback<ApiResponse> apiCallback = new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                final String serverCode = response.getData().getServerCode();
                // The answer is stored in the session before the callback, so the next call with
                // the same pair is answered from the map.
                userContext.putRoleId(key, serverCode);
                Log.d(TAG, "toServerCode getKey");
                callback.onSuccess(serverCode);
            }

            @Override
            public void onFailed(EventError error) {
                callback.onFailed(error);
            }
        };

        // Guests and members ask different endpoints for the same mapping.
        if (userContext.isGuest()) {
            ServiceManager.getInstance().getMemberApi().getGuestServerCode("", serverId, roleId).enqueue(apiCallback);
        } else {
            ServiceManager.getInstance().getMemberApi().getMemberServerCode("", serverId, roleId).enqueue(apiCallback);
        }
    }

    public boolean isEnableLog() {
        return logEnabled;
    }

    public static void useDebugMode(boolean enable) {
        // Settings loading later sets this again from the settings env value.
        ServiceManager.setDebugMode(enable);
    }

    private void loadGameSettings() {
        ApiCallback<CdnResponse> callback = new ApiCallback<CdnResponse>() {
            @Override
            public void onSuccess(CdnResponse response) {
                enabledMenus = response.getMenu();
                // Debug mode is chosen only when env equals the hash built by isDevEnvironment; a
                // null or different env means release.
                if (response.getEnv() == null || !isDevEnvironment(response.getEnv())) {
                    Log.e(TAG, "with release");
                    ServiceManager.setDebugMode(false);
                } else {
                    ServiceManager.setDebugMode(true);
                    Log.e(TAG, "with debug");
                    logEnabled = true;
                }
                // The session drops its role-id map if the settings give a newer update time.
                userContext.clearRoleIdsIfStale(response.getCache().getRoleIdMapUpdateTime());
                // A purchase time in the settings later than the session's last purchase clears
                // the pending request cache.
                if (response.getCache().getPurchase() > userContext.getLastPurchaseTime()) {
                    clearCache();
                }
                // The log flag ends up as the response's own value.
                logEnabled = response.isLog();
                policyVersion = response.getPolicyVersion();
                bulletin = response.isBulletin();
                bulletinVersion = response.getBulletinVersion();
                facebookShareUrl = response.getFacebookShareUrl();
            }

            @Override
            public void onFailed(EventError error) {
                // On failure every setting keeps its default: all menus enabled, no share URL,
                // versions 0.
                Log.e(TAG, "Settings of gameCode not found.");
            }
        };
        ServiceManager.getInstance().getSdkApi()
                .getCdnVersion(gameCode, "kr.and.1.0.0")
                .enqueue(callback);
    }

    private boolean isDevEnvironment(String value) {
        // Both sides hash the same inputs, so only a server that knows the game secret can switch
        // a build into debug mode.
        return StringUtils.md5("kr.and.1.0.0." + gameSecret + ".dev")
                .equals(value);
    }

    public boolean isEnable(int index) {
        // Menus missing from the list count as enabled; with [1, 0], index 0 gives true, index 1
        // false and index 5 true.
        return enabledMenus == null || enabledMenus.size() <= index
                || enabledMenus.get(index) == 1;
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public boolean isBulletin() {
        return bulletin;
    }

    public int getBulletinVersion() {
        return bulletinVersion;
    }

    public OneStoreBillingHandler getOneStoreIapManager() {
        // The cast throws ClassCastException if the controller's billing object is of another
        // type.
        return (OneStoreBillingHandler) activityHelper.getBilling();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public boolean hasPurchaseCache() {
        return requestCache.hasPending();
    }

    public void setHalfEnable(boolean enable) {
        activityHelper.setAutoHide(enable);
    }

    public boolean isEnableGuest() {
        return guestEnabled;
    }

    public boolean isEnableLine() {
        return lineEnabled;
    }

    public void showQuestionnaire(final String triggerCode) {
        // Polled ids are ensured first so showPollIfNeeded can skip polls the user already
        // answered.
        ensurePollsLoaded(new Runnable() {
            @Override
            public void run() {
                ServiceManager.getInstance().getPollApi().getPolls(gameCode)
                        .enqueue(new ApiCallback<PollResponse>() {
                            @Override
                            public void onSuccess(PollResponse response) {
                                showPollIfNeeded(response, triggerCode);
                            }

                            @Override
                            public void onFailed(EventError error) {
                                Log.d(TAG, error.getMessage());
                            }
                        });
            }
        });
    }

    private void ensurePollsLoaded(final Runnable action) {
        // Ids are fetched once and kept in the session; if that fetch fails, the action never runs
        // and no poll shows.
        if (userContext.getPolledIds() != null) {
            action.run();
        } else {
            ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(ApiResponse response) {
                    userContext.setPolledIds(response.getData().getPolledIds());
                    action.run();
                }

                @Override
                public void onFailed(EventError error) {
                    Log.d(TAG, error.getMessage());
                }
            };
            ServiceManager.getInstance().getMemberApi().getPolledIds("", "").enqueue(callback);
        }
    }

    private void showPollIfNeeded(PollResponse response, String triggerCode) {
        if (response.getData() == null) {
            Log.w(TAG, "polls is empty.");
            return;
        }
        // Only the first poll whose trigger code matches decides; if it is done or closed, no
        // other poll is tried.
        for (PollData poll : response.getData().values()) {
            if (poll.getTriggerCode().equals(triggerCode)) {
                if (userContext.getPolledIds().contains(poll.getId())) {
                    Log.w(TAG, "poll is done.");
                    return;
                }

                long second = System.currentTimeMillis() / 1000;
                // Bounds are inclusive epoch seconds; with start 1000 and end 2000, a current time
                // of 2000 still shows the poll and 2001 does not.
                if (second < poll.getStartDate() || second > poll.getEndDate()) {
                    Log.w(TAG, "poll is closed.");
                    return;
                }

                activityHelper.showPoll(poll);
                return;
            }
        }
        Log.w(TAG, "poll is undefine.");
    }

    @Override
    public void setResult(String msg) {
        // Closes the view opened by clickGiftSend and shows the gift result text.
        activityHelper.onHide();
        activityHelper.showMessage(msg);
    }

    public void release() {
        // Clears the activity, listeners, timer and handler, but keeps context, session and cache,
        // and the static instance still points here.
        if (activityHelper != null) {
            activityHelper.release();
        }
        activity = null;
        callbackManager = null;
        bindAccountListener = null;
        bindResultCallback = null;
        giftClickListener = null;
        guestLoginClickListener = null;
        shareClickListener = null;
        homeClickListener = null;
        cafeClickListener = null;
        loginContinueCallback = null;
        loginContinueTimer = null;
        shareCallback = null;
        logHandler = null;
    }

    void reportDeviceIds(final LoginProvider provider) {
        // Runs only when the Adjust library is present and the session says the daily report is
        // due.
        if (!adjustEnabled || !userContext.needsDailyReset()) {
            return;
        }
        Adjust.getGoogleAdId(activity, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                DeviceIDsBean bean = new DeviceIDsBean();
                bean.setGps_adid(googleAdId);
                bean.setFire_adid(Adjust.getAmazonAdId(activity));
                String adid = Adjust.getAdid();
                // Without an Adjust adid nothing is sent, so the daily report stays due.
                if (adid == null) {
                    Log.e(TAG, "adid == null");
                    return;
                }
                if (!adid.equals(deviceId)) {
                    Log.e(TAG, "?? adid " + Adjust.getAdid() + " U: " + deviceId);
                }
                bean.setAdid(Adjust.getAdid());
                bean.setMac(DeviceUtils.getMacAddress(activity));
                // The MAC address is sent as read plus its MD5 and SHA-1 hashes.
                bean.setMac_md5(StringUtils.md5(bean.getMac()));
                bean.setMac_sha1(StringUtils.sha1(bean.getMac()));
                sendDeviceIds(provider, bean.toString());
            }
        });
    }

    /**
     * Guest logins report through the guest endpoint, all other providers through the member
     * endpoint.
     */
    private void sendDeviceIds(LoginProvider provider, String body) {
        ApiCallback<BaseResponse> callback = new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Success means the status equals the ordinal of RESPONSE.OK; only then is the
                // daily report marked done.
                if (response.getStatus() == BaseResponse.RESPONSE.OK.ordinal()) {
                    Log.e(TAG, "checkInDeviceIds Success");
                    userContext.markDailyDone();
                }
            }

            @Override
            public void onFailed(EventError error) {
                Log.e(TAG, "checkInDeviceIds Failed " + error.getMessage());
            }
        };
        if (provider == LoginProvider.Guest) {
            ServiceManager.getInstance().getGuestApi().checkInGuestDeviceId("", "", body).enqueue(callback);
        } else {
            ServiceManager.getInstance().getMemberApi().checkInMemberDeviceId("", "", body).enqueue(callback);
        }
    }

    /**
     * Shared by the share, home and cafe listeners; none of them gets arguments.
     */
    public interface OnClickListener {
        void onClick();
    }

    /**
     * Static, so it holds no reference to the SDK object, only to the listener it was built with.
     */
    private static class MessageHandler extends Handler {
        private OnRequestListener listener;

        MessageHandler(OnRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes match the sender methods: 0 from logRequest, 1 from logResponse; any other
            // code is ignored.
            switch (msg.what) {
                case 0:
                    listener.onRequest((String) msg.obj);
                    break;
                case 1:
                    listener.onResponse((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
