/*
 * Base class for each test. Before each test it starts the PayBackend and builds a Robolectric
 * activity whose content is a single FrameLayout with id CONTAINER. It then grants the phone
 * permissions, sets the context, applies online settings and registers a listener that appends
 * each pay result to results. Subclasses start pays with createOrder and the shared callback. They
 * use waitFor to run the main looper until asynchronous work shows up in results, shown, the
 * backend or the order history.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import backend.PayBackend;
import cn.m4399.recharge.control.settings.SettingsApplier;
import cn.m4399.recharge.model.callbacks.PayFlowCallback;
import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.provider.ContextProvider;
import cn.m4399.recharge.provider.order.OrderManager;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the game's side: settings, context, listener, order and a container for fragments. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    /**
     * Fixed view id used both for the container layout and for every fragment replace, so shown
     * fragments land in the activity's content.
     */
    protected static final int CONTAINER = 0x7f0f0001;
    protected FragmentActivity activity;
    protected PayBackend backend;
    /** What the game's PayFinishedListener got: success, code, msg, order. */
    protected final List<Object[]> results = new ArrayList<>();
    protected final List<BaseFragment> shown = new ArrayList<>();
    /**
     * Plays the game's flow callback: it records each fragment and puts it into CONTAINER with an
     * asynchronous commit, so its view exists only after the looper runs.
     */
    protected final PayFlowCallback callback = (fragment, channelId) -> {
        shown.add(fragment);
        activity.getSupportFragmentManager().beginTransaction().replace(CONTAINER, fragment).commit();
    };

    @Before
    public void startGame() throws Exception {
        backend = PayBackend.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER);
        activity.setContentView(container);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS);
        // Set before applySettings and before any order is built, since resource lookups such as
        // FtnnRes read this context.
        ContextProvider.setContext(activity);
        applySettings(false);
        RechargeCenter.setPayFinishedListener((success, code, msg, order) ->
                results.add(new Object[] {success, code, msg, order}));
    }

    protected void applySettings(boolean console) {
        SettingsApplier.PaySettingParams params = new SettingsApplier.PaySettingParams();
        params.setGameUnion("1001");
        params.setGameName("Test Game");
        params.setConsoleGame(console);
        params.setDebugEnabled(true);
        // OrderHistoryTest relies on this lifetime of 24: an order 25 hours old is dropped and one
        // 23 hours old is kept.
        params.setPorderLifetime(24);
        new SettingsApplier().applySettings(params);
    }

    /** The game's order: an online one with token, or a console one with uid alone. */
    protected Order createOrder(String uid, String money) {
        return Order.getInstance().createFromParams(rawOrder(uid, money));
    }

    protected static HashMap<String, String> rawOrder(String uid, String money) {
        HashMap<String, String> raw = new HashMap<>();
        raw.put("uid", uid);
        raw.put("je", money);
        raw.put("subject", "100 gems");
        // Reads the settings applied last, so a test that switches to console must do so before it
        // creates its orders.
        if (!RechargeSettings.getSettings().isConsoleGame()) {
            raw.put("token", "tk-" + uid);
            raw.put("uname", "name-" + uid);
            raw.put("server", "s1");
            raw.put("mark", "mark-" + uid);
        }
        return raw;
    }

    /** The state of an order in the local history, null while it is not there. */
    protected static PayState historyState(String porder) {
        return Arrays.stream(OrderManager.getInstance().queryAllOrders()).filter(o -> o.getPayOrder().equals(porder))
                .findFirst().map(HistoryOrder::getState).orElse(null);
    }

    /** Runs the main looper until done, for at most about ten seconds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of a 20 ms sleep give about ten seconds; the condition is checked before each
        // idle, so one that already holds costs no wait, and the final assert fails the test on
        // timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
