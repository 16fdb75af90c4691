/*
 * Blocking screen shown when an update is required. It takes a ForceUpdateResponseDTO from the
 * launching intent, shows its update message, and sends the user to its application URL through a
 * view intent when the button is tapped. On creation it turns the toolbar off and reports the
 * screen to Firebase Analytics. Callers must put the DTO under EXTRA_KEY_FORCE_UPDATE_RESPONSE
 * before starting it, because onCreate reads the message straight away.
 */
package cyriro.com.tr.vwsatis.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import cyriro.com.tr.vwsatis.framework.BaseActivity;
import cyriro.com.tr.vwsatis.framework.utilities.IntentUtilities;
import cyriro.com.tr.vwsatis.home.models.response.ForceUpdateResponseDTO;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.buttons.BaseButton;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

public class ForceUpdateActivity extends BaseActivity {

	/**
	 * Intent extra key under which the launcher stores the ForceUpdateResponseDTO; onCreate reads
	 * it back with the same key.
	 */
	public static final String EXTRA_KEY_FORCE_UPDATE_RESPONSE = "forceUpdateResponse";

	private BaseTextView                  forceUpdateText;
	private BaseButton                    playStoreButton;
	private ForceUpdateResponseDTO        forceUpdateResponse;
	private FirebaseAnalytics             firebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_force_update);
		setTitle(getString(R.string.common_forceupdate_navigation_title));

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		firebaseAnalytics.setCurrentScreen(this, getString(R.string.analytics_screen_name_price_app_update), null);

		forceUpdateText = findViewById(R.id.force_update_text);
		forceUpdateResponse = IntentUtilities.getData(getIntent(), EXTRA_KEY_FORCE_UPDATE_RESPONSE, ForceUpdateResponseDTO.class);
		forceUpdateText.setText(forceUpdateResponse.getUpdateMessage());

		playStoreButton = findViewById(R.id.force_update_button);

		// The URL is read from the DTO each time the button is tapped, so the screen stays open
		// and the user can tap again.
		playStoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Redirect app to google play listing
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forceUpdateResponse.getApplicationUrl())));
			}
		});
	}

	/**
	 * Disable toolbar
	 * @return false
	 */
	@Override
	protected boolean hasToolbar() {
		return false;
	}
}
