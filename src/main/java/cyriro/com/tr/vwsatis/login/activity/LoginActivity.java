/*
 * Shows the phone-number login screen and starts SMS verification. onCreate inflates the layout,
 * logs the screen to Firebase Analytics and shows any error message passed in the ERRORMESSAGE
 * extra. Tapping the button builds a request from the typed number, the current Firebase push
 * token and the Android channel code, then posts it to Authentication/SendVerificationSmsCode. On
 * success the server's integer reply and the request itself are handed to OtpActivity, which
 * reuses the request to resend the code and to check it; on failure the first server error is
 * shown.
 */
package cyriro.com.tr.vwsatis.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import cyriro.com.tr.vwsatis.framework.BaseActivity;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.models.ErrorDTO;
import cyriro.com.tr.vwsatis.framework.support.IntentBuilder;
import cyriro.com.tr.vwsatis.framework.utilities.DialogUtilities;
import cyriro.com.tr.vwsatis.home.models.HomeEnums;
import cyriro.com.tr.vwsatis.login.models.request.SendVerificationSmsCodeRequestDTO;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.buttons.BaseButton;
import cyriro.com.tr.vwtasatis.components.inputviews.BaseEditText;

import java.util.List;

public class LoginActivity extends BaseActivity {
    private BaseEditText phoneNumber;
    private BaseButton loginButton;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_login);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, getString(R.string.analytics_screen_name_login), null);

        Intent intent = getIntent();
        //Gelen intentte ERROR string'i var mı yoksa kontrol ediliyor.
        String errorMessage = intent.getStringExtra("ERRORMESSAGE");

        // The views can only be looked up after setContentView has inflated the layout; before
        // that findViewById finds nothing.
        phoneNumber = (BaseEditText) findViewById(R.id.login_input_phonenumber);
        loginButton = (BaseButton) findViewById(R.id.login_button_enter);
        //show the error message if available in extras
        if (errorMessage != null && !errorMessage.equals("")) {
            DialogUtilities.errorAlert(LoginActivity.this, errorMessage);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Declared final so the success listener below can pass this same request object
                // on to OtpActivity.
                final SendVerificationSmsCodeRequestDTO request = new SendVerificationSmsCodeRequestDTO();
                request.setMobilePhoneNumber(phoneNumber.getText().toString());
                // FirebaseInstanceId.getToken() can return null before a token has been generated,
                // in which case the request goes out without a push id.
                request.setRegisterPushId(FirebaseInstanceId.getInstance().getToken());
                request.setChannelType(HomeEnums.ChannelType.Android);

                clearFocusAndDismissKeyboard();

                new Request<>("Authentication/SendVerificationSmsCode", Integer.class)
                        .parameters(request)
                        .successListener(new ServerManager.SuccessListener<Integer>() {
                            @Override
                            public void onSuccess(Integer response) {
                                IntentBuilder builder = new IntentBuilder(LoginActivity.this, OtpActivity.class)
                                        .extra(OtpActivity.EXTRA_KEY_PIN_CODE_RESPONSE, response)
                                        .extra(OtpActivity.EXTRA_KEY_PIN_CODE_REQUEST, request);

                                // The login analytics event is logged as soon as the SMS is sent,
                                // before the code itself has been verified.
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.METHOD, getString(R.string.analytics_login));
                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

                                Intent intent = builder.build();
                                startActivity(intent);

                            }
                        })
                        .failListener(new ServerManager.FailListener() {
                            @Override
                            public void onFail(List<ErrorDTO> errorDTO) {
                                // Only the message of the first error in the server's list is
                                // shown.
                                DialogUtilities.errorAlert(LoginActivity.this, errorDTO.get(0).getMessage());
                            }
                        })
                        .post();

            }
        });
    }

}
