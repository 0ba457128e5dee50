package fusion.lm.communal.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;
import com.zallazo.sdk.Play;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fusion.lm.means.proxy.FusionPayParams;

/**
 * The pay results past the billing library, which answers unavailable here: Google Play's answer
 * is handed to the SDK's purchase listener by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    @After
    public void quiet() {
        Play.stop();
    }

    /** A paid purchase is verified at the server (google_notify), reported (order_report) and paid. */
    @Test
    public void aPurchaseIsVerifiedReportedAndPaid() throws Exception {
        Device device = new Device();
        GameActivity game = ordered(device);
        String order = order();

        googlePlay(BillingClient.BillingResponseCode.OK, purchase(order, "600", "token-" + order));
        Play.until(device, () -> game.results.contains("onResult(10, pay success)") && !Play.requests("report/order_report").isEmpty());

        assertTrue(game.results.toString(), game.results.contains("onResult(10, pay success)"));
        String notify = Play.requests("pay/google_notify").get(0);
        assertTrue(notify, notify.contains("\"order_id\":\"" + order + "\"") && notify.contains("\"amount\":\"600\"")
                && notify.contains("\"purchase_token\":\"token-" + order + "\"") && notify.contains("\"product_id\":\"gem_60\""));
        String report = Play.requests("report/order_report").get(0);
        assertTrue(report, report.contains("\"order_id\":\"" + order + "\"") && report.contains("\"first_charge\":1"));
        Play.until(device, () -> appsFlyerGot("first_time_deposit"));
        assertTrue(appsFlyerGot("first_time_deposit"));
    }

    /** A second paid purchase is reported to Firebase as a purchase whose value is a number. */
    @Test
    @Config(shadows = PayFlowTest.Firebase.class, instrumentedPackages = "com.google.firebase.analytics")
    public void aSecondPurchaseGivesFirebaseItsValue() throws Exception {
        Device device = new Device();
        GameActivity game = ordered(device);
        googlePlay(BillingClient.BillingResponseCode.OK, purchase(order(), "600", "token-" + order()));
        Play.until(device, () -> Firebase.events.containsKey("first_time_deposit"));
        game.pay("gem_60", 600, "r1", "Hero");
        device.settle(1000);
        googlePlay(BillingClient.BillingResponseCode.OK, purchase(order(), "600", "token-" + order()));
        Play.until(device, () -> Firebase.events.containsKey(FirebaseAnalytics.Event.PURCHASE));

        assertEquals(6.0, Firebase.events.get(FirebaseAnalytics.Event.PURCHASE).getDouble(FirebaseAnalytics.Param.VALUE), 0);
    }

    /** Firebase Analytics keeping the last bundle of each event name. */
    @Implements(FirebaseAnalytics.class)
    public static class Firebase {
        static final Map<String, Bundle> events = new ConcurrentHashMap<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            events.put(name, params);
        }
    }

    /** A purchase the server does not match with its order is refused, and the game gets 11. */
    @Test
    public void aPurchaseThatDoesNotMatchItsOrderFails() throws Exception {
        Device device = new Device();
        GameActivity game = ordered(device);
        String order = order();
        int results = game.results.size();

        googlePlay(BillingClient.BillingResponseCode.OK, purchase(order, "1", "token-" + order));
        Play.until(device, () -> game.results.size() > results);

        String last = game.results.get(game.results.size() - 1);
        assertTrue(last, last.startsWith("onResult(11, ") && last.contains("支付失败"));
        assertTrue(Play.requests("report/order_report").isEmpty());
    }

    /** The user cancelling at Google Play gives the game 11 with the game's order id. */
    @Test
    public void aCancelledPurchaseFails() throws Exception {
        Device device = new Device();
        GameActivity game = ordered(device);
        int results = game.results.size();

        googlePlay(BillingClient.BillingResponseCode.USER_CANCELED, null);
        device.settle(300);

        assertEquals(results + 1, game.results.size());
        String last = game.results.get(results);
        assertTrue(last, last.matches("onResult\\(11, \\{\"orderId\":\"cp\\d+\",\"\":\"USER_CANCELED\"\\}\\)"));
    }

    /** A new guest in the game who has ordered gem_60 for 600; billing answered unavailable. */
    private static GameActivity ordered(Device device) {
        GameActivity game = Play.guest(device);
        game.submitRole(3, "r1", "Hero", "10");
        device.settle(300);
        game.pay("gem_60", 600, "r1", "Hero");
        Play.until(device, () -> game.results.stream().anyMatch(r -> r.startsWith("onResult(11, ")));
        return game;
    }

    /** The fusion order id of the last pay. */
    private static String order() throws Exception {
        Field params = PolymerChannelSdk.class.getDeclaredField("mParams");
        params.setAccessible(true);
        return ((FusionPayParams) params.get(Play.channel())).getFusionOrder().getOrder_id();
    }

    /** Google Play's purchase for the order, as the billing flow was given it (amount as the profile id). */
    private static Purchase purchase(String order, String amount, String token) throws Exception {
        JSONObject json = new JSONObject().put("orderId", "GPA.0000-" + order).put("packageName", "com.zallazo.sdk")
                .put("productId", "gem_60").put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", token).put("obfuscatedAccountId", order).put("obfuscatedProfileId", amount)
                .put("quantity", 1).put("acknowledged", false);
        return new Purchase(json.toString(), "");
    }

    /** Google Play answers the purchase flow. */
    private static void googlePlay(int code, Purchase purchase) throws Exception {
        Field field = PolymerChannelSdk.class.getDeclaredField("purchasesUpdatedListener");
        field.setAccessible(true);
        List<Purchase> purchases = purchase == null ? null : Collections.singletonList(purchase);
        ((PurchasesUpdatedListener) field.get(Play.channel()))
                .onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), purchases);
    }

    private static boolean appsFlyerGot(String event) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith("AppsFlyer") && l.msg.contains("sendTrackingWithEvent: " + event));
    }
}
