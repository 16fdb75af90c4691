package cyriro.com.tr.vwsatis.home.activity;

import android.content.Intent;
import android.os.Bundle;

import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.common.activity.ForceUpdateActivity;
import cyriro.com.tr.vwsatis.common.connection.Action;
import cyriro.com.tr.vwsatis.framework.BaseActivity;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.support.IntentBuilder;
import cyriro.com.tr.vwsatis.home.models.HomeEnums;
import cyriro.com.tr.vwsatis.home.models.response.ForceUpdateResponseDTO;
import cyriro.com.tr.vwsatis.login.activity.LoginActivity;
import cyriro.com.tr.vwtasatis.BuildConfig;
import cyriro.com.tr.vwtasatis.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Launcher: shows the splash while the server says whether this version must be updated, then
 * checks the stored token and opens the update, home or login screen.
 */
public class NonSecureHomeActivity extends BaseActivity {

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_splash);

        // The server decides on the update from the installed version and the channel.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("versionCode", String.valueOf(BuildConfig.VERSION_CODE));
        parameters.put("channelType", String.valueOf(HomeEnums.ChannelType.Android));

        new Request<>(Action.Common.GetMobileSystemInfo, ForceUpdateResponseDTO.class)
                .additionalParameters(parameters)
                .successListener(new ServerManager.SuccessListener<ForceUpdateResponseDTO>() {
                    @Override
                    public void onSuccess(ForceUpdateResponseDTO response) {
                        if (response.isForceUpdate()) {
                            Intent intent = new IntentBuilder(NonSecureHomeActivity.this, ForceUpdateActivity.class)
                                    .extra(ForceUpdateActivity.EXTRA_KEY_FORCE_UPDATE_RESPONSE, response)
                                    .build();
                            startActivity(intent);
                            finish();
                        } else {
                            checkAccessToken();
                        }
                    }
                })
                .post();
    }

    /**
     * Without a stored token the user signs in. A token the server no longer accepts is cleared
     * first, and the login screen says the session expired; the token itself travels in the
     * Authorization header.
     */
    private void checkAccessToken() {
        if (StringUtils.isBlank(ApplicationContext.getInstance(this).getToken())) {
            open(LoginActivity.class);
            return;
        }

        new Request<>(Action.Authentication.CheckAccessToken, Boolean.class)
                .successListener(new ServerManager.SuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        if (response) {
                            open(SecureHomeActivity.class);
                        } else {
                            ApplicationContext.getInstance(NonSecureHomeActivity.this).clearToken();
                            startActivity(new Intent(NonSecureHomeActivity.this, LoginActivity.class)
                                    .putExtra("ERRORMESSAGE", getString(R.string.network_user_confirmation_error)));
                            finish();
                        }
                    }
                })
                .post();
    }

    private void open(Class activity) {
        startActivity(new Intent(this, activity));
        finish();
    }
}
