package cyriro.com.tr.vwsatis;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;
import sms.SmsInbox;

/**
 * Helpers the job tests share: the stand-in server and the device stand-ins, a signed-in user,
 * and idling the main looper while the server answers.
 */
public final class Harness {

    public static StandInServer server;
    public static SmsInbox smsInbox;

    /**
     * Starts the server with the default seed, or with seedJson when it is not null, installs the
     * keystore and SMS inbox stand-ins and points the app at the server; a server of an earlier test
     * is stopped. ApplicationContext keeps
     * the first Application it was given across tests: it is made again on this test's one.
     */
    public static StandInServer start(String seedJson) throws IOException, ReflectiveOperationException {
        Field instance = ApplicationContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ApplicationContext.getInstance(RuntimeEnvironment.getApplication());
        // FileProvider keeps each authority's roots, which lie in this test's own directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        if (server != null) {
            server.stop();
        }
        server = seedJson == null ? StandInServer.start() : StandInServer.start(seedJson);
        AndroidKeyStoreProvider.install();
        smsInbox = Robolectric.setupContentProvider(SmsInbox.class, "sms");
        ServerManager.Config.BASE_URL = server.baseUrl();
        SecureHomeActivity.chatHubUrl = server.hubUrl();
        return server;
    }

    /**
     * Stores a token the server issued and the user as OtpActivity stores them.
     */
    public static void signIn(int userId) {
        Context context = RuntimeEnvironment.getApplication();
        CurrentUser user = GsonUtilities.getInstance().fromJson(server.currentUser(userId), CurrentUser.class);
        user.setAuthenticationPhoneNumber(server.user(userId).get("mobilePhoneNumber").getAsString());
        ApplicationContext.getInstance(context).setToken(server.issueToken(userId));
        ApplicationContext.getInstance(context).setUser(user);
    }

    /**
     * Puts the server's last SMS in the device's inbox, a few milliseconds after the call: the app
     * reads only messages newer than the moment it started watching.
     */
    public static void deliverLastSms() throws InterruptedException {
        Thread.sleep(5);
        StandInServer.Sms sms = server.outbox.get(server.outbox.size() - 1);
        smsInbox.deliver(sms.sender, sms.body);
    }

    /**
     * Idles the main looper until the condition holds (true) or about 5 seconds pass (false).
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
