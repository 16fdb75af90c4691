/*
 * Lists past private conversations, one row per other user, with name, last message as plain text,
 * formatted date and an unread badge, and lets the list be searched by name. newInstance copies
 * the given array into responseList and calls SecureHomeActivity.getOldMessages; onCreateView then
 * builds the adapter from that list in generateChatList. drawMessageList later replaces the list
 * with a fresh response, drops the current user's own entry and attaches a new adapter. Once the
 * fragment has been paused, each onResume calls decreaseUnreadMessageCount and getOldMessages
 * again.
 */
package cyriro.com.tr.vwsatis.chat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.picasso.Picasso;

import cyriro.com.tr.vwsatis.chat.models.GetOldMessageUserList;
import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.ItemClickSupport;
import cyriro.com.tr.vwsatis.framework.utilities.FormatUtilities;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.imageviews.RoundedImageView;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatFragment extends BaseFragment {
    private RecyclerView.LayoutManager mLayoutManager;
    private ContactsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Set by newInstance and replaced by drawMessageList; null when the fragment was created
     * without newInstance.
     */
    private ArrayList<GetOldMessageUserList> responseList;
    private SearchView searchBar;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * False until the first onPause; from then on, each onResume refreshes the conversations.
     */
    private boolean resumeFragment;

    public static ChatFragment newInstance(GetOldMessageUserList[] responseList) {
        ChatFragment fragment = new ChatFragment();
        // Copies the array's entries into an ArrayList, so drawMessageList and the adapter work
        // with a resizable list that is separate from the caller's array.
        fragment.responseList = new ArrayList<>(Arrays.asList(responseList));
        SecureHomeActivity.getOldMessages();
        Log.v("ChatFragment","new Instancea Düştü");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();

        // Without an attached activity nothing is inflated, so only the base view is returned and
        // no list or listeners are set up.
        if (activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        super.onCreateView(inflater, container, savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_chat), null);

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_chat_list, container, false);

        activity.getToolbar().setVisibility(View.VISIBLE);
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        activity.setToolbarTitle(R.string.page_chat_navigation_title);
        searchBar = rootView.findViewById(R.id.chat_search);
        mRecyclerView = rootView.findViewById(R.id.layout_chat_employee_recyclerview);
        setToolbarIconVisibility(ToolbarIconType.NEWCHAT);
        // Must run after searchBar and mRecyclerView are looked up, because generateChatList uses
        // both.
        generateChatList();

        return rootView;
    }

    private void generateChatList() {
        // With no list yet, no adapter is attached, and the search listener below ignores input
        // until drawMessageList supplies one.
        if (responseList != null) {
            mAdapter = new ContactsAdapter(getContext(), responseList);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setHasFixedSize(true);
        }
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Reads the mAdapter field on each keystroke, so once drawMessageList swaps in a
                // new adapter the search filters the new list. Filter.filter works asynchronously;
                // the rows change when publishResults runs.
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
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                BaseTextView id = v.findViewById(R.id.chat_sender_id);
                BaseTextView profileUrl = v.findViewById(R.id.chat_profile_url);
                BaseTextView fullname = v.findViewById(R.id.chat_fullname);
                // chat_sender_id is bound from getUser().getUserId() through String.valueOf, so it
                // parses back to the same id: the text "42" gives 42.
                int parsedId = Integer.parseInt(id.getText().toString());
                String parsedUrl = profileUrl.getText().toString();
                String fullNameStr = fullname.getText().toString();
                SecureHomeActivity.getLastUserMessageConversations(parsedId, parsedUrl, fullNameStr);
            }
        });

    }

    /**
     * If mRecyclerView is not set yet, the new adapter is kept in mAdapter but not attached, and a
     * non-fatal exception is reported through FirebaseCrash; a later generateChatList builds its
     * adapter from the updated responseList.
     */
    public void drawMessageList(GetOldMessageUserList[] response) {

        responseList=new ArrayList<>(Arrays.asList(response));
        // Remove the current user's own conversation entry, if present
        int self_index=9999999;
        // 9999999 marks "not found". The loop keeps the last match, and only that one entry is
        // removed. Example: user ids [5, 12, 7] with personal_id 12 give self_index 1 and leave
        // [5, 7].
        for(int i=0;i<responseList.size();i++){
            if(responseList.get(i).getUser().getUserId()==SecureHomeActivity.personal_id){
                self_index=i;
            }
        }
        if(self_index!=9999999){
            // self_index is an int, so List.remove(int) removes by position and not by value.
            responseList.remove(self_index);
        }
        mAdapter =new ContactsAdapter(getContext(),responseList);
        if(mRecyclerView != null && mAdapter != null){
            mRecyclerView.setAdapter(mAdapter);
        }else{
            Log.v("Chat Adapter", "veya recylerview null geldi");
            FirebaseCrash.report(new Exception("Adapter ya da recycler view boş geldi"));
        }



    }

    @Override
    public void onResume() {
        // On the first resume nothing is requested here, because newInstance has already called
        // getOldMessages. After any pause, coming back lowers the unread count and fetches the
        // conversations again.
        if(resumeFragment){
            SecureHomeActivity.decreaseUnreadMessageCount();
            SecureHomeActivity.getOldMessages();
        }
        // The toolbar title and icon are set again on every resume; getActivity can return null,
        // so the title is set only when there is a host.
        SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        if (activity != null) {
            activity.setToolbarTitle(R.string.page_chat_navigation_title);
        }
        setToolbarIconVisibility(BaseFragment.ToolbarIconType.NEWCHAT);
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.v("CHAT FRAGMENT","ON PAUSE");
        resumeFragment=true;
        super.onPause();

    }

    /**
     * mContact is the full list and mContactFilter the rows shown; both start as the same list,
     * and filtering replaces only mContactFilter, so each query runs against the full list.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactVH> {
        List<GetOldMessageUserList> mContact;
        List<GetOldMessageUserList> mContactFilter;
        Context mContext;
        FilteredEmployees filter;

        class ContactVH extends RecyclerView.ViewHolder {
            public View mRowView;


            public ContactVH(View v) {
                super(v);
                mRowView = v;
            }
        }


        public ContactsAdapter(Context context, List<GetOldMessageUserList> mContact) {
            this.mContact = mContact;
            this.mContactFilter = mContact;
            this.mContext = context;
            // The filter holds the full list, so an empty query brings back every conversation.
            this.filter = new FilteredEmployees(this.mContact, this);
        }

        @Override
        public ContactVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_recycle_cell, parent, false);
            ContactVH vh = new ContactVH(view);
            return vh;

        }

        @Override
        public void onBindViewHolder(ContactVH holder, final int position) {
            ImageView badge = holder.mRowView.findViewById(R.id.chat_message_badge);
            BaseTextView fullname = holder.mRowView.findViewById(R.id.chat_fullname);
            BaseTextView lastMessage = holder.mRowView.findViewById(R.id.chat_last_message);
            BaseTextView id = holder.mRowView.findViewById(R.id.chat_sender_id);
            BaseTextView profile_url = holder.mRowView.findViewById(R.id.chat_profile_url);
            BaseTextView messageDate = holder.mRowView.findViewById(R.id.chat_last_message_date);
            LinearLayout touch_area = holder.mRowView.findViewById(R.id.chat_clickable_area);
            // The badge shows when getCount() is above zero: 3 shows it and 0 hides it. It is set
            // both ways because a recycled row keeps the visibility set for its previous item.
            if(mContactFilter.get(position).getCount()>0){
                badge.setVisibility(View.VISIBLE);
            }else{
                badge.setVisibility(View.GONE);
            }
            fullname.setText(mContactFilter.get(position).getUser().getFullName());
            // Html.fromHtml parses the stored message as HTML and toString drops the markup, so
            // "<b>ok</b>" shows as "ok".
            lastMessage.setText(Html.fromHtml(mContactFilter.get(position).getMessagePrivateConversation().getMessage()).toString());
            // The id, photo URL and name are written into row views that the click listener in
            // generateChatList reads back.
            id.setText(String.valueOf(mContactFilter.get(position).getUser().getUserId()));
            profile_url.setText(mContactFilter.get(position).getUser().getPhotoUrl());
            messageDate.setText(FormatUtilities.ConvertStringDateToFormattedString(mContactFilter.get(position).getMessagePrivateConversation().getCreateDate()));
            RoundedImageView im = holder.mRowView.findViewById(R.id.chat_profile_picture);
            // The placeholder drawable shows while the photo loads.
            Picasso.with(im.getContext()).load(mContactFilter.get(position).getUser().getPhotoUrl()).placeholder(R.drawable.ic_bilgilerimi_guncelle_profil_foto).into(im);
        }

        /**
         * Does not notify the RecyclerView; publishResults calls notifyDataSetChanged right after
         * setting the list.
         */
        public void setList(List<GetOldMessageUserList> list) {
            mContactFilter = list;
        }

        public void filterList(String s) {
            filter.filter(s);
        }

        @Override
        public int getItemCount() {
            return mContactFilter.size();
        }


    }

    /**
     * performFiltering runs on a worker thread and matches each conversation's user name;
     * publishResults runs on the UI thread and gives the matches to the adapter.
     */
    class FilteredEmployees extends Filter {
        private List<GetOldMessageUserList> filteredContactList;
        private List<GetOldMessageUserList> contactList;
        private ContactsAdapter adapter;

        public FilteredEmployees(List<GetOldMessageUserList> contactList, ContactsAdapter adapter) {
            this.adapter = adapter;
            this.contactList = contactList;
            filteredContactList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A fresh list per call leaves the list already given to the adapter unchanged while a
            // new query runs.
            filteredContactList = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // Case-insensitive match against the lower-cased full name
            final String query = constraint.toString().toLowerCase();
            for (final GetOldMessageUserList contact : contactList) {
                // Matches on the other user's full name, lower-cased and trimmed; the query is
                // lower-cased but not trimmed. Example: query "Desk" matches "Sales Desk", while
                // "desk " with a trailing space matches only names that have a space after "desk".
                if (contact.getUser().getFullName().toLowerCase().trim().contains(query)) {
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
            adapter.setList((List<GetOldMessageUserList>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

}
