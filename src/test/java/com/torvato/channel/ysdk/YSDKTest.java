/*
 * Drives the example GameActivity and the YSDK channel under Robolectric against the YSDKApi in
 * the stubs and a local deduction server. Each test gets its own server, and static listener
 * fields are reset before each test. Helpers move the main looper on, tap the login chooser, play
 * the service's login answers and collect log lines by tag. Assertions read the game's list of
 * received callbacks, toasts, dialogs, logs and the requests the server recorded. Most tests first
 * wait for init and a login through the chooser, then exercise one feature.
 */
package com.torvato.channel.ysdk;

import static android.os.Looper.getMainLooper;
import static com.tencent.tmgp.dhfsyt.ExampleRun.advance;
import static com.tencent.tmgp.dhfsyt.ExampleRun.awaitCallbacks;
import static com.tencent.tmgp.dhfsyt.ExampleRun.chooser;
import static com.tencent.tmgp.dhfsyt.ExampleRun.order;
import static com.tencent.tmgp.dhfsyt.ExampleRun.press;
import static com.tencent.tmgp.dhfsyt.ExampleRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tencent.tmgp.dhfsyt.GameActivity;
import com.tencent.tmgp.dhfsyt.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.torvato.sdk.server.DeductionServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each thing YSDK does, through the example host, then the rules and error paths it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class YSDKTest {

    /**
     * Created fresh in setUp and stopped in tearDown. Tests switch it to accepting deductions with
     * setPaying(true) and count what it got through requests.
     */
    private DeductionServer deduction;

    @Before
    public void setUp() throws IOException {
        deduction = new DeductionServer();
        // These static fields outlive a single test in the JVM. Nulling them first means the init
        // test's assertNotNull checks prove that init itself registered each one.
        YSDKApi.userListener = null;
        YSDKApi.buglyListener = null;
        YSDKApi.antiAddictListener = null;
        YSDKApi.screenCapturer = null;
        ShareApi.getInstance().shareCallBack = null;
        // Cleared so the role test can expect exactly ["bbs"] rather than entries left by an
        // earlier test.
        ImmersiveIconApi.getInstance().openedFeatures.clear();
    }

    @After
    public void tearDown() {
        deduction.stop();
    }

    /**
     * setup() runs create, start and resume, so by the time this returns the game has already
     * received onInitSuccess.
     */
    private static GameActivity start(Intent intent) {
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /**
     * Two seconds of looper time lets the chooser open, since it appears after about one second.
     * The extra second after the tap lets the login answer arrive. On return, received holds init
     * and the login, which is why the pay tests wait for a third callback.
     */
    private static GameActivity loggedIn(int button) throws InterruptedException {
        GameActivity game = start(null);
        advance(2);
        tap(button);
        advance(1);
        return game;
    }

    private static String last(GameActivity game) {
        return game.received.get(game.received.size() - 1);
    }

    /**
     * Both key-down and key-up are sent because a Dialog acts on Back only when the key-up follows
     * a tracked key-down. The idle runs whatever the dismissal posts.
     */
    private static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    /** The service answers a login with this flag, for the stored account. */
    private static void serviceLogin(int flag) throws InterruptedException {
        // Starting from the stored record keeps open_id and tokens matching the stored account, so
        // only the flag differs. With nothing stored and flag 0 the fields are empty, which the
        // channel reports as missing login params.
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        ret.flag = flag;
        ret.msg = "flag " + flag;
        // Calls the registered listener directly instead of through the stub's post, so the answer
        // arrives at once. The advance then gives the channel's reactions time to run.
        YSDKApi.userListener.OnLoginNotify(ret);
        advance(1);
    }

    private static boolean loginStored() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        // getLoginRecord sets flag 0 only when an open_id key is stored, otherwise 1001.
        return ret.flag == 0;
    }

    /**
     * Advances one second so the order's check runs and any confirm dialog shows before it is
     * looked up.
     */
    private static AlertDialog pay(GameActivity game, HashMap<String, String> order) throws InterruptedException {
        game.ysdk.userPay(game, order);
        advance(1);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void init_registersWithTheServiceAndReportsSuccess() {
        GameActivity game = start(null);

        // Only init is reported here because the chooser only opens after a delay, so no login
        // result exists yet.
        assertEquals(Arrays.asList("onInitSuccess"), game.received);
        assertNotNull(YSDKApi.userListener);
        assertNotNull(YSDKApi.buglyListener);
        assertNotNull(YSDKApi.antiAddictListener);
        assertNotNull(YSDKApi.screenCapturer);
        assertNotNull(ShareApi.getInstance().shareCallBack);
    }

    @Test
    public void login_chooserOpensAfterASecondAndQQLogsInWithTheServer() throws InterruptedException {
        GameActivity game = start(null);
        // 900 ms is just under the chooser delay, so nothing shows yet; the advance that follows
        // crosses the one-second mark.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(null, chooser());
        advance(1);
        tap(R.id.login_qq);
        advance(1);

        // Index 1, because index 0 is always onInitSuccess. The token pattern requires at least
        // one word character after "token=", so an empty token fails.
        String login = game.received.get(1);
        assertTrue(login, login.startsWith("onLoginSuccess") && login.contains("loginType=QQ") && login.contains("is_reg=true"));
        assertTrue(login, login.matches(".*token=\\w.*"));
        assertTrue(YSDKApi.antiAddictGameStarted);
    }

    @Test
    public void autoLogin_storedLoginSkipsTheChooserUnlessTheSettingIsOff() throws InterruptedException {
        GameActivity first = loggedIn(R.id.login_weixin);
        assertTrue(last(first), last(first).contains("loginType=WX"));

        // The first login was stored, and the stub's onCreate reports it with flag 0, so this
        // activity logs in without a chooser and is_reg is false.
        GameActivity again = start(null);
        advance(2);
        assertEquals(null, chooser());
        assertTrue(last(again), last(again).startsWith("onLoginSuccess") && last(again).contains("loginType=WX") && last(again).contains("is_reg=false"));

        // With the isAutoLogin extra set to "0", the stored login is ignored: the chooser shows
        // and no login callback arrives.
        GameActivity off = start(new Intent().putExtra("isAutoLogin", "0"));
        advance(2);
        assertNotNull(chooser());
        assertEquals(Arrays.asList("onInitSuccess"), off.received);
    }

    @Test
    public void chooser_backKeyCancelsTheLoginButPauseDoesNot() throws InterruptedException {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        advance(2);
        // Pausing closes the chooser without reporting a failure; received still holds only init.
        controller.pause();
        assertEquals(null, chooser());
        assertEquals(Arrays.asList("onInitSuccess"), game.received);

        controller.resume();
        game.ysdk.mUserLogin(game);
        advance(2);
        // Back, unlike pause, both closes the chooser and reports login_cancel.
        pressBack(chooser());
        assertEquals(null, chooser());
        assertEquals("onLoginFail login_cancel", last(game));
    }

    @Test
    public void login_failuresReachOnLoginFailButRealNameFlagsOnlyLogOut() throws InterruptedException {
        GameActivity game = start(null);
        advance(2);
        // Nothing is stored yet, so flag 0 carries empty fields and the channel reports the
        // empty-params message. Flag 1002 is passed on with the service's msg.
        serviceLogin(0);
        assertEquals("onLoginFail 登录参数为空", last(game));
        serviceLogin(1002);
        assertEquals("onLoginFail tencent login fail. msg -> flag 1002", last(game));

        tap(R.id.login_qq);
        advance(1);
        assertTrue(last(game).startsWith("onLoginSuccess"));
        // For the real-name flags 3101 and 3103 the stored login is cleared and a toast shown, but
        // no callback is added. Neither the service's login notice nor these flags reach the game,
        // so the count stays at four: init, two fails and one success.
        for (int flag : new int[]{3101, 3103}) {
            YSDKApi.login(ePlatform.QQ);
            advance(1);
            serviceLogin(flag);
            assertFalse(loginStored());
            assertEquals("您的账号没有进行实名认证，请实名认证后重试", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(4, game.received.size());
    }

    @Test
    public void switch_reopensTheChooserAndReportsToTheSwitchCallbacks() throws InterruptedException {
        GameActivity game = loggedIn(R.id.login_qq);
        // A switch reopens the chooser sooner than a fresh login does; 500 ms is enough here.
        game.ysdk.mUserSwitch(game);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(R.id.login_weixin);
        advance(1);
        assertTrue(last(game), last(game).startsWith("onUserSwitchSuccess") && last(game).contains("loginType=WX"));

        game.ysdk.mUserSwitch(game);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        serviceLogin(1002);
        assertEquals("onUserSwitchFail tencent login fail. msg -> flag 1002", last(game));
        // Switch results go only to the switch callbacks, so the one onLoginSuccess is still the
        // original QQ login.
        assertEquals(1, game.received.stream().filter(call -> call.startsWith("onLoginSuccess")).count());
    }

    @Test
    public void pay_enoughBalanceIsConfirmedThenDeducted() throws Exception {
        GameActivity game = loggedIn(R.id.login_qq);
        deduction.setPaying(true);
        // 100 coins of balance covers a cost of 60, so only a confirm shows with the money as a
        // float, "6.0". The server then receives amt "6.0".
        AlertDialog confirm = pay(game, order("6", "60", "100", "10", deduction.url()));
        assertEquals("充值金额：6.0\n", shadowOf(confirm).getMessage().toString());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        // Three callbacks: init, login and the pay result.
        awaitCallbacks(game, 3);

        assertTrue(last(game), last(game).startsWith("onPaySuccess"));
        assertEquals("6.0", deduction.requests.get(0).get("amt"));
    }

    @Test
    public void pay_partBalanceRechargesTheShortfallAndNoBalanceTheWholeCost() throws Exception {
        GameActivity game = loggedIn(R.id.login_qq);
        // Cost 305, balance 100 and rate 10 leave 205 coins, or 20.5 yuan, which the dialog shows
        // as 21.0. The recharge below then asks for saveValue 210, that is 21 × 10.
        AlertDialog shortfall = pay(game, order("30", "305", "100", "10", deduction.url()));
        assertTrue(shadowOf(shortfall).getMessage().toString().contains("还需要充值:21.0元"));
        press(shortfall, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("onPayFail pay_cancel", last(game));

        // Confirming starts a recharge, but the stub does not mark it paid, so the game gets
        // pay_cancel again and the server receives nothing.
        press(pay(game, order("30", "305", "100", "10", deduction.url())), AlertDialog.BUTTON_POSITIVE);
        advance(1);
        assertTrue(logs("YSDKApi").contains("recharge zoneId:1 saveValue:210"));
        assertEquals(Arrays.asList("onPayFail pay_cancel", "onPayFail pay_cancel"), game.received.subList(2, game.received.size()));
        assertTrue(deduction.requests.isEmpty());

        YSDKApi.setRechargePaid(true);
        deduction.setPaying(true);
        // With zero balance and recharges now paid, the whole cost of 60 is recharged without any
        // button press, then deducted. The fifth callback (init, login, two cancels, success) is
        // the success.
        pay(game, order("6", "60", "0", "10", deduction.url()));
        awaitCallbacks(game, 5);
        assertTrue(logs("YSDKApi").contains("recharge zoneId:1 saveValue:60"));
        assertTrue(last(game), last(game).startsWith("onPaySuccess"));
    }

    @Test
    public void pay_failsOnMissingOrderDataAndOnAnExpiredLoginThenReopensLoginAsASwitch() throws Exception {
        GameActivity game = loggedIn(R.id.login_qq);
        HashMap<String, String> order = order("6", "60", "0", "10", deduction.url());
        order.remove("order_cch_data");
        pay(game, order);
        assertEquals("onPayFail 渠道支付参数获取为空", last(game));
        // The field is present but lacks the keys the channel needs, so parsing fails instead of
        // reporting empty data.
        order.put("order_cch_data", "{\"balance\":0,\"rate\":10}");
        pay(game, order);
        assertEquals("onPayFail 渠道支付参数解析失败", last(game));

        // Clears the stored login, so the pay sees an expired session. It reopens the chooser, and
        // the next login is reported as a switch.
        YSDKApi.logout();
        pay(game, order("6", "60", "0", "10", deduction.url()));
        assertEquals("onPayFail 登陆态过期，请重新登陆", last(game));
        tap(R.id.login_qq);
        advance(1);
        assertTrue(last(game), last(game).startsWith("onUserSwitchSuccess"));
    }

    @Test
    public void pay_deductionRetriesFifteenTimesThenFailsAndAClosedPortFailsAtOnce() throws Exception {
        GameActivity game = loggedIn(R.id.login_qq);
        // The server is not accepting here, so the deduction is sent 16 times: the first try plus
        // 15 retries. awaitCallbacks advances looper time in one-second steps, so any retry delay
        // passes too.
        press(pay(game, order("6", "60", "100", "10", deduction.url())), AlertDialog.BUTTON_POSITIVE);
        awaitCallbacks(game, 3);
        assertEquals(16, deduction.requests.size());
        assertEquals("onPayFail 发货失败，请稍后再试，或联系客服。", last(game));

        int closedPort;
        // Binding port 0 and closing the socket at once yields a port with nothing listening. The
        // connection is refused, YSDKRequest reports -1, and the game gets the network error as
        // its fourth callback.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        press(pay(game, order("6", "60", "100", "10", "http://127.0.0.1:" + closedPort + "/pay")), AlertDialog.BUTTON_POSITIVE);
        awaitCallbacks(game, 4);
        assertEquals("onPayFail 网络异常，请稍后重试.", last(game));
    }

    @Test
    public void lifecycle_reachesTheServiceAndAStartedLoginGetsTheResumeCheck() throws InterruptedException {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        advance(2);
        chooser().findViewById(R.id.login_qq).performClick();
        // Runs posted tasks one at a time right after the tap, stopping when the login's
        // ProgressDialog appears, so the resume below lands while the login is still in progress.
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
            shadowOf(getMainLooper()).runOneTask();
        }
        game.ysdk.mOnResume();
        // Three seconds lets the channel's delayed check of the login callback run and log its
        // result.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(logs("PlatformCore").contains("开始检查YSDK登录回调，是否有？true"));

        controller.pause().stop().restart().start().resume();
        shadowOf(game).callOnActivityResult(7, 0, null);
        controller.pause().stop().destroy();
        // The first onResume comes from setup and the second from the manual mOnResume. The rest
        // follow the controller's steps in order, including request code 7.
        assertEquals(Arrays.asList("onResume", "onResume", "onPause", "onStop", "onRestart", "onResume", "onActivityResult 7", "onPause", "onStop", "onDestroy"), logs("YSDKApi"));
    }

    @Test
    public void wakeup_launchIntentLogsTheWokenAccountIn() throws InterruptedException {
        // Platform 2 is stored as WeChat. With nothing stored the wake-up gets flag 3302, so the
        // woken account is stored and reported as a login at index 1.
        GameActivity game = start(new Intent().putExtra(YSDKApi.WAKEUP_PLATFORM, 2).putExtra(YSDKApi.WAKEUP_OPEN_ID, "woken"));
        advance(1);

        assertTrue(game.received.get(1), game.received.get(1).startsWith("onLoginSuccess") && game.received.get(1).contains("loginType=WX"));
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        assertEquals("woken", ret.open_id);
    }

    @Test
    public void wakeup_otherAccountLogsOutAndTheNextLoginIsASwitch() throws InterruptedException {
        loggedIn(R.id.login_qq);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("isAutoLogin", "0")).setup();
        advance(2);
        // A different open_id than the stored QQ one gives flag 3303, which clears the stored
        // login.
        controller.newIntent(new Intent().putExtra(YSDKApi.WAKEUP_PLATFORM, 1).putExtra(YSDKApi.WAKEUP_OPEN_ID, "other"));
        advance(1);
        assertFalse(loginStored());

        // After that wake-up, Back does not close the chooser; it only shows the re-login toast,
        // and the next login is reported as a switch.
        pressBack(chooser());
        assertNotNull(chooser());
        assertEquals("您需要重新登录,才能继续游戏", ShadowToast.getTextOfLatestToast());
        tap(R.id.login_weixin);
        advance(1);
        assertTrue(last(controller.get()), last(controller.get()).startsWith("onUserSwitchSuccess"));
    }

    /**
     * Builds an instruction with the given type and modal. The other fields are fixed, and content
     * includes the type so each dialog text is distinct.
     */
    private static AntiAddictRet instruction(int type, int modal) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ruleFamily = "xg_work_tip";
        ret.type = type;
        ret.modal = modal;
        ret.title = "健康游戏";
        ret.content = "今日游戏时间已到 " + type;
        ret.url = "https://example.invalid/anti-addiction";
        return ret;
    }

    @Test
    public void antiAddiction_instructionIsShownAndReported() {
        start(null);
        AntiAddictRet tip = instruction(1, 0);
        // A type 1, non-modal instruction shows its content in an AlertDialog and is reported
        // once.
        YSDKApi.antiAddictListener.onTimeLimitNotify(tip);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(tip.content, shadowOf(dialog).getMessage().toString());
        assertEquals(Arrays.asList(tip), YSDKApi.antiAddictReports);
    }

    @Test
    public void antiAddiction_oneAtATimeModalLogsOutAndTypeThreeOpensTheWebPopup() throws InterruptedException {
        GameActivity game = loggedIn(R.id.login_qq);
        AntiAddictRet modal = instruction(2, 1);
        YSDKApi.antiAddictListener.onLoginLimitNotify(modal);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // While the modal dialog is up, a second instruction is neither shown nor reported; the
        // latest dialog is still the first one.
        YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(1, 0));
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList(modal), YSDKApi.antiAddictReports);

        // Confirming the modal type 2 instruction clears the stored login and reports
        // onLogoutSuccess.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(loginStored());
        assertEquals("onLogoutSuccess", last(game));

        AntiAddictRet web = instruction(3, 0);
        // Type 3 opens a popup whose WebView loads the instruction's url, and it is the second
        // report.
        YSDKApi.antiAddictListener.onTimeLimitNotify(web);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(web.url, shadowOf((WebView) popup.getContentView().findViewById(R.id.pop_window_webview)).getLastLoadedUrl());
        assertEquals(2, YSDKApi.antiAddictReports.size());
    }

    @Test
    public void roleEvents_countAsTheGameLoginAndEnterGameOpensTheBbs() throws InterruptedException {
        HashMap<String, String> role = new HashMap<String, String>();
        role.put("server_id", "1");
        role.put("server_name", "一区");
        GameActivity entered = start(null);
        // Entering the game opens the bbs feature. After that, the service's login notice produces
        // no login callback.
        entered.ysdk.mRoleEnterGame(role);
        assertEquals(Arrays.asList("bbs"), ImmersiveIconApi.getInstance().openedFeatures);
        YSDKApi.login(ePlatform.QQ);
        advance(1);
        assertEquals(Arrays.asList("onInitSuccess"), entered.received);

        YSDKApi.logout();
        GameActivity created = start(null);
        // Role creation has the same effect on a later service login, even after logout.
        created.ysdk.mRoleCreate(role);
        YSDKApi.login(ePlatform.QQ);
        advance(1);
        assertEquals(Arrays.asList("onInitSuccess"), created.received);
    }

    @Test
    public void share_captureIsTheScreenLessTheStatusBarAndResultsAreLogged() {
        GameActivity game = start(null);
        // The capture is screen-wide, and its height is the screen height less the top of the
        // visible frame, the status bar.
        Bitmap shot = YSDKApi.screenCapturer.caputureImage();
        Rect visible = new Rect();
        game.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        DisplayMetrics screen = game.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, shot.getWidth());
        assertEquals(screen.heightPixels - visible.top, shot.getHeight());

        ShareRet ret = new ShareRet();
        // Each share result only logs a line with the path QQ; the error line shows code 0 and an
        // empty message for a default ShareRet.
        ShareApi.getInstance().shareCallBack.onSuccess(ret);
        ShareApi.getInstance().shareCallBack.onCancel(ret);
        ShareApi.getInstance().shareCallBack.onError(ret);
        List<String> logs = logs("PlatformCore");
        assertTrue(logs.contains("Share--->分享成功！  分享路径：QQ"));
        assertTrue(logs.contains("Share--->分享用户取消！  分享路径：QQ"));
        assertTrue(logs.contains("Share--->分享失败  分享路径：QQ 错误码：0 错误信息："));
    }

    @Test
    public void exit_endsTheGameActivity() {
        GameActivity game = start(null);
        // Exiting finishes the host activity directly.
        game.ysdk.mExitGame(game);
        assertTrue(game.isFinishing());
    }
}
