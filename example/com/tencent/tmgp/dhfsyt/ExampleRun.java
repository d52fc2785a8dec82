/*
 * The README's start command: runs the example host under Robolectric (the Android host here) and
 * stands in for the player. -Dlogin=qq or -Dlogin=wx taps that chooser button; -Dpay=money,
 * cost_game_coins,balance,rate then pays such an order and confirms the pay dialog where one shows.
 * The deduction goes to the stand-in server that this run starts. Prints every callback the game got.
 */
package com.tencent.tmgp.dhfsyt;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.torvato.sdk.server.DeductionServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        DeductionServer deduction = new DeductionServer();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        advance(2);
        String login = System.getProperty("login", "");
        if (login.isEmpty()) {
            System.out.println("Started and inited; the QQ / WeChat chooser is showing. Pass -Dlogin=qq or -Dlogin=wx to pick.");
        }
        else {
            tap(login.equals("wx") ? R.id.login_weixin : R.id.login_qq);
            advance(1);
        }
        String[] pay = System.getProperty("pay", "").split(",");
        if (pay.length == 4) {
            game.ysdk.userPay(game, order(pay[0], pay[1], pay[2], pay[3], deduction.url()));
            advance(1);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("pay dialog: " + shadowOf(dialog).getMessage() + " -> confirm");
                press(dialog, AlertDialog.BUTTON_POSITIVE);
            }
            awaitCallbacks(game, game.received.size() + 1);
        }
        System.out.println("The game received: " + game.received);
        deduction.stop();
    }

    /** Moves the main looper on a second at a time, giving answers from other threads time to come in. */
    public static void advance(int seconds) throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Moves the main looper on a second at a time until the game has received that many callbacks,
     * waiting for the answers of HTTP requests (at most 1000 s of looper time).
     */
    public static void awaitCallbacks(GameActivity game, int calls) throws InterruptedException {
        for (int i = 0; i < 1000 && game.received.size() < calls; i++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Presses a button of an AlertDialog. */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The QQ / WeChat chooser while it shows, else null. */
    public static Dialog chooser() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.login_qq) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Taps a button of the chooser. */
    public static void tap(int id) {
        chooser().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The game's pay params for an order as the SDK's server issues it. */
    public static HashMap<String, String> order(String money, String costGameCoins, String balance, String rate, String payUrl) throws JSONException {
        JSONObject cch = new JSONObject().put("cost_game_coins", costGameCoins).put("balance", balance).put("rate", rate)
                .put("ts", "" + System.currentTimeMillis() / 1000).put("app_subject", "元宝").put("zoneid", "1")
                .put("vpay_token", UUID.randomUUID().toString()).put("pay_url", payUrl);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("money", money);
        params.put("order_no_m", UUID.randomUUID().toString());
        params.put("order_cch_data", cch.toString());
        return params;
    }
}
