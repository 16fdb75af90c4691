/*
 * Shows one education post: its title, content, formatted date, a tappable row for each link, and
 * a single media area. newInstance stores the post as JSON in the arguments, and onCreateView
 * parses it back before filling the views. onCreateView then walks the media list, where images
 * (type 1), videos (type 2) and file attachments (type 3) set the shared ImageView and its click
 * handlers. A default image is requested when no image or video cover was chosen. A receiver
 * registered in onCreateView and unregistered in onDestroyView shows a toast when a download
 * completes.
 */
package cyriro.com.tr.vwsatis.page.fragment;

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
import cyriro.com.tr.vwsatis.page.models.EducationPostLink;
import cyriro.com.tr.vwsatis.page.models.EducationPostMedia;
import cyriro.com.tr.vwsatis.page.models.response.EducationPostResponseDTO;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class EducationPostDetailFragment extends BaseFragment {

    private EducationPostResponseDTO postDTO;
    private BaseTextView date;

    private ImageView image;
    private BaseTextView text;
    private BaseTextView title;
    private LinearLayout linkContainer;
    private ImageView holderIcon;
    private RelativeLayout imageHolder;
    private String pdfUrl;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The post is kept in the argument Bundle as JSON, so a fragment the system recreates reads it
     * back in onCreateView.
     */
    public static EducationPostDetailFragment newInstance(EducationPostResponseDTO postDTO) {
        EducationPostDetailFragment fragment = new EducationPostDetailFragment();
        Bundle args = new Bundle();
        args.putString("post", GsonUtilities.getInstance().toJson(postDTO));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The intent's download id is never checked, so every download-complete broadcast this
     * receiver gets shows the same toast.
     */
    BroadcastReceiver onComplete=new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            Toast.makeText(getContext(), "İndirme Tamamlandı!", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SecureHomeActivity activity = (SecureHomeActivity) getActivity();

        // With no attached activity, the base view is returned before the arguments are read or
        // the receiver is registered. onDestroyView's try block covers this case.
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);
        // The precondition is that the fragment was built by newInstance, so the arguments exist
        // and hold the post JSON under "post".
        postDTO = GsonUtilities.getInstance().fromJson(getArguments().getString("post"), EducationPostResponseDTO.class);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_education_post_detail), null);


        activity.cancelAllExecutingServerRequests();
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        activity.getToolbar().setVisibility(View.VISIBLE);
        activity.setTitle("Eğitimler");

        // Registered each time the view is created. It is paired with the unregister in
        // onDestroyView.
        getContext().registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_fragment_education_post_detail, container, false);

        title = (BaseTextView) view.findViewById(R.id.mainflow_news_item_title);
        text = (BaseTextView) view.findViewById(R.id.mainflow_news_item_description);
        date = (BaseTextView) view.findViewById(R.id.fragment_news_detail_date);
        image = (ImageView) view.findViewById(R.id.fragment_news_detail_image);
        linkContainer =view.findViewById(R.id.link_holder);
        holderIcon =view.findViewById(R.id.fragment_news_detail_image_direct);
        imageHolder =view.findViewById(R.id.image_holder);

        title.setText(this.postDTO.getTitle());
        text.setText(this.postDTO.getContent());
        date.setText(FormatUtilities.ConvertStringDateToFormattedDateString(this.postDTO.getCreateDate()));

        boolean srcSelected = false;


        // Each link gets its own inflated row in linkContainer, added in list order. The click
        // listener reads the URL back from the row's own URL text view.
        if (this.postDTO.getPostLinks() != null && this.postDTO.getPostLinks().size() >0){
            for (EducationPostLink link : this.postDTO.getPostLinks())
            {
                View viewLink =getActivity().getLayoutInflater().inflate(R.layout.view_news_detail_link, null);
                final BaseTextView linkTitle = viewLink.findViewById(R.id.news_detail_link_title);
                final BaseTextView linkUrl = viewLink.findViewById(R.id.news_detail_link_url);
                linkTitle.setText(link.getTitle());
                linkUrl.setText(link.getUrl());
                linkContainer.addView(viewLink);
                linkTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String linkHref = "";

                        linkHref = linkUrl.getText().toString().contains("http") ? linkUrl.getText().toString() : "http://"+linkUrl.getText().toString();

                        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(linkHref)));
                    }
                });
            }
        }


        // All media write to the same ImageView and click listeners. When a post has several
        // media, a later item overwrites the image or handler set by an earlier one.
        if (this.postDTO.getPostMedias() != null && this.postDTO.getPostMedias().size() > 0){
            for (EducationPostMedia media :this.postDTO.getPostMedias() )
            {
                // An image sets srcSelected only if its URL is non-empty. A type 1 item with an
                // empty URL leaves the default image in play.
                if (media.getMediaType() == 1){ // image
                   if (media.getImageUrl() != null && !media.getImageUrl().isEmpty()) {
                       Picasso
                               .with(getContext())
                               .load(media.getImageUrl())
                               .placeholder(R.drawable.grey)
                               .into(image);
                       srcSelected =true;
                   }
                }
                else if (media.getMediaType() == 2){ //video
                    // The play icon is shown for every video item, even one whose video URL is
                    // null or empty.
                    holderIcon.setImageResource(R.drawable.play_icon);
                    if (media.getVideoUrl() != null && !media.getVideoUrl().isEmpty()) {
                        //video player
                        if (media.getVideoCoverImageUrl() != null && !media.getVideoCoverImageUrl().isEmpty()) {
                            srcSelected = true;
                            Picasso
                                    .with(getContext())
                                    .load(media.getVideoCoverImageUrl())
                                    .placeholder(R.drawable.grey)
                                    .into(image);
                        }
                        // The checks run in order: YouTube, then Vimeo, then ".mp4". A URL
                        // matching more than one test takes the first branch, and a URL matching
                        // none gets no click handler.
                        if (media.getVideoUrl().contains("youtube")){
                            String video_id = "";
                        // The lookbehind takes the characters after "watch?v=", "/videos/" or
                        // "embed/" up to the first '#', '&' or '?'. For example,
                        // "watch?v=abc123&t=5" yields "abc123". If nothing matches, the id stays
                        // empty.
                        Pattern compiledPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
                        Matcher matcher = compiledPattern.matcher(media.getVideoUrl());
                        if (matcher.find()){
                            video_id = (matcher.group());
                        }
                        String video = "https://www.youtube.com/embed/"+video_id+"?rel=0&amp;showinfo=0";
                        // A final copy is needed because the anonymous listener captures it.
                        final String finalVideoId = video_id;
                         imageHolder.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 FileUtilities.watchYoutubeVideo(getContext(), finalVideoId);
                             }
                         });
                    }
                        //vimeo
                        else if (media.getVideoUrl().contains("vimeo")){
                            // The last '/'-separated segment is taken as the Vimeo id. Trailing
                            // empty parts are dropped by split, so "…/12345" and "…/12345/" both
                            // give "12345".
                            ArrayList<String> videoUrlArr = new ArrayList<>(Arrays.asList(media.getVideoUrl().split("/")));
                            String videoUrl = "";
                            if (videoUrlArr.size() > 0){
                               videoUrl ="https://player.vimeo.com/video/"+videoUrlArr.get(videoUrlArr.size() -1)+"?autoplay=1&title=0&byline=0&portrait=0&api=1#t=0m5s";
                            }
                            String finalVideoUrl = videoUrl;
                            imageHolder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The built player URL is opened with ACTION_VIEW, so whatever
                                    // app handles that URL plays the video.
                                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(finalVideoUrl)));
                                }
                            });
                        }
                        //.mp4
                        else if (media.getVideoUrl().contains(".mp4")){
                            String videoUrlmp4 = media.getVideoUrl();
                            imageHolder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrlmp4));
                                    // setDataAndType sets the URI and the "video/mp4" type
                                    // together. Calling setType alone would clear the data set by
                                    // the constructor.
                                    intent.setDataAndType(Uri.parse(videoUrlmp4), "video/mp4");
                                    startActivity(intent);
                                }
                            });


                        }
                    }
                }
                else if (media.getMediaType() == 3) { //file
                    if (media.getAttachmentUrl() != null && !media.getAttachmentUrl().isEmpty()) {
                        String url = media.getAttachmentUrl();
                        // The extension is the text after the last '.'. For "doc.v2.pdf" it is
                        // "pdf". With no '.', lastIndexOf gives -1 and the whole URL is used. The
                        // comparison below is case-sensitive, so "PDF" takes the download branch.
                        String fileType = url.substring(url.lastIndexOf('.') + 1);
                        // The image holder is made visible only in this attachment branch.
                        imageHolder.setVisibility(View.VISIBLE);
                        holderIcon.setImageResource(R.drawable.download_icon);
                        // Picasso throws on a blank path. A blank URL goes as null, which
                        // shows the placeholder.
                        Picasso
                                .with(getContext())
                                .load(StringUtils.defaultIfBlank(media.getImageUrl(), null))
                                .placeholder(R.drawable.grey)
                                .into(image);

                        if (fileType.contentEquals("pdf")){
                            // pdfUrl is a field read when the click happens. If a post has several
                            // PDF attachments, the listener opens the URL of the last one
                            // processed.
                            pdfUrl = media.getAttachmentUrl();



                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    FileUtilities.openFile(getContext(), pdfUrl);
                                }
                            });
                        }
                        else{
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without permission, this call asks for it and returns false,
                                    // so that tap downloads nothing. The download starts only on a
                                    // later tap, once permission has been granted.
                                    if (isStoragePermissionGranted()){
                                        Toast.makeText(getContext(), "Dosya indirme işlemi başlamıştır. Süreci bildirimlerden takip edebilirsiniz.", Toast.LENGTH_LONG).show();
                                        FileUtilities.downloadFile(getContext(), media.getAttachmentUrl(), "İndirilen dosya", "Example Ticari Araç Dosyası");
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        // srcSelected is set only by a type 1 image or a type 2 cover. In every other case,
        // including a post whose media are only attachments, the default image is requested last
        // into the same ImageView.
        if (srcSelected == false){
            Picasso
                    .with(getContext())
                    .load("https://m.autodealer.example/ticariarac/mobile_files/dmobile_defaultpdf.jpg")
                    .placeholder(R.drawable.grey)
                    .into(image);
        }

        return view;
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted. On API 23 and above without the
     * grant, it starts the runtime request with request code 1 and returns false right away.
     */
    public  boolean isStoragePermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }

    @Override
    public void onDestroyView() {
        // unregisterReceiver throws if the receiver was never registered, for example after
        // onCreateView returned early. getActivity can also be null here. Any exception is
        // swallowed so super.onDestroyView always runs.
        try {
//unregister broadcast intent
            if (onComplete !=null)
            {
                getActivity().unregisterReceiver(onComplete);
            }
        }
        catch (Exception ex){

        }
        super.onDestroyView();
    }

}
