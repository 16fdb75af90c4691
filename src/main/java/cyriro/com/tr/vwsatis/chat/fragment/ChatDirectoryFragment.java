/*
 * Shows a searchable list of active users; tapping one passes that user on to
 * SecureHomeActivity.getLastUserMessageConversations. onCreateView inflates the layout, requests
 * User/GetAllActiveUsers through the host activity, and on success builds a ContactsAdapter over
 * the list returned by RemoveSelfFromList. Typing in the search bar hands the text to the
 * adapter's FilteredEmployees, which matches it against each full name and replaces the adapter's
 * visible list. A tap reads the id, photo URL and full name back from the tapped row's text views.
 */
package cyriro.com.tr.vwsatis.chat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cyriro.com.tr.vwsatis.components.navigation.StatefulRecyclerView;
import cyriro.com.tr.vwsatis.directory.models.response.GetDirectoryResponseDTO;
import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.BlockUI;
import cyriro.com.tr.vwsatis.framework.ItemClickSupport;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.models.ErrorDTO;
import cyriro.com.tr.vwsatis.framework.utilities.DialogUtilities;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.imageviews.RoundedImageView;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatDirectoryFragment extends BaseFragment {
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Stays null until the user request succeeds; the search listener checks for null, so typing
     * before the response arrives does nothing.
     */
    private ContactsAdapter mAdapter;
    private StatefulRecyclerView mRecyclerView;
    private SearchView searchBar;
    private FirebaseAnalytics firebaseAnalytics;

    public static ChatDirectoryFragment newInstance() {
        return new ChatDirectoryFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The host must be a SecureHomeActivity, because its toolbar and its inner Request class
        // are used below; any other activity type makes this cast throw.
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();

        // Without an attached activity no request can be built, so only the base view is returned
        // and no listeners are set.
        if (activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        super.onCreateView(inflater, container, savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_chat_directory), null);

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_chat_directory, container, false);
        searchBar = rootView.findViewById(R.id.chat_directory_search);
        activity.getToolbar().setVisibility(View.VISIBLE);
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        setToolbarIconVisibility(ToolbarIconType.NEWCHAT);
        // Only page 0 with a page size of 2000 is requested; no later pages are fetched here.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("pageIndex", "0");
        parameters.put("pageSize", "2000");
        activity.new Request<GetDirectoryResponseDTO[]>("User/GetAllActiveUsers", GetDirectoryResponseDTO[].class)
                .blockUI(BlockUI.CONTENT_NOT_READY)
                .additionalParameters(parameters)
                .successListener(new ServerManager.SuccessListener<GetDirectoryResponseDTO[]>() {
                    @Override
                    public void onSuccess(GetDirectoryResponseDTO[] response) {

                        // Reads mRecyclerView, which is assigned further down in onCreateView, so
                        // this callback must run after that assignment. Each success builds a new
                        // adapter, and with it a new filter, over the returned list.
                        mAdapter = new ContactsAdapter(getContext(), RemoveSelfFromList(response));
                        mRecyclerView.setAdapter(mAdapter);
                    }
                })
                .failListener(new ServerManager.FailListener() {
                    @Override
                    public void onFail(List<ErrorDTO> errors) {
                        // Shows only the first error's message, so the failure list must hold at
                        // least one entry.
                        DialogUtilities.errorAlert(activity, errors.get(0).getMessage());
                    }
                })
                .forView(rootView)
                .get();
        mRecyclerView = rootView.findViewById(R.id.layout_chat_directory_employee_recyclerview);
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter.filter runs the matching off the UI thread and returns at once; the
                // visible rows change later, in FilteredEmployees.publishResults.
                if (mAdapter != null) {
                    mAdapter.filterList(newText);
                    mRecyclerView.setAdapter(mAdapter);
                }
                return false;
            }
        });
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.setIconified(false);
            }
        });
        // Lets RecyclerView skip re-measuring itself when the adapter's content changes.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                BaseTextView id = v.findViewById(R.id.directory_id);
                BaseTextView profileUrl = v.findViewById(R.id.directory_profile_url);
                BaseTextView fullname = v.findViewById(R.id.directory_fullname);
                // The id text was written by onBindViewHolder with String.valueOf(getId()), so it
                // parses back as long as the id fits an int; a row bound to id 42 holds "42" and
                // yields 42 here.
                int parsedId = Integer.parseInt(id.getText().toString());
                String parsedUrl = profileUrl.getText().toString();
                String fullNameStr = fullname.getText().toString();
                SecureHomeActivity.getLastUserMessageConversations(parsedId, parsedUrl, fullNameStr);
            }
        });

        return rootView;
    }


    /**
     * Keeps two lists: mContact, the full list given at construction, and mContactFilter, the rows
     * currently shown. Both start as the same list. Filtering replaces only mContactFilter, so
     * each query is matched against the full list and not against the previous result.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactVH> {
        List<GetDirectoryResponseDTO> mContact;
        List<GetDirectoryResponseDTO> mContactFilter;
        Context mContext;
        FilteredEmployees filter;

        class ContactVH extends RecyclerView.ViewHolder {
            public View mRowView;


            public ContactVH(View v) {
                super(v);
                mRowView = v;
            }
        }


        public ContactsAdapter(Context context, List<GetDirectoryResponseDTO> mContact) {
            this.mContact = mContact;
            this.mContactFilter = mContact;
            this.mContext = context;
            // The filter holds the full list, so clearing the search brings back every user
            // instead of narrowing the last result.
            this.filter = new FilteredEmployees(this.mContact, this);
        }

        @Override
        public ContactVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_directory_recycle_cell, parent, false);
            ContactVH vh = new ContactVH(view);
            return vh;

        }

        @Override
        public void onBindViewHolder(ContactVH holder, final int position) {
            BaseTextView fullname = holder.mRowView.findViewById(R.id.directory_fullname);
            BaseTextView department = holder.mRowView.findViewById(R.id.directory_department);
            BaseTextView titles = holder.mRowView.findViewById(R.id.directory_title);
            BaseTextView id = holder.mRowView.findViewById(R.id.directory_id);
            BaseTextView profile_url = holder.mRowView.findViewById(R.id.directory_profile_url);
            LinearLayout touch_area = holder.mRowView.findViewById(R.id.directory_clickable_area);
            fullname.setText(mContactFilter.get(position).getFullName());
            titles.setText(mContactFilter.get(position).getTask());
            department.setText(mContactFilter.get(position).getWorkPlace());
            // The id, photo URL and full name are also written into row views, so that the click
            // listener in onCreateView can read them back from the tapped row.
            id.setText(String.valueOf(mContactFilter.get(position).getId()));
            profile_url.setText(mContactFilter.get(position).getPhotoUrl());
            RoundedImageView im = holder.mRowView.findViewById(R.id.directory_profile_picture);
            Picasso.with(im.getContext()).load(mContactFilter.get(position).getPhotoUrl()).into(im);

        }

        /**
         * Does not notify the RecyclerView; publishResults calls notifyDataSetChanged right after
         * setting the list.
         */
        public void setList(List<GetDirectoryResponseDTO> list) {
            mContactFilter = list;
        }

        public void filterList(String s) {
            filter.filter(s);
        }

        @Override
        public int getItemCount() {
            return mContactFilter.size();
        }

        public GetDirectoryResponseDTO getItem(int position) {
            return mContactFilter.get(position);
        }
    }

    /**
     * performFiltering runs on a worker thread and builds a new list of matches; publishResults
     * runs on the UI thread and hands that list to the adapter.
     */
    class FilteredEmployees extends Filter {
        private List<GetDirectoryResponseDTO> filteredContactList;
        private List<GetDirectoryResponseDTO> contactList;
        private ChatDirectoryFragment.ContactsAdapter adapter;

        public FilteredEmployees(List<GetDirectoryResponseDTO> contactList, ChatDirectoryFragment.ContactsAdapter adapter) {
            this.adapter = adapter;
            this.contactList = contactList;
            filteredContactList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A fresh list per call leaves the list already handed to the adapter unchanged while
            // a new query is being matched.
            filteredContactList = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // Case-insensitive match against the lower-cased full name
            final String query = constraint.toString().toLowerCase();
            for (final GetDirectoryResponseDTO contact : contactList) {
                // Only the name is trimmed, not the query. Example: query "Desk" becomes "desk"
                // and matches the name "Sales Desk"; an empty query matches every name, so
                // clearing the search shows everyone; "desk " with a trailing space matches only
                // names that have a space after "desk".
                if (contact.getFullName().toLowerCase().trim().contains(query)) {
                    filteredContactList.add(contact);
                }
            }
            results.values = filteredContactList;
            results.count = filteredContactList.size();
            return results;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // results.values is only ever set in performFiltering, to a List of this type, so this
            // cast holds.
            adapter.setList((List<GetDirectoryResponseDTO>) results.values);
            adapter.notifyDataSetChanged();
        }
    }
}
