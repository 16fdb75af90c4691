/*
 * Sets up process-wide state when the app starts: forces a Turkish locale on the application
 * resources, starts Crashlytics, gets the GoogleAnalytics instance, sets the ServerManager base
 * URL and request timeout, and creates the ApplicationContext singleton with this application as
 * its context. getDefaultTracker builds one Tracker from the global_tracker XML on first use and
 * returns that same Tracker afterwards.
 */
package cyriro.com.tr.vwsatis.common;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwtasatis.BuildConfig;
import cyriro.com.tr.vwtasatis.R;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class VWTASatisApplication extends Application {

    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    @Override
    public void onCreate() {
        configure();
        super.onCreate();
        //Crashlytics initialize
        Fabric.with(this, new Crashlytics());
        //Analytics initialize
        sAnalytics = GoogleAnalytics.getInstance(this);

        //Config initialize
        ServerManager.Config.BASE_URL = "https://mobileapi.example/api/";
        // The timeout comes from a BuildConfig field, so it is fixed per build variant rather than
        // at runtime.
        ServerManager.Config.REQUEST_TIMEOUT = BuildConfig.REQUEST_TIMEOUT;

        //ApplicationContext instance initialize
        ApplicationContext.getInstance(this);
    }

    private void configure() {
        //General language configure
        Configuration systemConfig = new Configuration
                (getApplicationContext().getResources().getConfiguration());

        // Locale.setDefault changes the JVM-wide default too, so String and date formatting follow
        // Turkish rules, not only the resources.
        Locale locale = new Locale("tr", "TR");
        Locale.setDefault(locale);

        systemConfig.locale = locale;

        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            systemConfig.setLayoutDirection(systemConfig.locale);
        }

        getApplicationContext().getResources().updateConfiguration(systemConfig, null);
    }

    /**
     * Synchronised so two first calls cannot create two trackers; it relies on onCreate having
     * already set sAnalytics.
     */
    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }
}
