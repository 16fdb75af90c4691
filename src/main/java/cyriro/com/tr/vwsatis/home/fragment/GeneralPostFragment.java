/*
 * Shows a list of posts of one type, fetched from the server's Post/GetPosts endpoint, and opens a
 * post's detail screen when a row is tapped. onCreateView reads the type from the arguments and
 * starts the request. On success, the returned array is stored in posts and the inner adapter is
 * attached; the adapter reads posts for every row. The success callback also picks
 * firebaseCategory from the type, and the click listener reuses that field when logging a
 * selection, so the category logged on a tap is the one chosen when the list arrived. Each row
 * picks its cover image and overlay icon from the post's media entries.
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
import cyriro.com.tr.vwsatis.home.models.HomeEnums;
import cyriro.com.tr.vwsatis.home.models.VwTicariPostMedia;
import cyriro.com.tr.vwsatis.home.models.response.VwTicariPostDTO;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GeneralPostFragment extends BaseFragment {
    private static final String	TAG = "MyActivity";

    /**
     * Filled only by the success callback and null until then, which the adapter's getCount treats
     * as an empty list.
     */
    private List<VwTicariPostDTO> posts;
    private List<VwTicariPostMedia> postMedia;

    private String postType;

    private ListView listView;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Stays null when postType matches none of the four cases in the success switch, and both
     * analytics events then carry a null category.
     */
    private String firebaseCategory;

    /**
     * postType is kept in the arguments, so a fragment the system recreates reads it back in
     * onCreateView. It becomes the "postType" request parameter and selects the analytics category.
     */
    public static GeneralPostFragment newInstance(String postType) {
        GeneralPostFragment fragment = new GeneralPostFragment();
        Bundle args = new Bundle();
        args.putString("postType", postType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        // Without the activity no request can be made, so the base view is returned and nothing
        // below runs.
        if (activity == null) return super.onCreateView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);
        // Requires the fragment to have been made through newInstance; without arguments
        // getArguments() returns null and this line throws.
        postType = getArguments().getString("postType");

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_general_post), null /* class override */);

        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.layout_fragment_news, container, false);
        listView = view.findViewById(R.id.mainflow_news_list_view);

        // Passed to the request as the postType parameter, next to the endpoint path.
        HashMap<String, String> additionalData = new HashMap<>();
        additionalData.put("postType", postType);

        // Results reach only the success listener, which is the one place posts and the adapter
        // are set; blockUI and forView are given this fragment's view before get() runs the
        // request.
        activity.new Request<>("Post/GetPosts", VwTicariPostDTO[].class)
                .blockUI(BlockUI.CONTENT_NOT_READY)
                .additionalParameters(additionalData)
                .successListener(new ServerManager.SuccessListener<VwTicariPostDTO[]>() {
                    @Override
                    public void onSuccess(VwTicariPostDTO[] returnedObject) {

                        // Maps the type to an analytics category; for example
                        // HomeEnums.PostType.Campaign logs the analytics_campaign string. A switch
                        // on a String throws when postType is null.
                        switch(postType) {
                            case HomeEnums.PostType.General: firebaseCategory = getString(R.string.analytics_general_post); break;
                            case HomeEnums.PostType.PriceList: firebaseCategory = getString(R.string.analytics_price_list); break;
                            case HomeEnums.PostType.Brochure: firebaseCategory = getString(R.string.analytics_brochure); break;
                            case HomeEnums.PostType.Campaign: firebaseCategory = getString(R.string.analytics_campaign); break;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, firebaseCategory);
                            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);

                        // Arrays.asList wraps the array instead of copying it, so the list has the
                        // array's fixed size.
                        posts = Arrays.asList(returnedObject);
                        // A new adapter replaces any earlier one, and its getCount then reports
                        // posts.size().
                        listView.setAdapter(new NewsListFragmentListViewAdapter());
                    }
                }).forView(view).get();

        // ListView shows this empty view while its adapter is null or empty, which includes the
        // time before the first response.
        listView.setEmptyView(view.findViewById(android.R.id.empty));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, which returns the post at
                // that index of posts.
                VwTicariPostDTO post = (VwTicariPostDTO)listView.getItemAtPosition(position);

                Bundle bundle = new Bundle();
                bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, post.getId());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, firebaseCategory);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                // The detail screen is built from the tapped DTO itself and placed into
                // home_fragment_container.
                replaceFragmentInViewPager(PostDetailFragment.newInstance(post), R.id.home_fragment_container);
            }
        });

        return view;
    }

    /**
     * Rows are recycled through a ViewHolder kept in the view tag. Title, description, date, the
     * main image and its overlay icon are rebound on every call, because a recycled view still
     * shows the previous post.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VwTicariPostDTO post = posts.get(position);

            if (convertView == null) {
                 // Inflated with a null parent, so the cell root's layout params are not applied
                 // from a parent here.
                 convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_mainflow_list_cell, null, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (BaseTextView)convertView.findViewById(R.id.mainflow_news_item_title);
                viewHolder.description = (BaseTextView)convertView.findViewById(R.id.mainflow_news_item_description);
                viewHolder.date = (BaseTextView)convertView.findViewById(R.id.mainflow_news_item_date);
                viewHolder.image = (ImageView)convertView.findViewById(R.id.mainflow_news_item_image);
                viewHolder.imageDesc= (ImageView) convertView.findViewById(R.id.cover_image_desc);

                convertView.setTag(viewHolder);
            }

            // Valid for new and recycled rows alike, since every inflated cell gets its holder as
            // its tag.
            ViewHolder viewHolder = (ViewHolder)convertView.getTag();
            viewHolder.description.setText(StringUtils.trim(post.getContent()));
            // The title is parsed as HTML, so tags in it become formatting; the description is
            // only trimmed and shown as plain text.
            viewHolder.title.setText(Html.fromHtml(post.getTitle()));
            viewHolder.date.setText(FormatUtilities.ConvertStringDateToFormattedDateString(post.getCreateDate()));

            Context viewHolderImageContext = viewHolder.image.getContext();
            Context imageDescContext = viewHolder.imageDesc.getContext();

            boolean imageLoaded = false;
            // A recycled row may still show the previous post's play or download icon. Images
            // leave the icon as it is, so one shown earlier in the list stays.
            viewHolder.imageDesc.setVisibility(View.GONE);

            // Media are scanned in order, and each image or video cover starts a new Picasso load
            // into the same ImageView, so the last such entry decides the picture; imageLoaded
            // records whether any did.
            if (post.getPostMedias() != null && post.getPostMedias().size() > 0) {
                for (int i = 0; i < post.getPostMedias().size(); i++) {
                    VwTicariPostMedia postMedia = post.getPostMedias().get(i);

                    // Type 1 is a plain image; an entry with a null or empty URL is skipped and
                    // leaves imageLoaded unchanged.
                    if (postMedia.getMediaType() == 1) {
                        if (postMedia.getImageUrl() == null || postMedia.getImageUrl().isEmpty()) {
                            // no image
                            continue;
                        }
                        Picasso.with(viewHolderImageContext)
                                .load(postMedia.getImageUrl())
                                .placeholder(R.drawable.grey)
                                .into(viewHolder.image);
                        imageLoaded = true;

                    } else if (postMedia.getMediaType() == 2) {
                        // Type 2 always shows the play icon, and replaces the picture only when a
                        // cover URL is present.
                        Picasso.with(imageDescContext)
                                .load(R.drawable.play_icon)
                                .into(viewHolder.imageDesc);
                        viewHolder.imageDesc.setVisibility(View.VISIBLE);
                        if (postMedia.getVideoCoverImageUrl() != null && !postMedia.getVideoCoverImageUrl().isEmpty()) {
                            Picasso.with(viewHolderImageContext)
                                    .load(postMedia.getVideoCoverImageUrl())
                                    .placeholder(R.drawable.grey)
                                    .into(viewHolder.image);
                            imageLoaded = true;
                        }

                    } else if (postMedia.getMediaType() == 3) {
                        // Type 3 only shows the download icon and never sets the picture.
                        Picasso.with(imageDescContext)
                                .load(R.drawable.download_icon)
                                .into(viewHolder.imageDesc);
                        viewHolder.imageDesc.setVisibility(View.VISIBLE);
                    }
                }
            }

            // With no usable image or cover, for example a post whose only media entry is type 3,
            // a fixed default cover is loaded so the recycled row doesn't keep the previous post's
            // picture.
            if (imageLoaded == false) {
                Picasso.with(viewHolderImageContext)
                        .load("https://static.example/mobile_files/default_cover.jpg")
                        .placeholder(R.drawable.grey)
                        .into(viewHolder.image);
            }
            // Applied on every bind, so all rows show the picture at half opacity.
            viewHolder.image.setAlpha(0.5f);

            return convertView;
        }

        /**
         * Filled once per inflated cell and cached in its tag, so findViewById runs only when a
         * new cell is inflated.
         */
        private class ViewHolder {
            BaseTextView title;
            BaseTextView description;
            BaseTextView date;
            ImageView image;
            ImageView imageDesc;
        }
    }
}
