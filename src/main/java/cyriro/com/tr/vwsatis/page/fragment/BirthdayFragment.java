/*
 * Shows a list of users returned by the birthday endpoint and opens a user's profile when a row is
 * tapped. onCreateView sets up analytics and the toolbar, cancels the host activity's pending
 * requests, then posts the request. The success callback stores the users in birthdayDTOList and
 * attaches the adapter, which reads that shared list for its count and rows. Until the response
 * arrives the list has no adapter, and an empty response shows a message instead.
 */
package cyriro.com.tr.vwsatis.page.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.BlockUI;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.models.BaseRequestDTO;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.page.models.UserInformation;
import cyriro.com.tr.vwsatis.page.models.response.OurNewsContextDTO;
import cyriro.com.tr.vwsatis.profile.fragment.OthersProfileFragment;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.imageviews.RoundedImageView;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.util.List;

public class BirthdayFragment extends BaseFragment {

    public static BirthdayFragment newInstance() {
        BirthdayFragment fragment = new BirthdayFragment();
        return fragment;
    }

    private ListView listView;
    private List<UserInformation> birthdayDTOList;
    private BaseTextView emptyText;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        SecureHomeActivity activity = (SecureHomeActivity) getActivity();

        // With no attached activity, the base view is returned and none of the setup below runs.
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_birthday), null);

        // Called before the birthday request below is sent, so that request is not among those
        // cancelled.
        activity.cancelAllExecutingServerRequests();

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_page_birthday, container, false);

        activity.getToolbar().setVisibility(View.VISIBLE);
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        activity.setToolbarTitle(R.string.page_birthday_navigation_title);
        setToolbarIconVisibility(ToolbarIconType.PROFILE);

        emptyText = (BaseTextView) rootView.findViewById(R.id.empty_list_text);
        listView = (ListView) rootView.findViewById(R.id.catalog_list_view);
        // Posted with a bare BaseRequestDTO as its body. The list and empty text are looked up
        // first because the success callback uses both.
        activity.new Request<OurNewsContextDTO>("DailyCMS/GetUsersBirthDay", OurNewsContextDTO.class)
                .blockUI(BlockUI.CONTENT_NOT_READY)
                .parameters(new BaseRequestDTO())
                .successListener(new ServerManager.SuccessListener<OurNewsContextDTO>() {
                    @Override
                    public void onSuccess(OurNewsContextDTO response) {

                        // An empty list leaves the adapter unset and shows emptyText. A non-empty
                        // one, say three users, gives the adapter a count of three.
                        if (response.getCmsResponseList().size() > 0) {
                            birthdayDTOList = response.getCmsResponseList();
                            listView.setAdapter(new ListFragmentListViewAdapter());
                        }
                        else {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .forView(rootView)
                .post();
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The item comes from birthdayDTOList through the adapter's getItem. Its id is
                // passed to the profile screen as a string, so id 42 becomes "42".
                UserInformation userInformation = (UserInformation) listView.getItemAtPosition(pos);
                replaceFragment(OthersProfileFragment.newInstance(String.valueOf(userInformation.getId())), R.id.home_fragment_container);
            }

        });

        return rootView;
    }

    /**
     * Reads the fragment's birthdayDTOList directly, so it reflects whatever list the success
     * callback last stored.
     */
    class ListFragmentListViewAdapter extends BaseAdapter {

        private class ViewHolder {

            private BaseTextView fullname, id;
        }

        @Override
        public int getCount() {
            // Returns 0 while no response has been stored.
            if (birthdayDTOList == null)
                return 0;
            return birthdayDTOList.size();
        }

        @Override
        public Object getItem(int position) {
            return birthdayDTOList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            UserInformation userInformation = birthdayDTOList.get(position);
            ViewHolder holder;

            // A fresh row is inflated and its two text views are cached in a ViewHolder tag. A
            // recycled row reuses the cached views, so those lookups run once per row view.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                convertView = layoutInflater.inflate(R.layout.view_birthday_directory_recycle_cell, null, false);

                holder = new ViewHolder();
                holder.fullname = (BaseTextView) convertView.findViewById(R.id.directory_fullname);
                holder.id = (BaseTextView) convertView.findViewById(R.id.directory_id);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both text fields are rewritten on every call, so a recycled row never keeps the
            // previous user's name or id.
            holder.fullname.setText(userInformation.getFullName().toString());
            holder.id.setText(String.valueOf(userInformation.getId()));

            // The profile picture is not cached in the holder and is looked up on every call.
            RoundedImageView profilePicture = (RoundedImageView) convertView.findViewById(R.id.directory_profile_picture);

            Context context =    profilePicture.getContext();

            // Cancelling the pending load and clearing the drawable stops a recycled row from
            // keeping or later showing the previous user's photo.
            if(userInformation.getPhotoUrl() == null || userInformation.getPhotoUrl().isEmpty())
            {
                Picasso.with(context).cancelRequest(profilePicture);
                profilePicture.setImageDrawable(null);
                return  convertView ;
            }

            // Shows the placeholder drawable while the photo URL is fetched.
            Picasso.with(context).
                    load(userInformation.getPhotoUrl()).
                    placeholder(R.drawable.ic_bilgilerimi_guncelle_profil_foto).
                    into(profilePicture);

            return convertView;
        }


    }
}
