/*
 * Base class for the app's activities. It wraps every content layout in a shared base layout with
 * an optional toolbar. It shows and removes a tagged progress overlay around server requests, and
 * it plays slide transitions unless the intent's transition mode is Modal. Requests are built with
 * the inner Request builder and sent through one ServerManager per activity, which onDestroy
 * cancels. While a WINDOW overlay is up, popDisabled and disableUserInteraction block back presses
 * and touches until hideProgressBar clears them. It also offers recursive input validation,
 * fragment replacement keyed by class name, and an application-wide cache keyed by activity class
 * name that onCreate clears by default.
 */
package cyriro.com.tr.vwsatis.framework;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.framework.connection.ActivityRequestProcessor;
import cyriro.com.tr.vwsatis.framework.connection.RequestMethod;
import cyriro.com.tr.vwsatis.framework.connection.RequestProcessor;
import cyriro.com.tr.vwsatis.framework.connection.UiRequestAttribute;
import cyriro.com.tr.vwsatis.framework.models.BaseRequestDTO;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.IntentUtilities;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Static, so every instance shares it and it holds the title view of whichever instance
     * inflated a toolbar last. It stays null until a toolbar has been inflated.
     */
    private static BaseTextView toolbarTitle;

    private static final String TAG_OVERLAY = "PROCESS_OVERLAY";
    /**
     * DelayedProgressOverlay sets this for BlockUI.WINDOW, and hideProgressBar clears it. While
     * it is true, dispatchTouchEvent swallows every touch.
     */
    public boolean disableUserInteraction = false;
    /**
     * Set while a WINDOW overlay is shown. While it is true, onBackPressed does nothing.
     */
    private boolean popDisabled = false;
    private final Gson gson = GsonUtilities.getInstance();
    /**
     * The first back press on an empty fragment back stack arms this flag, and it is reset 2000 ms
     * later. A second press while it is armed reaches super.onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;
    private CurrentUser user;

    /**
     * createImageFile sets this, or coverPhotoPath below, to the absolute path of the newest
     * profile or cover image file it created.
     */
    public String profilePhotoPath;
    public String coverPhotoPath;

    private Toolbar toolbar;
    /**
     * Field initialisers run in declaration order, so requestProcessor must stay above
     * serverManager, which receives it. If the two were swapped, ServerManager would be given
     * null.
     */
    private RequestProcessor requestProcessor = new ActivityRequestProcessor(this);
    private final ServerManager serverManager = new ServerManager(requestProcessor);

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Subclasses return false to go without a toolbar. Both inflateContentLayout and
     * setContentView(int) ask this, so it must give the same answer on every call.
     */
    protected boolean hasToolbar()
    {
        return true;
    }

    /**
     * Read once in onCreate. A subclass that reads cache entries placed for it before launch
     * returns false; otherwise those entries are cleared once super.onCreate has run.
     */
    protected boolean clearsActivityCacheOnCreate()
    {
        return true;
    }

    @Override
    public void setContentView(View view)
    {
        setContentView(view, null);
    }

    /**
     * Resets the content to the base layout and adds the view inside content_layout. Params that
     * are null or of another type become MATCH_PARENT both ways. Unlike the resource overload, no
     * BELOW rule is added, so only the view's own params decide where it sits relative to the
     * toolbar.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams)
    {
        RelativeLayout relativeLayout = inflateContentLayout();

        RelativeLayout.LayoutParams contentParams = layoutParams != null && layoutParams instanceof RelativeLayout.LayoutParams
                ? (RelativeLayout.LayoutParams) layoutParams
                : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        relativeLayout.addView(view, contentParams);
    }

    @Override
    public void setContentView(int layoutResId)
    {
        RelativeLayout relativeLayout = inflateContentLayout();

        // Inflating with the parent but attachToRoot false gives the view
        // RelativeLayout.LayoutParams built from its XML attributes, which the cast below relies
        // on. The view is attached only after the BELOW rule has been set.
        View view = getLayoutInflater().inflate(layoutResId, relativeLayout, false);
        if (hasToolbar()) {
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            contentParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        }

        relativeLayout.addView(view);
    }

    /**
     * Each call resets the activity content to layout_activity_base, so any view added earlier is
     * dropped. The toolbar is inflated into content_layout before initActionBar runs, because
     * initActionBar finds it by id.
     */
    private RelativeLayout inflateContentLayout()
    {
        super.setContentView(R.layout.layout_activity_base);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.content_layout);

        if (hasToolbar())
        {
            getLayoutInflater().inflate(R.layout.layout_toolbar, relativeLayout, true);
            initActionBar();
        }

        return relativeLayout;
    }

    private void initActionBar()
    {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (BaseTextView) findViewById(R.id.main_toolbar_title);


        // EMPTY leaves the toolbar without an icon, and so does a Modal launch. Every other case
        // sets the icon from getResource, so EMPTY's 0 is never passed here.
        if (!NavigationIconType.EMPTY.equals(getNavigationIconType())) {
            switch (IntentUtilities.getTransitionMode(getIntent())) {
                case Modal:
                    break;
                default:
                    toolbar.setNavigationIcon(getNavigationIconType().getResource());
                    break;
            }
        }

        setSupportActionBar(toolbar);
        // The platform title is hidden because titles are shown through toolbarTitle; see
        // setTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    public NavigationIconType getNavigationIconType()
    {
        return NavigationIconType.BACK;
    }

    @Override
    public void setTitle(CharSequence title)
    {

        // super runs first, so the activity title is stored even when there is no toolbar. The
        // toolbar text changes only after a toolbar has been inflated.
        super.setTitle(title);
        if (toolbarTitle == null)
        {
            return;
        }

        toolbarTitle.setText(title);
    }

    /**
     * Unlike setTitle, these two overloads have no null check, so they need a toolbar to have been
     * inflated first.
     */
    public void setToolbarTitle(int resourceId)
    {
        toolbarTitle.setText(getString(resourceId));

    }

    public void setToolbarTitle(String title)
    {
        toolbarTitle.setText(title);
    }

    public void showError(String message, ViewGroup viewGroup)
    {
        // A null viewGroup means content_layout. The message goes to an overlay already added by
        // showProgressBar; if the group has no overlay, the call does nothing.
        if (viewGroup == null)
        {
            viewGroup = (ViewGroup) findViewById(R.id.content_layout);
        }

        if (viewGroup.findViewWithTag(TAG_OVERLAY) == null)
        {
            return;
        }

        DelayedProgressOverlay delayedProgressOverlay = (DelayedProgressOverlay) viewGroup.findViewWithTag(TAG_OVERLAY);
        delayedProgressOverlay.showError(message);
    }

    public void showProgressBar(BlockUI blockUI)
    {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.content_layout);
        showProgressBar(blockUI, viewGroup);
    }


    public void showProgressBar(BlockUI blockUI, ViewGroup viewGroup)
    {
        // findViewWithTag finds only views already in the group, so a found overlay always has a
        // parent and the method returns at the next check. A repeated call therefore never stacks
        // a second overlay or re-runs show. Only a new overlay is laid out, added and shown.
        DelayedProgressOverlay progressOverlay = (DelayedProgressOverlay) viewGroup.findViewWithTag(TAG_OVERLAY);
        if (progressOverlay == null)
        {
            progressOverlay = new DelayedProgressOverlay(this);
            progressOverlay.setTag(TAG_OVERLAY);
        }

        if (progressOverlay.getParent() != null)
        {
            return;
        }

        progressOverlay.setLayoutParams(getProgressLayoutParams(blockUI));
        viewGroup.addView(progressOverlay);

        // WINDOW also blocks back presses until hideProgressBar runs. The overlay's show sets
        // disableUserInteraction itself.
        if (blockUI == BlockUI.WINDOW) {
            viewGroup.setEnabled(false);
            popDisabled = true;
        }

        progressOverlay.show(blockUI);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the toolbar's home or navigation item is handled here. It acts as a back press, so
        // popDisabled and the double-press rule apply to it as well.
        if (item.getItemId() != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }

        onBackPressed();
        return true;
    }

    private ViewGroup.LayoutParams getProgressLayoutParams(BlockUI blockUI) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Modes other than WINDOW sit below the toolbar and leave it usable, while WINDOW covers
        // the toolbar too. Without a toolbar, the overlay fills content_layout in every mode.
        if (!BlockUI.WINDOW.equals(blockUI) && findViewById(R.id.toolbar) != null) {
            params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        }
        return params;
    }

    public void hideProgressBar()
    {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.content_layout);
        hideProgressBar(viewGroup);
    }

    /**
     * Removes the tagged overlay, re-enables the group and lets touches and back presses through
     * again. Does nothing if no overlay is present.
     */
    public void hideProgressBar(ViewGroup viewGroup)
    {
        // As in showError, null means content_layout.
        if (viewGroup == null)
        {
            viewGroup = (ViewGroup) findViewById(R.id.content_layout);
        }

        View progressOverlay = viewGroup.findViewWithTag(TAG_OVERLAY);
        if (progressOverlay == null)
        {
            return;
        }

        viewGroup.removeView(progressOverlay);
        viewGroup.setEnabled(true);
        disableUserInteraction = false;
        popDisabled = false;
    }

    /**
     * Fluent builder for one server call: set the options, then call post or get. The defaults are
     * BlockUI.CONTENT and displayError true; listeners, parameters and forView stay null unless
     * set and are passed on as they are. As an inner class it needs an enclosing activity, and it
     * sends through that activity's serverManager.
     */
    public final class Request<K>
    {
        private final String action;
        private final Class<K> clazz;
        private BlockUI blockUI = BlockUI.CONTENT;
        private BaseRequestDTO parameters;
        private Map<String, String> additionalParameters;
        private boolean displayError = true;
        private ServerManager.SuccessListener<K> successListener;
        private ServerManager.FailListener failListener;
        private ViewGroup forView;

        public Request(String action, Class<K> clazz)
        {
            this.action = action;
            this.clazz = clazz;
        }

        public Request<K> blockUI(BlockUI blockUI)
        {
            this.blockUI = blockUI;

            return this;
        }

        public Request<K> parameters(BaseRequestDTO parameters)
        {
            this.parameters = parameters;

            return this;
        }

        public Request<K> additionalParameters(Map<String, String> additionalParameters)
        {
            this.additionalParameters = additionalParameters;

            return this;
        }

        public Request<K> displayError(boolean displayError)
        {
            this.displayError = displayError;

            return this;
        }

        public Request<K> successListener(ServerManager.SuccessListener<K> successListener)
        {
            this.successListener = successListener;

            return this;
        }

        public Request<K> failListener(ServerManager.FailListener failListener)
        {
            this.failListener = failListener;

            return this;
        }

        public Request<K> forView(ViewGroup forView)
        {
            this.forView = forView;

            return this;
        }

        /**
         * post leaves out the RequestMethod argument, so the method is whatever that
         * UiRequestAttribute constructor chooses. get passes RequestMethod.GET explicitly.
         */
        public void post()
        {
            UiRequestAttribute attribute = new UiRequestAttribute(action, parameters, additionalParameters, blockUI, displayError);
            attribute.setForView(forView);
            serverManager.request(attribute, clazz, successListener, failListener);
        }

        public void get()
        {
            UiRequestAttribute attribute = new UiRequestAttribute(action, parameters, additionalParameters, RequestMethod.GET, blockUI, displayError);
            attribute.setForView(forView);
            serverManager.request(attribute, clazz, successListener, failListener);
        }
    }

    public boolean isPopDisabled()
    {
        return popDisabled;
    }

    public enum ContactInfoType {EMAIL, PHONE, ADDRESS};

    public void startActivityForResult(Class cls, int requestCode)
    {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(Class cls, String key, Object data, int requestCode)
    {
        Intent intent = new Intent(this, cls);
        intent = IntentUtilities.setData(intent, key, data);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Cancels every notification this app has posted, not only those from one screen.
     */
    public static void cancelNotification(Context ctx)
    {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancelAll();
    }


    /**
     * The Class-based overloads above reach this method through startActivityForResult(Intent,
     * int). Each of them therefore gets the right-in, left-out slide unless the intent's mode is
     * Modal.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options)
    {
        super.startActivityForResult(intent, requestCode, options);

        switch (IntentUtilities.getTransitionMode(intent)) {
            case Modal:
                break;
            default:
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse slide, chosen from this activity's own launch intent, so an activity
        // launched as Modal closes without it.
        switch (IntentUtilities.getTransitionMode(getIntent())) {
            case Modal:
                break;
            default:
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        if (popDisabled)
        {
            return;
        }

        // With fragments on the back stack, back pops one at once. With none, the first press only
        // shows a toast and arms the flag, and a second press within 2000 ms calls super. For
        // example, press, wait 3 s and press again: the flag has been reset, so the toast shows
        // again.
        if (!doubleBackToExitPressedOnce && getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.double_press_toexit_app, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
            switch (IntentUtilities.getTransitionMode(getIntent())) {
                case Modal:
                    break;
                default:
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    break;
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Returning true marks every touch as consumed, so no view in the window gets it while a
        // WINDOW overlay is up.
        return disableUserInteraction ? disableUserInteraction : super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // Every subclass is fixed to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The cache lives in ApplicationContext and is shared by all activities, so by default
        // each new activity wipes entries that others left.
        if (clearsActivityCacheOnCreate())
        {
            ApplicationContext.getInstance(this).getActivityCache().clear();
        }

        // keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Does nothing when no view has focus. Otherwise it clears focus and hides the keyboard
     * attached to that view's window.
     */
    public void clearFocusAndDismissKeyboard()
    {
        View view = this.getCurrentFocus();
        if (view != null)
        {
            view.clearFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels requests still running through this activity's ServerManager when the activity
        // is destroyed.
        cancelAllExecutingServerRequests();
    }

    public enum TransitionMode {
        LeftRight,
        Modal
    }

    public enum NavigationIconType {
        BACK, HOME, EMPTY;

        /**
         * EMPTY has no icon and returns 0.
         */
        public int getResource() {
            switch (this) {
                case HOME:
                    return R.drawable.home;
                case BACK:
                    return R.drawable.ic_navigation_back;
            }
            return 0;
        }
    }

    /**
     * Calls validate on every visible Validatable before combining the results, so each field
     * still runs its own check after an earlier one fails. For example, with three fields and the
     * second invalid, the calls give true, false, true and the method returns false. With no
     * Validatable views it returns true.
     */
    public final boolean validateInputs()
    {
        List<Validatable> validatableList = getValidatableViews((ViewGroup) findViewById(R.id.content_layout));

        boolean allValid = true;
        for (Validatable view : validatableList) {
            boolean isValid = view.validate();
            allValid = isValid && allValid;
        }

        return allValid;
    }



    /**
     * Reads the DATA column of the first row. With no row, or no path in it, there is no file to
     * read: FileNotFoundException. The cursor is managed by the activity.
     */
    public String getPathFromUri(Uri contentUri) throws FileNotFoundException
    {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        startManagingCursor(cursor);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst() || cursor.isNull(column_index))
            throw new FileNotFoundException("No file for " + contentUri);
        return cursor.getString(column_index);
    }

    /**
     * File.createTempFile puts a generated number between prefix and suffix, giving
     * JPEG_yyyyMMdd_HHmmss_<number>.jpg, so two calls in the same second still get different
     * files. The file is created empty before its path is stored.
     */
    public File createImageFile( boolean isProfile) throws IOException
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        if (isProfile)
        {
            profilePhotoPath = image.getAbsolutePath();
        }
        else
        {
            coverPhotoPath = image.getAbsolutePath();
        }

        return image;
    }

    /**
     * Uses the fragment's class name as both back-stack name and tag. If an entry with that name
     * is on the back stack, popping with flags 0 removes the entries above it and shows it, and no
     * transaction is made. For example, with stack A, B, C and a new B, C is popped and the old B
     * is shown; the B passed in is not used.
     */
    protected void replaceFragmentonActivity(Fragment fragment, int containerView)
    {
        String backStateFragmentName = fragment.getClass().getName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateFragmentName, 0);

        if (!fragmentPopped && fragmentManager.findFragmentByTag(backStateFragmentName) == null)
        {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            fragmentTransaction.replace(containerView, fragment, backStateFragmentName);
            fragmentTransaction.addToBackStack(backStateFragmentName);
            fragmentTransaction.commit();
        }
    }

    private List<Validatable> getValidatableViews(ViewGroup viewGroup)
    {
        List<Validatable> result = new ArrayList<Validatable>();
        result = getValidatableViewsRecursive(viewGroup, result);
        return result;
    }

    /**
     * Walks depth-first through visible views only, so INVISIBLE or GONE views and everything
     * under them are skipped. A Validatable that is also a ViewGroup is collected but not searched
     * further. The same list object is filled and returned at every level.
     */
    private List<Validatable> getValidatableViewsRecursive(ViewGroup viewGroup, List<Validatable> result)
    {
        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {
            View view = viewGroup.getChildAt(i);

            if (view instanceof Validatable && view.getVisibility() == View.VISIBLE) {
                result.add((Validatable)view);
            }
            else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
                result = getValidatableViewsRecursive((ViewGroup)view, result);
            }
        }

        return result;
    }

    /**
     * Relies on replaceFragmentonActivity using the same string for back-stack name and tag. Needs
     * at least one back-stack entry: with none, index is -1 and getBackStackEntryAt throws.
     */
    protected Fragment getCurrentFragment() {
        int index = getSupportFragmentManager().getBackStackEntryCount() - 1;
        String lastFragmentName = getSupportFragmentManager().getBackStackEntryAt(index).getName();
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(lastFragmentName);
        return currentFragment;
    }

    public void putToActivityCache(Object data) {
        putToActivityCache(this.getClass(), data);
    }

    /**
     * Keys are canonical class names in the application-wide cache. One activity can leave data
     * for another by passing the target class, and the target reads it with the no-argument
     * getter. A later put for the same class replaces the earlier value.
     */
    public void putToActivityCache(Class activity, Object data)
    {
        String key = activity.getCanonicalName();
        ApplicationContext.getInstance(this).getActivityCache().put(key, data);
    }

    public <T> T getFromActivityCache()
    {
        return getFromActivityCache(this.getClass());
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException only where the caller uses
     * the value.
     */
    public <T> T getFromActivityCache(Class activity)
    {
        String key = activity.getCanonicalName();
        return (T) ApplicationContext.getInstance(this).getActivityCache().get(key);
    }

    public void removeFromActivityCache()
    {
        String key = this.getClass().getCanonicalName();
        ApplicationContext.getInstance(this).getActivityCache().remove(key);
    }

    public void removeFromActivityCache(Class activity)
    {
        String key = activity.getCanonicalName();
        ApplicationContext.getInstance(this).getActivityCache().remove(key);
    }

    public void clearActivityCache()
    {
        ApplicationContext.getInstance(this).getActivityCache().clear();
    }

    public void cancelAllExecutingServerRequests() {
        serverManager.cancelAllExecutingRequests();
    }
}
