/*
 * Shows one post in full: title, content, date, its links as tappable rows, and its media as a
 * cover image with a click action. newInstance stores the post as JSON in the arguments, and
 * onCreateView reads it back, fills the views, and walks first the links and then the media. The
 * media loop picks the cover and sets a click handler, on the image holder for videos or on the
 * image for attachments. A download-complete receiver is registered in onCreateView and
 * unregistered in onDestroyView, and it shows a toast each time it fires. Non-PDF attachments are
 * downloaded only after the storage permission check passes.
 */
package cyriro.com.tr.vwsatis.home.fragment;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.utilities.FileUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.FormatUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.home.models.VwTicariPostMedia;
import cyriro.com.tr.vwsatis.home.models.VwTicariPostLink;
import cyriro.com.tr.vwsatis.home.models.response.VwTicariPostDTO;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class PostDetailFragment extends BaseFragment {

    private BaseTextView title, date, text;
    private ImageView image, holderIcon;
    private LinearLayout linkContainer;
    private RelativeLayout imageHolder;
    /**
     * Rebuilt from the arguments on every onCreateView, so each new view works on a freshly parsed
     * copy of the post.
     */
    private VwTicariPostDTO postDTO;
    /**
     * The PDF click handler reads this field when clicked, not when the handler is created, so it
     * holds the URL of the last PDF attachment the media loop met.
     */
    private String pdfUrl;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The post is kept in the argument Bundle as JSON, so a fragment the system recreates reads it
     * back in onCreateView.
     */
    public static PostDetailFragment newInstance(VwTicariPostDTO postDTO) {
        PostDetailFragment fragment = new PostDetailFragment();
        Bundle args = new Bundle();
        args.putString("post", GsonUtilities.getInstance().toJson(postDTO));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();

        // Returns the base view without reading the arguments or registering the receiver;
        // onDestroyView handles that case.
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);
        // Requires arguments set by newInstance, because getArguments is read without a null
        // check. The JSON is parsed back into a new VwTicariPostDTO each time the view is created.
        postDTO = GsonUtilities.getInstance().fromJson(getArguments().getString("post"), VwTicariPostDTO.class);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_post_detail), null);

        activity.cancelAllExecutingServerRequests();

        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);

        // Registered on every view creation. The matching unregister is in onDestroyView.
        getContext().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        ViewGroup fragReferenceView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_news_detail, container, false);

        title = fragReferenceView.findViewById(R.id.mainflow_news_item_title);
        text = fragReferenceView.findViewById(R.id.mainflow_news_item_description);
        date = fragReferenceView.findViewById(R.id.fragment_news_detail_date);
        image = fragReferenceView.findViewById(R.id.fragment_news_detail_image);
        linkContainer = fragReferenceView.findViewById(R.id.link_holder);
        holderIcon = fragReferenceView.findViewById(R.id.fragment_news_detail_image_direct);
        imageHolder = fragReferenceView.findViewById(R.id.image_holder);

        title.setText(postDTO.getTitle());
        text.setText(postDTO.getContent());
        date.setText(FormatUtilities.ConvertStringDateToFormattedDateString(postDTO.getCreateDate()));

        // Each link gets its own inflated row. Rows are appended in list order, and only the title
        // responds to taps.
        if(postDTO.getPostLinks() != null && postDTO.getPostLinks().size() > 0)
        {
            for(VwTicariPostLink postLink : postDTO.getPostLinks()) {
                View linkRow = getActivity().getLayoutInflater().inflate(R.layout.view_news_detail_link, null);
                BaseTextView linkTitle = linkRow.findViewById(R.id.news_detail_link_title);
                final BaseTextView linkUrl = linkRow.findViewById(R.id.news_detail_link_url);
                linkTitle.setText(postLink.getTitle());
                linkUrl.setText(postLink.getUrl());
                linkContainer.addView(linkRow);

                linkTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = linkUrl.getText().toString().contains("http") ? linkUrl.getText().toString() : "http://" + linkUrl.getText().toString();
                        Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                        startActivity(i);
                    }
                });

            }
        }

        // Set only when a type 1 or type 2 entry starts a cover load; otherwise the default cover
        // is loaded after the loop.
        boolean hasImage = false;
        if(postDTO.getPostMedias() != null && postDTO.getPostMedias().size() > 0)
        {
            // Entries are handled in list order. Every image load targets the same view, so the
            // last entry that loads one decides the cover, and a later video replaces the holder's
            // click handler.
            for(VwTicariPostMedia media : postDTO.getPostMedias()){
                if(media.getMediaType() == 1)
                {
                    if(media.getImageUrl() != null && !media.getImageUrl().isEmpty()) {
                        Picasso.with(getContext())
                                .load(media.getImageUrl())
                                .placeholder(R.drawable.grey)
                                .into(image);
                        hasImage = true;

                    }
                }
                else if(media.getMediaType() == 2)
                {
                    // The play icon is set before the URL check, so a video without a URL still
                    // shows the icon but gets no cover and no click handler from this entry.
                    holderIcon.setImageResource(R.drawable.play_icon);

                    String videoUrl = "";
                    if(media.getVideoUrl() == null || media.getVideoUrl().isEmpty())
                        continue;

                    if(media.getVideoCoverImageUrl() != null && !media.getVideoCoverImageUrl().isEmpty()){
                        Picasso.with(getContext())
                                .load(media.getVideoCoverImageUrl())
                                .placeholder(R.drawable.grey)
                                .into(image);
                        hasImage = true;
                    }

                    if(media.getVideoUrl().contains("youtube"))
                    {
                        // The lookbehind matches right after watch?v=, /videos/ or embed/ and
                        // takes characters up to the first #, & or ?. For a URL ending in
                        // watch?v=abc12&t=30 the group is abc12. With no match, videoUrl stays
                        // empty and the handler passes an empty id.
                        Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
                        Matcher matcher = pattern.matcher(media.getVideoUrl());
                        if (matcher.find()){
                            videoUrl = matcher.group();
                        }

                        final String finalVideoUrl = "https://www.youtube.com/embed/"+videoUrl+"?rel=0&amp;showinfo=0";
                        // Copied into a final local so the click handler can capture it.
                        final String finalVideoId = videoUrl;

                        imageHolder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FileUtilities.watchYoutubeVideo(getContext(), finalVideoId);
                            }
                        });
                    }
                    else if(media.getVideoUrl().contains("vimeo")){
                        // The last path segment is taken as the video id, so a path ending in
                        // /channels/staff/12345 gives 12345. String.split drops trailing empty
                        // strings, so a trailing slash still gives the number.
                        List<String> groups = new ArrayList<String>(Arrays.asList(media.getVideoUrl().split("/")));
                        
                        if(groups.size() > 0)
                            videoUrl = "https://player.vimeo.com/video/"+groups.get(groups.size()-1)+"?autoplay=1&title=0&byline=0&portrait=0&api=1#t=0m5s";

                        final String finalVideoUrl = videoUrl;
                        imageHolder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(finalVideoUrl));
                                startActivity(i);
                            }
                        });
                    }
                    else if(media.getVideoUrl().contains(".mp4"))
                    {
                        final String finalVideoUrlmp4 = media.getVideoUrl();
                        imageHolder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse(finalVideoUrlmp4));
                                // setDataAndType replaces the data set in the constructor and adds
                                // the video/mp4 type, so Android chooses among apps that declare
                                // they handle that type.
                                i.setDataAndType(Uri.parse(finalVideoUrlmp4), "video/mp4");
                                startActivity(i);
                            }
                        });
                    }
                }
                else if(media.getMediaType() == 3)
                {
                    if(media.getAttachmentUrl() != null && !media.getAttachmentUrl().isEmpty())
                    {
                        // The extension is the text after the last dot, so report.pdf gives pdf.
                        // With no dot, lastIndexOf gives -1, the whole URL is taken, and the file
                        // goes to the download branch.
                        String ext = media.getAttachmentUrl().substring(media.getAttachmentUrl().lastIndexOf('.') + 1);

                        // Type 3 does not set hasImage. When no image or video cover was loaded,
                        // the default cover load after the loop targets this same image.
                        imageHolder.setVisibility(View.VISIBLE);
                        holderIcon.setImageResource(R.drawable.download_icon);
                        // Picasso throws on a blank path. A blank URL goes as null, which
                        // shows the placeholder.
                        Picasso.with(getContext())
                                .load(StringUtils.defaultIfBlank(media.getImageUrl(), null))
                                .placeholder(R.drawable.grey)
                                .into(image);

                        // contentEquals is case-sensitive, so an extension such as PDF goes to the
                        // download branch.
                        if(ext.contentEquals("pdf"))
                        {
                            pdfUrl = media.getAttachmentUrl();
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    FileUtilities.openFile(getContext(), pdfUrl);
                                }
                            });
                        }
                        else
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // When the permission has to be requested, this returns false
                                    // at once and nothing is downloaded on this tap; the user must
                                    // tap again after granting.
                                    if(isStoragePermissionGranted()) {
                                        Toast.makeText(getContext(), "Dosya indirme işlemi başlamıştır. Süreci bildirimlerden takip edebilirsiniz.", Toast.LENGTH_LONG).show();
                                        FileUtilities.downloadFile(getContext(), media.getAttachmentUrl(), "İndirilen dosya", "Northwind Ticari Araç Dosyası");
                                    }
                                }
                            });
                    }
                }
            }
        }

        // Reached when no type 1 entry had an image URL and no type 2 entry had both a video URL
        // and a cover URL.
        if(!hasImage){
            Picasso.with(getContext())
                    .load("https://cdn.example/mobile_files/default_cover.jpg")
                    .placeholder(R.drawable.grey)
                    .into(image);
        }

        return fragReferenceView;
    }

    /**
     * On API 23 and later the permission is checked at run time. When it is missing, the system
     * dialog is requested with request code 1 and false is returned straight away, because the
     * answer only arrives later through the activity's permission callback.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onDestroyView() {
        try{
            // unregisterReceiver throws when the receiver was never registered, for example when
            // onCreateView returned early. The exception is swallowed so super.onDestroyView
            // still runs.
            if(onComplete != null)
                getActivity().unregisterReceiver(onComplete);
        }catch(Exception ex)
        {

        }
        super.onDestroyView();
    }

    /**
     * Created with the fragment and kept for its lifetime, so the same instance is registered and
     * unregistered. It has no download id filter, so the toast shows for any DownloadManager
     * download that completes while it is registered.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            Toast.makeText(getContext(), "İndirme Tamamlandı!", Toast.LENGTH_LONG).show();
        }
    };
}
