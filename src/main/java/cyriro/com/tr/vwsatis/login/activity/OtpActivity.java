/*
 * Runs the SMS one-time-code step of login. It reads the phone request passed by LoginActivity,
 * starts a 90-tick countdown and, if READ_SMS is granted, watches the SMS content provider so an
 * incoming message is read by SmsReader, typed into the field and submitted automatically.
 * Confirming posts the number and code to Authentication/CheckVerificationSmsCode; on a success
 * result it stores the user and token in ApplicationContext and opens NonSecureHomeActivity or
 * ToUActivity in a fresh task. When the countdown ends, input is disabled and a resend link
 * reposts the original request and restarts the timer. The observer is registered in onCreate,
 * after a permission grant and after a resend, and unregistered on timeout, after a code check
 * reply and in onDestroy.
 */
package cyriro.com.tr.vwsatis.login.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.framework.BaseActivity;
import cyriro.com.tr.vwsatis.framework.BlockUI;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.models.ErrorDTO;
import cyriro.com.tr.vwsatis.framework.utilities.Countdown;
import cyriro.com.tr.vwsatis.framework.utilities.DialogUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.IntentUtilities;
import cyriro.com.tr.vwsatis.home.activity.NonSecureHomeActivity;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;
import cyriro.com.tr.vwsatis.login.models.OtpResultCode;
import cyriro.com.tr.vwsatis.login.models.request.CheckVerificationSmsCodeRequestDTO;
import cyriro.com.tr.vwsatis.login.models.request.SendVerificationSmsCodeRequestDTO;
import cyriro.com.tr.vwsatis.login.models.response.CheckVerificationSmsCodeResponseDTO;
import cyriro.com.tr.vwsatis.login.sms.SmsReader;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.buttons.BaseButton;
import cyriro.com.tr.vwtasatis.components.inputviews.BaseEditText;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.util.Date;
import java.util.List;

public class OtpActivity extends BaseActivity {

    /**
     * Intent extra keys shared with LoginActivity, which fills both before starting this screen.
     */
    public static final String EXTRA_KEY_PIN_CODE_RESPONSE = "pinCodeResponse";
    public static final String EXTRA_KEY_PIN_CODE_REQUEST = "pinCodeRequest";
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the READ_SMS request.
     */
    private static final int REQUEST_CODE_READ_SMS = 1;
    private boolean isCountdownExpired = false;
    private Countdown countdown;
    private BaseTextView countdownTextView;
    private BaseButton confirmButton;
    private BaseTextView resendLink;
    private View seperator;
    private SendVerificationSmsCodeRequestDTO verificationSmsCodeRequest;
    private BaseEditText smsInput;
    private OtpContentObserver otpContentObserver;
    /**
     * Reset to the current time on every observer registration and handed to
     * SmsReader.readOtpMessage on each change.
     */
    private Date observationStartDate;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The countdown handlers are wired here, before any view exists; they only run after
     * countdown.start() in onCreate or the resend link, by which time the views they touch have
     * been looked up.
     */
    public OtpActivity() {
        observationStartDate = new Date();

        // Countdown is created with 90; its tick handler writes the reported seconds value into
        // the countdown label.
        countdown = new Countdown(90);
        countdown.setOnTickEventHandler(new Countdown.OnTickEventHandler() {
            @Override
            public void onTick(int seconds) {
                countdownTextView.setText(String.valueOf(seconds));
            }
        });

        countdown.setOnFinishEventHandler(new Countdown.OnFinishEventHandler() {
            @Override
            public void onFinish() {
                // On timeout the code can no longer be entered or confirmed: the field shows an
                // error and is disabled, confirm is disabled, and the resend link takes the
                // countdown's place.
                smsInput.setError(getString(R.string.otp_warning_timeout_label));
                countdownTextView.setVisibility(View.INVISIBLE);
                resendLink.setVisibility(View.VISIBLE);
                seperator.setVisibility(View.INVISIBLE);
                confirmButton.setEnabled(false);
                smsInput.setEnabled(false);

                // Stopping the observer here keeps a late SMS from filling the field and firing
                // the confirm listener after the timeout.
                unregisterSmsObserver();
            }
        });

    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_otp);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, getString(R.string.analytics_screen_name_otp), null);
        Intent intent = getIntent();

        verificationSmsCodeRequest = IntentUtilities.getData(intent, EXTRA_KEY_PIN_CODE_REQUEST, SendVerificationSmsCodeRequestDTO.class);
        countdownTextView = (BaseTextView) findViewById(R.id.otp_input_countdown);
        confirmButton = (BaseButton) findViewById(R.id.otp_button_enter);
        smsInput = (BaseEditText) findViewById(R.id.otp_input_pincode);
        resendLink = (BaseTextView) findViewById(R.id.otp_link_resend);
        seperator = findViewById(R.id.seperator);

        resendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the screen back into the waiting state and restarts the countdown at once,
                // before the server has answered.
                smsInput.setError(null);
                countdownTextView.setVisibility(View.VISIBLE);
                seperator.setVisibility(View.VISIBLE);
                countdown.start();
                isCountdownExpired = false;
                resendLink.setVisibility(View.INVISIBLE);
                smsInput.setEnabled(true);


                // Resends the stored original request without blocking the UI; only a successful
                // reply re-enables confirm, which the timeout disabled, and restarts SMS watching
                // with a fresh start time.
                new Request<>("Authentication/SendVerificationSmsCode", Integer.class)
                        .blockUI(BlockUI.NONE)
                        .parameters(verificationSmsCodeRequest)
                        .successListener(new ServerManager.SuccessListener<Integer>() {
                            @Override
                            public void onSuccess(Integer response) {
                                confirmButton.setEnabled(true);
                                registerSmsObserver();
                            }
                        })
                        .post();


            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearFocusAndDismissKeyboard();
                // The check uses the phone number from the original request plus whatever is in
                // the field, typed by hand or filled in by the observer.
                CheckVerificationSmsCodeRequestDTO dto = new CheckVerificationSmsCodeRequestDTO();
                dto.setMobilePhoneNumber(verificationSmsCodeRequest.getMobilePhoneNumber());
                dto.setSmsCode(smsInput.getText().toString());

                new Request<>("Authentication/CheckVerificationSmsCode", CheckVerificationSmsCodeResponseDTO.class)
                        .blockUI(BlockUI.CONTENT)
                        .parameters(dto)
                        .successListener(new ServerManager.SuccessListener<CheckVerificationSmsCodeResponseDTO>() {
                            @Override
                            public void onSuccess(CheckVerificationSmsCodeResponseDTO response) {
                                // A reply reaching this listener is not yet a pass: the result
                                // must equal OtpResultCode.Success's index, otherwise the server's
                                // message is shown and the user stays on this screen.
                                if (OtpResultCode.Success.getIndex() != response.getCheckVerificationSmsCodeResult()) {
                                    DialogUtilities.errorAlert(OtpActivity.this, response.getCheckVerificationSmsCodeMessage());
                                } else {
                                    // Even with a success result, nothing is stored and no screen
                                    // opens unless both the user and the token are present in the
                                    // reply.
                                    if (response.getCurrentUser() != null && response.getAuthorizationToken() != null) {
                                        // Profile fields are copied one by one; the authentication
                                        // phone number comes from the original request rather than
                                        // the reply.
                                        CurrentUser currentUser = new CurrentUser();
                                        currentUser.setId(response.getCurrentUser().getId());
                                        currentUser.setName(response.getCurrentUser().getName());
                                        currentUser.setTask(response.getCurrentUser().getTask());
                                        currentUser.setSurname(response.getCurrentUser().getSurname());
                                        currentUser.seteMail(response.getCurrentUser().geteMail());
                                        currentUser.setInternalPhoneNumber(response.getCurrentUser().getInternalPhoneNumber());
                                        currentUser.setDepartment(response.getCurrentUser().getDepartment());
                                        currentUser.setBirthPlace(response.getCurrentUser().getBirthPlace());
                                        currentUser.setPersonalNo(response.getCurrentUser().getPersonalNo());
                                        currentUser.setAuthenticationPhoneNumber(verificationSmsCodeRequest.getMobilePhoneNumber());
                                        currentUser.setTitle(response.getCurrentUser().getTitle());
                                        currentUser.setWorkPlace(response.getCurrentUser().getWorkPlace());
                                        currentUser.setBirthDate(response.getCurrentUser().getBirthDate());
                                        currentUser.setPhoto(response.getCurrentUser().getPhoto());

                                        // Token and user are both saved in ApplicationContext
                                        // before either next screen is started.
                                        ApplicationContext.getInstance(getApplicationContext()).setToken(response.getAuthorizationToken());

                                        // The agreement status is read before setUser is called;
                                        // only the exact string "true" leads to
                                        // NonSecureHomeActivity, while null or any other value
                                        // leads to ToUActivity.
                                        String agreementInformation = ApplicationContext.getInstance(OtpActivity.this).getAgreementFormStatus();
                                        ApplicationContext.getInstance(getApplicationContext()).setUser(currentUser);
                                        if (agreementInformation != null && agreementInformation.equals("true")) {
                                            Intent intent = new Intent(OtpActivity.this, NonSecureHomeActivity.class);
                                            // NEW_TASK with CLEAR_TASK removes the login and code
                                            // screens from the back stack, so Back cannot return
                                            // to them.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(OtpActivity.this, ToUActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    }
                                }
                                // Runs after every reply that reaches this listener, success or
                                // not, so after a rejected code the user types it by hand; only
                                // the resend path registers the observer again.
                                unregisterSmsObserver();
                            }
                        })
                        .failListener(new ServerManager.FailListener() {
                            @Override
                            public void onFail(List<ErrorDTO> errorDTO) {
                                // Shows the first server error; this path leaves the SMS observer
                                // registered.
                                DialogUtilities.errorAlert(OtpActivity.this, errorDTO.get(0).getMessage());
                            }
                        })
                        .post();
            }
        });

        // Timer and SMS watching start only here, after the views exist, since both callbacks
        // touch them.
        countdown.start();
        registerSmsObserver();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before destruction stops the content resolver from calling into this
        // activity's views after it is gone.
        unregisterSmsObserver();
        super.onDestroy();
    }

    /**
     * Asks the system for READ_SMS with REQUEST_CODE_READ_SMS; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestSmsReadPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, REQUEST_CODE_READ_SMS);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, REQUEST_CODE_READ_SMS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant retries registration; a denial or an empty result array leaves automatic reading
        // off, so the code must be typed.
        if (requestCode == REQUEST_CODE_READ_SMS) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                registerSmsObserver();
            }
        }
    }

    /**
     * Without READ_SMS it only asks for the permission and returns, so registration then happens
     * from onRequestPermissionsResult; one observer instance is reused across registrations.
     */
    private void registerSmsObserver() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            requestSmsReadPermission();
            return;
        }

        if (otpContentObserver == null) {
            otpContentObserver = new OtpContentObserver(new Handler());
        }

        // Refreshing the start time gives SmsReader a new reference point on each registration,
        // including the one after a resend.
        observationStartDate = new Date();
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, otpContentObserver);
    }

    /**
     * Returns early when no observer was ever created, which is the case while READ_SMS has not
     * been granted.
     */
    private void unregisterSmsObserver() {
        if (otpContentObserver == null) {
            return;
        }

        getContentResolver().unregisterContentObserver(otpContentObserver);
    }

    /**
     * Its Handler is created in registerSmsObserver on the calling thread's looper, so onChange
     * runs there and may touch the views directly.
     */
    private class OtpContentObserver extends ContentObserver {
        OtpContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The single-argument callback is forwarded so both overloads share one path.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            try {
                // When SmsReader finds no matching message it throws SmsNotFoundException, which
                // is only printed and leaves the screen unchanged.
                String messageBody = SmsReader.readOtpMessage(getApplicationContext(), observationStartDate);
                smsInput.setText(messageBody);
                // The found body is put into the field as returned and the confirm listener is run
                // directly, which posts the code check without a tap.
                confirmButton.callOnClick();
            } catch (SmsReader.SmsNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
