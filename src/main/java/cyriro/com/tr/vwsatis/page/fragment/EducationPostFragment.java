/*
 * Shows the education posts of one category as a list and opens a post's detail when a row is
 * tapped. newInstance stores the category in the arguments, and onCreateView reads it back, sets
 * up the toolbar and analytics, and sends a GET to Post/GetEducationPosts with it as categoryId.
 * The success listener stores the returned array in posts and attaches a ListViewAdapter, which
 * reads posts for every row and reports zero rows until they arrive. Each row shows the trimmed
 * content, the title rendered from HTML and a half-transparent image picked from the post's media,
 * with a play or download icon over it.
 */
package cyriro.com.tr.vwsatis.page.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.BlockUI;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.page.models.EducationPostMedia;
import cyriro.com.tr.vwsatis.page.models.response.EducationPostResponseDTO;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EducationPostFragment extends BaseFragment {
    private FirebaseAnalytics firebaseAnalytics;

    private ListView listView;
    private int postCategory;
    private List<EducationPostResponseDTO> posts;
    private List<EducationPostMedia> postMedia;

    public static EducationPostFragment newInstance(int postCategory) {
        EducationPostFragment educationPostFragment = new EducationPostFragment();
        // The category is kept in the arguments, so a fragment the system recreates reads it back
        // in onCreateView, and is sent as the categoryId request parameter.
        Bundle args = new Bundle();
        args.putInt("postCategory", postCategory);
        educationPostFragment.setArguments(args);
        return educationPostFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no activity attached, the base view is returned and no request is sent.
        SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments getArguments
        // returns null and this line throws.
        postCategory = getArguments().getInt("postCategory");

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_education_post), null );

        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        activity.getToolbar().setVisibility(View.VISIBLE);
        activity.setTitle("Eğitimler");


        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_education_posts, container, false);

        this.listView = (ListView) rootView.findViewById(R.id.education_list_view);

        HashMap<String, String> additionalParams = new HashMap<>();
        additionalParams.put("categoryId", Integer.toString(postCategory));


        // The list has no adapter until the success listener runs, so nothing but the empty view
        // can show before the reply.
        activity.new Request("Post/GetEducationPosts", EducationPostResponseDTO[].class)
                .blockUI(BlockUI.CONTENT_NOT_READY)
                .additionalParameters(additionalParams)
                .successListener((ServerManager.SuccessListener<EducationPostResponseDTO[]>) educationPostResponseDTOS -> {
                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, getString(R.string.analytics_education));
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, analyticsBundle);

                    // Arrays.asList wraps the reply array as a fixed-size list, and a fresh
                    // adapter reads it through the posts field.
                    posts = Arrays.asList(educationPostResponseDTOS);
                    listView.setAdapter(new ListViewAdapter());
                })
                .forView(rootView)
                .get();

        // ListView shows this view whenever the adapter is missing or reports zero rows, which
        // covers both the loading state and an empty reply.
        this.listView.setEmptyView(rootView.findViewById(android.R.id.empty));

        this.listView.setOnItemClickListener((parent, view, position, id) -> {
            // getItemAtPosition goes through the adapter's getItem, which returns the post itself,
            // so the cast matches.
            EducationPostResponseDTO selectedItem = (EducationPostResponseDTO) listView.getItemAtPosition(position);

            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putInt(FirebaseAnalytics.Param.ITEM_ID,selectedItem.getId());
            analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.analytics_education_detail));
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle);

            // The detail fragment takes this fragment's place in the activity's home container.
            EducationPostFragment.this.replaceFragment(EducationPostDetailFragment.newInstance(selectedItem), R.id.home_fragment_container);
        });
        return rootView;
    }

    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // posts is still null until the first successful reply.
            return posts == null ? 0 : posts.size();
        }

        @Override
        public Object getItem(int position) {
            // Not guarded; the list only asks for positions below getCount.
            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            EducationPostResponseDTO item = posts.get(position);

            // A new row is inflated only when there is no recycled view to reuse; its child views
            // are cached once in a ViewHolder kept as the view's tag.
            if (view == null) {

                view = LayoutInflater.from(EducationPostFragment.this.getActivity()).inflate(R.layout.view_education_list_cell, null, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (BaseTextView) view.findViewById(R.id.item_title);
                viewHolder.description = (BaseTextView) view.findViewById(R.id.item_description);
                viewHolder.image = (ImageView) view.findViewById(R.id.item_image);
                viewHolder.imageDesc = (ImageView) view.findViewById(R.id.cover_image_desc);

                view.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // The content is shown as trimmed plain text, while the title below is parsed as HTML,
            // so markup in the title renders.
            viewHolder.description.setText(StringUtils.trim(item.getContent()));
            viewHolder.title.setText(Html.fromHtml(item.getTitle()));

            Context context = viewHolder.image.getContext();

            // isImageExist records whether any media entry loaded an image. hasDownload stops a
            // later image entry from hiding an icon set by a download entry.
            boolean isImageExist = false;
            boolean hasDownload = false;
            // A recycled row may still show the previous post's play or download icon.
            viewHolder.imageDesc.setVisibility(View.GONE);

            // Media type 1 is an image, 2 a video with a cover image, 3 a downloadable file
            if(item.getPostMedias() != null && item.getPostMedias().size() > 0){
                // Entries are handled in list order, and each image load replaces the previous one
                // in the same view. For example, [video, image] ends with the image and no icon,
                // while [file, image] ends with the image and the download icon.
                for (EducationPostMedia media : item.getPostMedias()) {

                    if(media.getMediaType() == 1){
                        if (media.getImageUrl() != null && !media.getImageUrl().isEmpty()) {
                            Picasso.with(context).load(media.getImageUrl()).placeholder(R.drawable.grey)
                                    .into(viewHolder.image);
                            isImageExist = true;

                            if(hasDownload != true){ viewHolder.imageDesc.setVisibility(View.GONE); }
                        }
                    }

                    else if(media.getMediaType() == 2){
                        viewHolder.imageDesc.setImageResource(R.drawable.play_icon);
                        viewHolder.imageDesc.setVisibility(View.VISIBLE);

                        if (media.getVideoCoverImageUrl() != null && !media.getVideoCoverImageUrl().isEmpty()) {
                            Picasso.with(context).load(media.getVideoCoverImageUrl()).placeholder(R.drawable.grey)
                                    .into(viewHolder.image);
                            isImageExist = true;
                        }
                    }

                    else if(media.getMediaType() == 3){
                        viewHolder.imageDesc.setImageResource(R.drawable.download_icon);
                        viewHolder.imageDesc.setVisibility(View.VISIBLE);
                        hasDownload = true;
                    }
                }
            }

            // A default picture is loaded when the post has no media, or when its image and video
            // entries have no URLs.
            if (!isImageExist) {
                Picasso.with(context).load("https://cdn.example/mobile/default_pdf.jpg").placeholder(R.drawable.grey)
                        .into(viewHolder.image);
            }
            // Every row's image is dimmed to half opacity, whichever source it came from.
            viewHolder.image.setAlpha(0.5F);

            return view;
        }

        /**
         * Caches the row's child views so they are looked up once per inflated row.
         */
        private class ViewHolder {
            ImageView image;
            ImageView imageDesc;
            BaseTextView date;
            BaseTextView description;
            BaseTextView title;
        }
    }
}
