/*
 * Employee directory screen: on creation it fetches all active users in one request, shows them in
 * a RecyclerView through ContactsAdapter, and filters them locally as the user types in the search
 * bar. ContactsAdapter keeps the full list and the currently shown list; FilteredEmployees always
 * matches against the full list and hands its result back through setList. Tapping a row reads the
 * user id from a text view in the row and opens that user's profile in the home container. The
 * fragment relies on its host being a SecureHomeActivity for the toolbar and the request builder.
 */
package cyriro.com.tr.vwsatis.directory.fragment;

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
import cyriro.com.tr.vwsatis.profile.fragment.OthersProfileFragment;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.imageviews.RoundedImageView;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirectoryFragment extends BaseFragment {

    private RecyclerView.LayoutManager  mLayoutManager;
    private StatefulRecyclerView        mRecyclerView;
    private FirebaseAnalytics           firebaseAnalytics;
    private ContactsAdapter             mAdapter;
    private SearchView                  searchBar;

    public static DirectoryFragment newInstance() {
        return new DirectoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is cast to SecureHomeActivity because the toolbar and the Request builder come
        // from it; when the fragment has no host, no layout is built.
        final SecureHomeActivity activity = ((SecureHomeActivity) getActivity());

        if(activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        super.onCreateView(inflater, container, savedInstanceState);
        // Firebase Screen Name mapping
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_directory), null);

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_directory, container, false);

        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        activity.getToolbar().setVisibility(View.VISIBLE);

        searchBar = rootView.findViewById(R.id.directory_search);

        // Page 0 with size 2000 loads up to 2000 users in a single call, so searching works on
        // that loaded set without further requests.
        HashMap<String, String>  additionalParameters = new HashMap<>();
        additionalParameters.put("pageIndex","0");
        additionalParameters.put("pageSize","2000");

        activity.setToolbarTitle(R.string.directory_navigation_title);
        setToolbarIconVisibility(ToolbarIconType.PROFILE);

        // The path string is the same value as Action.User.GetAllActiveUsers. A new adapter is
        // created on each successful response.
        activity.new Request<GetDirectoryResponseDTO[]>("User/GetAllActiveUsers", GetDirectoryResponseDTO[].class)
            .blockUI(BlockUI.CONTENT_NOT_READY)
            .additionalParameters(additionalParameters)
            .successListener(new ServerManager.SuccessListener<GetDirectoryResponseDTO[]>() {
                @Override
                public void onSuccess(GetDirectoryResponseDTO[] employees) {
                    // Only the list returned by RemoveSelfFromList reaches the adapter, and
                    // mAdapter stays null until this runs, which is why the search listener checks
                    // it.
                    mAdapter = new ContactsAdapter(getContext(), RemoveSelfFromList(employees));
                    mRecyclerView.setAdapter(mAdapter);
                }
            })
            .failListener(new ServerManager.FailListener() {
                @Override
                public void onFail(List<ErrorDTO> errors) {
                    // Only the first error's message is shown.
                    DialogUtilities.errorAlert(activity, errors.get(0).getMessage());
                }
            })
            .forView(rootView)
            .get();


        mRecyclerView = rootView.findViewById(R.id.layout_directory_employee_recyclerview);

        searchBar.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView apply its default behaviour, both here and in
                // onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing before the users arrive does nothing, since there is no adapter to filter
                // yet. Filtering runs asynchronously, so the new list appears when publishResults
                // calls setList and notifyDataSetChanged.
                if(mAdapter != null){
                    mAdapter.filterList(newText);
                    mRecyclerView.setAdapter(mAdapter);
                }
                return false;
            }
        });
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the bar expands it for typing, not only tapping the search
                // icon.
                searchBar.setIconified(false);
            }
        });

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Handles click events for RecyclerView
        ItemClickSupport.addTo(mRecyclerView)
            .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // The id comes from the row's directory_id text view, which onBindViewHolder
                    // sets from getId(), so the profile fragment receives it as a string, for
                    // example "42".
                    BaseTextView directory_id = (BaseTextView) v.findViewById(R.id.directory_id);
                    // Replace fragments
                    replaceFragment(OthersProfileFragment.newInstance(directory_id.getText().toString()), R.id.home_fragment_container);
                }
            })
        ;

        return rootView;
    }

    /**
     * Filter that matches the query against each contact's search text, ignoring case, and passes
     * the matches to the adapter.
     */
    class FilteredEmployees extends Filter {

        /**
         * Full list given at construction; it is never replaced, so each query filters all
         * contacts rather than the previous result.
         */
        private List<GetDirectoryResponseDTO> contactList;
        private List<GetDirectoryResponseDTO> filteredContactList;
        private ContactsAdapter adapter;

        public FilteredEmployees(List<GetDirectoryResponseDTO> contactList, ContactsAdapter adapter) {
            this.adapter = adapter;
            this.contactList = contactList;
            this.filteredContactList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // performFiltering runs on a worker thread and publishResults on the main thread. Each
            // filtering fills a new list, so the list the adapter shows is never changed in place.
            filteredContactList = new ArrayList<>();
            FilterResults results = new FilterResults();

            // The search text is lowercased and trimmed, but the query is only lowercased. So
            // "ali" and "ALI" both match "Ali Veli", an empty query matches every contact, and
            // "ali " with a trailing space matches "Ali Veli" but not "Ali" alone.
            for (GetDirectoryResponseDTO contact: contactList)
                if (contact.getSearchText().toLowerCase().trim().contains(constraint.toString().toLowerCase()))
                    filteredContactList.add(contact);

            results.values = filteredContactList;
            results.count = filteredContactList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The unchecked cast holds because performFiltering always stores an ArrayList of
            // contacts in results.values.
            adapter.setList((List<GetDirectoryResponseDTO>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter with two lists: mContact, the full set handed to the filter, and mContactFilter, the
     * set currently shown, which starts as the same list and is swapped by setList.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactVH> {
        Context mContext;
        List<GetDirectoryResponseDTO> mContact;
        List<GetDirectoryResponseDTO> mContactFilter;

        FilteredEmployees filter;


        public ContactsAdapter(Context context, List<GetDirectoryResponseDTO> contactList) {
            this.mContact = contactList;
            this.mContactFilter = contactList;
            this.mContext = context;
            // The filter receives mContact, so later setList calls never narrow what it searches.
            filter = new FilteredEmployees(mContact, this);
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ContactVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_directory_recycle_cell, parent, false);
            return new ContactVH(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ContactVH holder, int position) {
            // Views are looked up by id on every bind because ContactVH keeps only the row view.
            BaseTextView employeeFullName = holder.mRowView.findViewById(R.id.directory_fullname);
            BaseTextView employeeDepartment = holder.mRowView.findViewById(R.id.directory_department);
            BaseTextView employeeTitle = holder.mRowView.findViewById(R.id.directory_title);
            BaseTextView employeeId = holder.mRowView.findViewById(R.id.directory_id);
            BaseTextView employeeSearch = holder.mRowView.findViewById(R.id.search_text);
            RoundedImageView employeePFP = holder.mRowView.findViewById(R.id.directory_profile_picture);
            LinearLayout employeeClickableArea = holder.mRowView.findViewById(R.id.directory_clickable_area);


            employeeFullName.setText(mContactFilter.get(position).getFullName());
            employeeTitle.setText(mContactFilter.get(position).getTask());
            employeeDepartment.setText(mContactFilter.get(position).getWorkPlace());
            employeeId.setText(String.valueOf(mContactFilter.get(position).getId()));
            employeeSearch.setText((mContactFilter.get(position).getSearchText()));

            Context context = employeePFP.getContext();

            // A null or empty photo URL clears the image so a recycled row does not keep the
            // previous employee's picture; otherwise Picasso shows the placeholder until the photo
            // loads.
            if(mContactFilter.get(position).getPhotoUrl() == null || mContactFilter.get(position).getPhotoUrl().isEmpty()) {
                employeePFP.setImageDrawable(null);
            } else {
                Picasso.with(context)
                    .load(mContactFilter.get(position).getPhotoUrl())
                    .placeholder(R.drawable.ic_bilgilerimi_guncelle_profil_foto)
                    .into(employeePFP);
            }
        }

        /**
         * Replaces only the shown list; the caller must then call notifyDataSetChanged, as
         * publishResults does.
         */
        public void setList(List<GetDirectoryResponseDTO> newList){
            mContactFilter = newList;
        }

        public void filterList(String s){
            filter.filter(s);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Counts the shown list, so the row count follows the latest filter result.
            return mContactFilter.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        class ContactVH extends RecyclerView.ViewHolder {
            public View mRowView;
            public ContactVH(View v) {
                super(v);
                mRowView = v;
            }
        }
    }
}
