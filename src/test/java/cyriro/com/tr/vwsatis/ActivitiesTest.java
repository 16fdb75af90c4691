/*
 * Opens a series of activities under Robolectric after Harness.start has reset shared state and a
 * user is stored. Each activity goes through open, which builds its intent and runs it through
 * setup. The checks find one view of each layout and, where an activity shows data it was passed,
 * compare the text on screen.
 */
package cyriro.com.tr.vwsatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.common.activity.ForceUpdateActivity;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.IntentUtilities;
import cyriro.com.tr.vwsatis.home.activity.NonSecureHomeActivity;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.home.models.response.ForceUpdateResponseDTO;
import cyriro.com.tr.vwsatis.login.activity.LoginActivity;
import cyriro.com.tr.vwsatis.login.activity.OtpActivity;
import cyriro.com.tr.vwsatis.login.activity.ToUActivity;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;
import cyriro.com.tr.vwsatis.login.models.request.SendVerificationSmsCodeRequestDTO;
import cyriro.com.tr.vwtasatis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every activity of the manifest opens with its resources and layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Test
    public void everyActivityOpens() throws Exception {
        // Resets shared state and points the server and chat hub URLs at Harness's server before
        // any activity is built, since SecureHomeActivity opens its hub connection in onCreate.
        Harness.start(null);
        CurrentUser user = new CurrentUser();
        user.setId(7);
        user.setName("Ayşe");
        user.setSurname("Yılmaz");
        // Stored before the activities open: ToUActivity shows the full name, and
        // SecureHomeActivity reads the id.
        ApplicationContext.getInstance(RuntimeEnvironment.getApplication()).setUser(user);

        assertNotNull(open(NonSecureHomeActivity.class, null).getWindow().getDecorView());
        assertNotNull(open(LoginActivity.class, null).findViewById(R.id.login_input_phonenumber));

        // OtpActivity gets an empty SendVerificationSmsCodeRequestDTO under its extra key.
        Intent otp = IntentUtilities.setData(new Intent(), OtpActivity.EXTRA_KEY_PIN_CODE_REQUEST, new SendVerificationSmsCodeRequestDTO());
        assertNotNull(open(OtpActivity.class, otp).findViewById(R.id.otp_input_countdown));

        TextView name = open(ToUActivity.class, null).findViewById(R.id.tou_text_name);
        assertEquals("Ayşe Yılmaz", name.getText().toString());

        // The JSON omits applicationUrl, which stays null; only the message is checked on screen.
        ForceUpdateResponseDTO update = GsonUtilities.getInstance().fromJson("{\"forceUpdate\":true,\"updateMessage\":\"Yeni sürüm\"}", ForceUpdateResponseDTO.class);
        Intent force = IntentUtilities.setData(new Intent(), ForceUpdateActivity.EXTRA_KEY_FORCE_UPDATE_RESPONSE, update);
        TextView message = open(ForceUpdateActivity.class, force).findViewById(R.id.force_update_text);
        assertEquals("Yeni sürüm", message.getText().toString());

        assertNotNull(open(SecureHomeActivity.class, null).findViewById(R.id.bottom_navigation));
        // onCreate copied the stored user's id, 7, into this static field.
        assertEquals(7, SecureHomeActivity.personal_id);
    }

    private static Activity open(Class<? extends Activity> activityClass, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        // With null extras nothing is added, and the intent names only the activity class.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup drives the activity through create, start and resume, then returns it.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }
}
