/*
 * Keeps one process-wide instance holding a Context and stores the login token, the user JSON, the
 * photo URL and an agreement flag in the default SharedPreferences. Token, user and photo URL pass
 * through encrypt on write and decrypt on read, both using SecurityManager under one fixed key
 * alias; the agreement flag is stored as plain text. Writes use apply, so disk writes are
 * asynchronous but later reads of the same preferences see the new value at once. The activity
 * cache is an in-memory table that is never persisted.
 */
package cyriro.com.tr.vwsatis.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import cyriro.com.tr.vwsatis.framework.security.SecurityManager;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;

import java.util.Hashtable;

import org.apache.commons.lang3.StringUtils;

/**
 * Uygulama genelinde kullanilan SINGLETON bir SINIFTIR
 * <pre>
 *     {@link ApplicationContext#getToken()}
 *     {@link ApplicationContext#setToken(String)}
 *     {@link ApplicationContext#clearToken()}
 * </pre>
 * token, kullanici ve foto bilgileri API 18 ve ustunde sifrelenerek saklanir.
 */
public class ApplicationContext {

    /**
     * Created once by getInstance; the Context from that first call is kept for the life of the
     * process and contexts passed later are ignored.
     */
    private static ApplicationContext instance = null;
    private static final Object lock = "";
    private static final String keyAlias = "VWTAKeyAliasForToken";
    private Context context = null;

    /**
     * Hashtable synchronises each call, so single gets and puts from different threads do not
     * interleave; this class only hands the table out.
     */
    private Hashtable<String, Object> activityCache;

    private interface PersistenceKey {
        String tokenKey = "tokenKey";
        String photoUrl = "photoUrl";
        String user = "user";
        String agreementForm = "usagreementFormer";
    }

    private ApplicationContext(Context context) {
        this.context = context;
        activityCache = new Hashtable<>();
    }

    /**
     * The outer test skips the lock once an instance exists; the inner test, under the lock, stops
     * two threads that both saw null from each creating one.
     */
    public static ApplicationContext getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ApplicationContext(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when no token was stored, because decrypt passes null and blank values through
     * unchanged.
     */
    public String getToken() {
        return decrypt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PersistenceKey.tokenKey, null));
    }

    public void setToken(String token) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(PersistenceKey.tokenKey, encrypt(token));
        editor.apply();
    }

    public String getAgreementFormStatus() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PersistenceKey.agreementForm, null);
    }

    /**
     * Stores Boolean.toString, so getAgreementFormStatus returns "true", "false", or null when
     * never set; a null argument throws NullPointerException.
     */
    public void setAgreementFormStatus(Boolean aggreementStatus) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(PersistenceKey.agreementForm, aggreementStatus.toString());
        editor.apply();
    }

    /**
     * Removes only the token; the user and photo URL entries stay in the preferences.
     */
    public void clearToken() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(PersistenceKey.tokenKey);
        editor.apply();
    }

    /**
     * The user is stored as Gson JSON, and getUser returns that JSON string rather than a
     * CurrentUser.
     */
    public void setUser(CurrentUser user) {
        String text = GsonUtilities.getInstance().toJson(user);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(PersistenceKey.user, encrypt(text));
        editor.apply();
    }

    public String getUser() {
        return decrypt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PersistenceKey.user, null));
    }

    public void setPhotoUrl(String photoUrl) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(PersistenceKey.photoUrl, encrypt(photoUrl));
        editor.apply();
    }

    public String getPhotoUrl() {
        return decrypt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PersistenceKey.photoUrl, null));
    }

    public Hashtable<String, Object> getActivityCache() {
        return this.activityCache;
    }

    private String encrypt(String plainText) {
        // Null or blank text is returned as is, so it is stored without going through
        // SecurityManager.
        if (StringUtils.isBlank(plainText)) return plainText;
        // Below API 18 the text is stored unchanged; decrypt applies the same version test, so
        // reads match writes on the same device.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? SecurityManager.getInstance(context, keyAlias).encrypt(plainText) : plainText;
    }

    private String decrypt(String encryptedText) {
        if (StringUtils.isBlank(encryptedText)) return encryptedText;
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? SecurityManager.getInstance(context, keyAlias).decrypt(encryptedText) : encryptedText;
    }
}
