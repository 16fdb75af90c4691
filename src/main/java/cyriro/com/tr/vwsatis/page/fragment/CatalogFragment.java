/*
 * Lists brochure posts and opens a post's detail screen when one is tapped, logging analytics for
 * the list view and for each selection. onCreateView cancels the host activity's pending requests,
 * then sends a GET for posts filtered to the brochure type. The success callback stores them in
 * posts and attaches the adapter, which reads that field. Each row shows the post's title, trimmed
 * content, formatted date and a cover picked from its media list, with an overlay icon for some
 * media types.
 */
package cyriro.com.tr.vwsatis.page.fragment;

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
import cyriro.com.tr.vwsatis.home.fragment.PostDetailFragment;
import cyriro.com.tr.vwsatis.home.models.HomeEnums;
import cyriro.com.tr.vwsatis.home.models.VwTicariPostMedia;
import cyriro.com.tr.vwsatis.home.models.response.VwTicariPostDTO;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CatalogFragment extends BaseFragment {

    public static CatalogFragment newInstance() {
        CatalogFragment fragment = new CatalogFragment();
        return fragment;
    }

    private ListView listView;
    private List<VwTicariPostMedia> postMedia;
    private String postType;
    private List<VwTicariPostDTO> posts;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SecureHomeActivity activity = (SecureHomeActivity) getActivity();

        // With no attached activity, the base view is returned and nothing below runs, so no
        // request is sent.
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_catalog), null);

        // Runs before the brochure request below is sent, so that request is not among those
        // cancelled.
        activity.cancelAllExecutingServerRequests();

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_page_catalog, container, false);

        activity.getToolbar().setVisibility(View.VISIBLE);
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        activity.setToolbarTitle(R.string.page_catalog_navigation_title);
        setToolbarIconVisibility(ToolbarIconType.PROFILE);

        listView = (ListView) rootView.findViewById(R.id.catalog_list_view);
        // The post type travels as an extra parameter named postType rather than in a request
        // body.
        HashMap<String,String> map = new HashMap<>();
        map.put("postType",HomeEnums.PostType.Brochure);
        activity.new Request<VwTicariPostDTO[]>("Post/GetPosts", VwTicariPostDTO[].class)
                .blockUI(BlockUI.CONTENT_NOT_READY)
                .additionalParameters(map)
                .successListener(new ServerManager.SuccessListener<VwTicariPostDTO[]>() {
                    @Override
                    public void onSuccess(VwTicariPostDTO[] response) {

                        // Logs a list view under the brochure category each time posts arrive,
                        // before the adapter is attached.
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, getString(R.string.analytics_brochure));
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);

                        // Arrays.asList wraps the response array without copying, giving a
                        // fixed-size list that the adapter indexes into.
                        posts = Arrays.asList(response);
                        NewsListFragmentListViewAdapter adapter = new NewsListFragmentListViewAdapter();
                        listView.setAdapter(adapter);
                    }

                })
                .forView(rootView)
                .get();
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                // The tapped post's id and the brochure content type are logged before the detail
                // screen replaces this one in the home container.
                VwTicariPostDTO vwTicariPostDTO = (VwTicariPostDTO) listView.getItemAtPosition(pos);

                Bundle bundle = new Bundle();
                bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, vwTicariPostDTO.getId());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,getString(R.string.analytics_brochure));
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                replaceFragment(PostDetailFragment.newInstance(vwTicariPostDTO), R.id.home_fragment_container);
            }

        });

        return rootView;
    }

    class NewsListFragmentListViewAdapter extends BaseAdapter {

        private class ViewHolder {

            private ImageView imageDesc;

            private BaseTextView title;

            private BaseTextView description;

            private BaseTextView date;

            private ImageView image;
        }

        @Override
        public int getCount() {
            // Returns 0 until the success callback has stored posts.
            if (posts == null)
                return 0;
            return posts.size();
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

            VwTicariPostDTO newsItemDTO = posts.get(position);
            ViewHolder holder;

            // Tracks whether any media entry started a cover load; when it stays false, the
            // default cover is used.
            boolean imageLoaded = false;
            // Inflates a row and caches its five views in a ViewHolder tag the first time. Later
            // calls with a recycled row reuse them.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                convertView = layoutInflater.inflate(R.layout.view_mainflow_list_cell, null, false);

                holder = new ViewHolder();
                holder.title = (BaseTextView) convertView.findViewById(R.id.mainflow_news_item_title);
                holder.description = (BaseTextView) convertView.findViewById(R.id.mainflow_news_item_description);
                holder.date = (BaseTextView) convertView.findViewById(R.id.mainflow_news_item_date);
                holder.image = (ImageView) convertView.findViewById(R.id.mainflow_news_item_image);
                holder.imageDesc = (ImageView) convertView.findViewById(R.id.cover_image_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String content = newsItemDTO.getContent();
            // StringUtils.trim returns null for null content instead of throwing.
            holder.description.setText(StringUtils.trim(content));
            // The title is parsed as HTML, so markup such as <b> is rendered rather than shown as
            // text.
            holder.title.setText(Html.fromHtml(newsItemDTO.getTitle()));
            holder.date.setText(FormatUtilities.ConvertStringDateToFormattedDateString(newsItemDTO.getCreateDate()));

            Context context = holder.image.getContext();
            // A recycled row may still show the previous post's play or download icon.
            holder.imageDesc.setVisibility(View.GONE);

            if (newsItemDTO.getPostMedias() != null
                    && newsItemDTO.getPostMedias().size() > 0)
            {
                // Every entry is visited in order and each one can change the overlay. An image
                // entry with a URL hides it, and a video or download entry shows its icon, so the
                // last of these wins. For example, media of [video, image] ends with the overlay
                // hidden.
                for (VwTicariPostMedia postMedia : newsItemDTO.getPostMedias()) {

                    // Type 1 entries supply the cover from their image URL and hide the overlay.
                    if (postMedia.getMediaType() == 1) {

                        // An image entry without a URL is skipped and leaves imageLoaded unchanged.
                        if(postMedia.getImageUrl() == null || postMedia.getImageUrl().isEmpty())
                            continue;

                        Picasso.with(context).
                                load(postMedia.getImageUrl()).
                                placeholder(R.drawable.grey).
                                into(holder.image);
                        holder.imageDesc.setVisibility(View.GONE);
                        imageLoaded = true;

                    } else if (postMedia.getMediaType() == 2) {

                        // The play icon is shown even when the entry has no cover URL. In that
                        // case imageLoaded is left unchanged and the default cover may be used.
                        holder.imageDesc.setImageResource(R.drawable.play_icon);
                        holder.imageDesc.setVisibility(View.VISIBLE);

                        if(postMedia.getVideoCoverImageUrl() == null || postMedia.getVideoCoverImageUrl().isEmpty())
                            continue;

                        Picasso.with(context).
                                load(postMedia.getVideoCoverImageUrl()).
                                placeholder(R.drawable.grey).
                                into(holder.image);
                        imageLoaded = true;
                    }
                    else if(postMedia.getMediaType() == 3)
                    {
                        // Type 3 entries only set the download icon and never load a cover, so a
                        // post whose only media is of this type gets the default cover.
                        holder.imageDesc.setImageResource(R.drawable.download_icon);
                        holder.imageDesc.setVisibility(View.VISIBLE);
                    }
                }
            }
            // No image was loaded from the post's media, fall back to the default cover
            if(!imageLoaded)
            {
                Picasso.with(context).
                        load("https://media.example/catalog/default_pdf.jpg").
                        placeholder(R.drawable.grey).
                        into(holder.image);
            }
            // Alpha is set on every call, so every row's cover is drawn at half opacity, recycled
            // or not.
            holder.image.setAlpha(0.5f);
            return convertView;
        }
    }
}
