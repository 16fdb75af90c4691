/*
 * Shows the posts returned by the Post/GetSpecialToMePost request as a list and opens a
 * PostDetailFragment for the tapped one. onCreateView inflates the layout, starts the request, and
 * wires up the empty view and the click handler. The success callback stores the returned array in
 * posts and attaches a fresh adapter, which then reads posts for its count and its rows. Each row
 * shows the title, trimmed content, formatted date and a cover image chosen from the post's media,
 * with an icon over it for video or attachment media. Firebase Analytics gets a screen name on
 * creation, a list event on each successful load and a select event on each tap.
 */
package cyriro.com.tr.vwsatis.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.BlockUI;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.utilities.FormatUtilities;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.home.models.VwTicariPostMedia;
import cyriro.com.tr.vwsatis.home.models.response.VwTicariPostDTO;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PersonalNewsFragment extends BaseFragment {

    /**
     * Filled only by the request callback and null until then; the adapter's getCount turns null
     * into zero rows.
     */
    private List<VwTicariPostDTO> posts;
    private List<VwTicariPostMedia> postMedia;
    private FirebaseAnalytics firebaseAnalytics;
    private String postType;
    private ListView listView;

    public static PersonalNewsFragment newInstance() {
        PersonalNewsFragment fragment = new PersonalNewsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();

        // Without a host activity there is nothing to cast or send the request through, so the
        // base view is returned and no request starts.
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_personal_news), null);

        ViewGroup fragReferenceView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_news, container, false);

        listView = (ListView) fragReferenceView.findViewById(R.id.mainflow_news_list_view);

        // Each successful response replaces posts and sets a new adapter rather than notifying the
        // old one, so the list shows the latest array.
        activity.new Request<>("Post/GetSpecialToMePost", VwTicariPostDTO[].class)
                .blockUI(BlockUI.CONTENT_NOT_READY)
                .successListener(new ServerManager.SuccessListener<VwTicariPostDTO[]>() {
                    @Override
                    public void onSuccess(VwTicariPostDTO[] array) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, getString(R.string.analytics_personal_news_list));
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);

                        // Arrays.asList wraps the array as a fixed-size list, so posts can be read
                        // by index but not grown or shrunk.
                        posts = Arrays.asList(array);
                        listView.setAdapter(new NewsListFragmentListViewAdapter());
                    }
                })
                .forView(fragReferenceView)
                .get();

        // The empty view shows while there is no adapter or the adapter reports zero rows, which
        // covers both the time before the response and an empty array.
        View empty = fragReferenceView.findViewById(android.R.id.empty);

        listView.setEmptyView(empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition goes through the adapter's getItem, so this is the post at
                // index i in posts. Taps can only arrive once an adapter with rows is set.
                VwTicariPostDTO post = (VwTicariPostDTO)listView.getItemAtPosition(i);

                Bundle bundle = new Bundle();
                bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, post.getId());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.analytics_personal));
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                // The detail fragment gets the post serialized into its arguments, so later
                // changes to this list do not reach it.
                replaceFragmentInViewPager(PostDetailFragment.newInstance(post), R.id.home_fragment_container);
            }
        });

        return fragReferenceView;
    }

    /**
     * It is an inner class so it reads the fragment's posts field directly, and each position maps
     * to the same index in posts.
     */
    class NewsListFragmentListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return posts == null ? 0 : posts.size();
        }

        @Override
        public Object getItem(int position) {
            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class ViewHolder {
            BaseTextView description;
            BaseTextView title;
            BaseTextView date;
            ImageView image;
            ImageView imageDesc;
        }

        /**
         * Reuses convertView when one is given and keeps its child views in a ViewHolder tag, so
         * findViewById runs once per inflated row. Each field of the row is set again on every
         * call, because a recycled row still holds the previous post's text, icon and image.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            VwTicariPostDTO post = posts.get(position);
            // Reset on each call. It is set only when a media entry starts an image load, and it
            // decides whether the default cover is loaded.
            boolean hasImage = false;

            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_mainflow_list_cell, null, false);

                ViewHolder holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.mainflow_news_item_title);
                holder.description = convertView.findViewById(R.id.mainflow_news_item_description);
                holder.date = convertView.findViewById(R.id.mainflow_news_item_date);
                holder.image = convertView.findViewById(R.id.mainflow_news_item_image);
                holder.imageDesc = convertView.findViewById(R.id.cover_image_desc);

                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.description.setText(StringUtils.trim(post.getContent()));
            // The title may carry HTML markup, which is rendered as styled text; the content is
            // only trimmed of surrounding whitespace.
            holder.title.setText(Html.fromHtml(post.getTitle()));
            holder.date.setText(FormatUtilities.ConvertStringDateToFormattedDateString(post.getCreateDate()));

            Context context = holder.image.getContext();
            // A recycled row may still show the previous post's play or download icon.
            holder.imageDesc.setVisibility(View.GONE);
            if(post.getPostMedias() != null && post.getPostMedias().size() > 0)
            {
                // Media are handled in list order and each entry writes the same two views, so the
                // last matching entry wins. For example, a video followed by an image with a URL
                // ends with the image's picture and the icon hidden.
                for(VwTicariPostMedia media : post.getPostMedias()){
                    if(media.getMediaType() == 1)
                    {
                        if(media.getImageUrl() != null && !media.getImageUrl().isEmpty()) {
                            Picasso.with(context)
                                    .load(media.getImageUrl())
                                    .placeholder(R.drawable.grey)
                                    .into(holder.image);
                            holder.imageDesc.setVisibility(View.GONE);
                            hasImage = true;
                        }
                    }
                    else if(media.getMediaType() == 2)
                    {
                        // A video shows the play icon even without a cover URL. In that case
                        // hasImage stays false and the default cover is loaded below.
                        holder.imageDesc.setImageResource(R.drawable.play_icon);
                        holder.imageDesc.setVisibility(View.VISIBLE);

                        if(media.getVideoCoverImageUrl() != null && !media.getVideoCoverImageUrl().isEmpty()){
                            Picasso.with(context)
                                    .load(media.getVideoCoverImageUrl())
                                    .placeholder(R.drawable.grey)
                                    .into(holder.image);

                            hasImage = true;
                        }
                    }
                    else if(media.getMediaType() == 3)
                    {
                        // Attachments only set the download icon and never an image, so a post
                        // with only attachments gets the default cover.
                        holder.imageDesc.setImageResource(R.drawable.download_icon);
                        holder.imageDesc.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Covers posts with no media, media types other than 1 to 3, and image or video
            // entries whose URL is null or empty.
            if(!hasImage){
                Picasso.with(context)
                        .load("https://cdn.example/mobile_files/default_cover.jpg")
                        .placeholder(R.drawable.grey)
                        .into(holder.image);
            }
            // Set on every call, so recycled rows also stay at half opacity.
            holder.image.setAlpha(.5f);
            return convertView;
        }
    }
}
