/*
 * Base for the app's fragments, with static and instance helpers. It replaces fragments keyed by
 * class name, switches toolbar icons held in static views of SecureHomeActivity, removes the
 * signed-in user from a contact array, and sizes a ListView to the full height of its rows.
 * replaceFragment follows the same pop-or-add rule as the activity's replaceFragmentonActivity;
 * the ViewPager variant always pushes.
 */
package cyriro.com.tr.vwsatis.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cyriro.com.tr.vwsatis.directory.models.response.GetDirectoryResponseDTO;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseFragment extends Fragment {

    public enum ToolbarIconType{
        PROFILE, OTHERPROFILE, NEWCHAT;

        /**
         * Each constant maps to a fixed number. The final return 1 is reached by no constant.
         */
        public int getResource()
        {
            switch (this) {
                case PROFILE:
                    return 1;
                case OTHERPROFILE:
                    return 2;
                case NEWCHAT:
                    return 3;
            }
            return 1;
        }
    }

    /**
     * Works on the manager that holds this fragment. If an entry named after the fragment's class
     * is on the back stack, it is popped back to and shown in place of the passed instance. If
     * neither that entry nor a fragment with that tag exists, the passed fragment replaces the
     * container content and is pushed.
     */
    protected void replaceFragment(Fragment fragment, int containerView)
    {
        String key;
        key = fragment.getClass().getName();

        FragmentManager fragmentManager = getFragmentManager();
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(key, 0);

        if (!fragmentPopped && fragmentManager.findFragmentByTag(key) == null)
        {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            fragmentTransaction.replace(containerView, fragment, key);
            fragmentTransaction.addToBackStack(key);
            fragmentTransaction.commit();
        }
    }

    /**
     * Uses the parent fragment's manager when this fragment is nested, otherwise this fragment's
     * own. There is no pop or duplicate check, so every call pushes a new entry.
     * commitAllowingStateLoss commits even after state is saved.
     */
    protected void replaceFragmentInViewPager(Fragment fragment, int containerView)
    {
        String key;
        key = fragment.getClass().getName();

        Fragment parentFragment = getParentFragment();
        FragmentManager fragmentManager = parentFragment != null ? parentFragment.getFragmentManager() : getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(containerView, fragment, key);
        fragmentTransaction.addToBackStack(key);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Reads static views of SecureHomeActivity, so that activity must have set them first. NEWCHAT
     * shows only the new-chat view, OTHERPROFILE shows only the other-profile picture, and PROFILE
     * hides both.
     */
    public static void setToolbarIconVisibility(ToolbarIconType toolbarIconType)
    {
        switch (toolbarIconType)
        {
            case NEWCHAT:
            {
                SecureHomeActivity.newChatConversation.setVisibility(View.VISIBLE);
                SecureHomeActivity.toolbarOtherProfilePic.setVisibility(View.GONE);
                break;
            }
            case PROFILE:
            {
                SecureHomeActivity.newChatConversation.setVisibility(View.GONE);
                SecureHomeActivity.toolbarOtherProfilePic.setVisibility(View.GONE);

                break;
            }
            case OTHERPROFILE:
            {
                SecureHomeActivity.newChatConversation.setVisibility(View.GONE);
                SecureHomeActivity.toolbarOtherProfilePic.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    protected List<GetDirectoryResponseDTO> RemoveSelfFromList(GetDirectoryResponseDTO[] ContactList) {
        // 9999999 marks "not found". Every entry is checked and the last one matching personal_id
        // wins, so at most one entry is removed.
        int indexOfPersonalId =9999999;
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
        // remove on it would throw UnsupportedOperationException. For example, [A, self, C] gives
        // [A, C]; with no match the copy comes back unchanged.
        List<GetDirectoryResponseDTO> updatedList = new ArrayList<>(Arrays.asList(ContactList));
        GetDirectoryResponseDTO chosenContact;

        for (int i = 0; i <updatedList.size(); i++)
        {
            chosenContact =updatedList.get(i);
            if(chosenContact.getId()==SecureHomeActivity.personal_id)
            {
                indexOfPersonalId =i;
            }

        }
        if(indexOfPersonalId!=9999999)
        {
            updatedList.remove(indexOfPersonalId);
        }

        return updatedList;
    }

    /**
     * Sets the list's height to fit all rows at once. Without an adapter, the height is left as it
     * is. It should run after the adapter holds its final data.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Uses the ListView's current width with UNSPECIFIED mode; before layout that width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as the convert view, so the adapter may reuse one
            // view for every row. Each row is measured right after getView returns it.
            listItem = listAdapter.getView(i, listItem, listView);
            if(i == 0)
            {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(
                        desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Row heights plus one divider between each pair of rows. Three rows of 100 px with a 2 px
        // divider give 300 + 2 × 2 = 304, and an empty adapter gives 0.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

}
