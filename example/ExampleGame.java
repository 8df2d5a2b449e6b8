/*
 * Example: a game paying through the SDK with a card, run under Robolectric against the pay
 * backend stand-in. Run it with:
 *   mvn -q test -Dtest=ExampleGame -Dchannel=72 -Dserial=1234567890123456 -Dpasswd=6543210987654321
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import backend.PayBackend;
import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.control.form.CardFormReader;
import cn.m4399.recharge.control.pay.dispatch.PayChannelFactory;
import cn.m4399.recharge.control.settings.SettingsApplier;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.ContextProvider;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * RobolectricTestRunner runs this test on the JVM with simulated Android classes, so the activity,
 * fragments, WebView and toasts below need no device.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Set only by the pay listener registered below; the polling loop stops as soon as it turns
     * true.
     */
    private boolean finished;

    @Test
    public void play() throws Exception {
        PayBackend.start();
        // setup() takes the activity through create, start and resume, so the fragment
        // transactions committed later can run.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // Id 1 must match the container id the PayFlowCallback passes to replace() below, or the
        // pay flow's fragments have nowhere to go.
        container.setId(1);
        activity.setContentView(container);

        // The game's side: context, settings, listener and order.
        ContextProvider.setContext(activity);
        SettingsApplier.PaySettingParams settings = new SettingsApplier.PaySettingParams();
        settings.setGameUnion("1001");
        settings.setGameName("Example Game");
        settings.setPorderLifetime(24);
        new SettingsApplier().applySettings(settings);
        // Marks the payment as finished, which ends the polling loop once the SDK reports a
        // result, successful or not.
        RechargeCenter.setPayFinishedListener((success, code, msg, order) -> {
            System.out.println("PayFinishedListener: success=" + success + ", code=" + code + ", msg=" + msg
                    + ", order=" + order);
            finished = true;
        });
        // The values are all strings, numbers included, since createFromParams takes a String map.
        HashMap<String, String> raw = new HashMap<>();
        raw.put("token", "example-token");
        raw.put("uname", "player");
        raw.put("uid", "10001");
        raw.put("server", "1");
        raw.put("mark", "example");
        raw.put("je", "10");
        raw.put("subject", "100 gems");
        Order order = Order.getInstance().createFromParams(raw);

        // The user fills the SDK's card form.
        View form = activity.getLayoutInflater().inflate(FtnnRes.RLayout("m4399_rec_form_card"), null);
        ((EditText) form.findViewById(FtnnRes.RId("serial"))).setText(System.getProperty("serial", ""));
        ((EditText) form.findViewById(FtnnRes.RId("passwd"))).setText(System.getProperty("passwd", ""));
        // The typed serial and password come from system properties; readForm returns the card
        // order that startPay receives.
        Order cardOrder = new CardFormReader().readForm(order, form);

        // The channel defaults to 72, one of the card channels in PayCONST.CARD_SET; a non-numeric
        // property makes parseInt throw NumberFormatException.
        int channel = Integer.parseInt(System.getProperty("channel", "72"));
        // Every fragment of the pay flow replaces whatever is in container 1; the channel id
        // passed with it is not used here.
        PayChannelFactory.create(activity, channel).startPay(cardOrder, (fragment, channelId) ->
                activity.getSupportFragmentManager().beginTransaction().replace(1, fragment).commit());
        // PayStrategy's checks report a refusal with a tip, for example when the money is not
        // positive, so a toast at this point means the payment never started.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Tip: " + ShadowToast.getTextOfLatestToast());
            return;
        }

        // The user on the pay page: it goes to its result url.
        for (int i = 0; i < 500 && !finished; i++) {
            // Runs the main looper's pending tasks, such as fragment commits and handler posts, so
            // the web dialog can appear and its callbacks can run.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
            if (dialog != null && dialog.getView() != null && dialog.isVisible()) {
                // The WebView that FtnnPayWebDialog creates is the first child of the dialog's
                // view group.
                WebView page = (WebView) ((ViewGroup) dialog.getView()).getChildAt(0);
                // This takes the text between "order=" and the next "&": a last url ending
                // "?order=123&x=1" gives "123".
                String orderId = StringUtils.extractSubstring(shadowOf(page).getLastLoadedUrl(), "order=", "&");
                // Calling the dialog's own client simulates the page navigating to its result url,
                // so the dialog closes and reports that url as if the user had paid.
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                        PayBackend.displayUrl(orderId) + "&msg=card-99");
            }
            // The pause lets work on other threads make progress; 500 rounds of 20 ms cap the wait
            // at about 10 seconds plus idle time.
            Thread.sleep(20);
        }
    }
}
