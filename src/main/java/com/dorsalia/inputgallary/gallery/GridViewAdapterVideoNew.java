/*
 * Feeds a RecyclerView grid of media files, binds each entry's thumbnail and formatted file size,
 * and turns taps into either clip selection or popup playback. When a network connection is
 * active, a tap goes through an interstitial ad, and the ad's close callback replays the stored
 * view and position into clickOnVideo; with no ad ready or no network, clickOnVideo runs at once.
 * clickOnVideo checks the clip's duration, then selectSingleOrMulti either appends to
 * GalleryActivityNew's selected list (at most 10) or plays the item through play(). The item list
 * sits in a static field, so the static playback methods read whatever list the most recently
 * built adapter was given, and play() reads and updates many static fields of GalleryActivityNew
 * and the popup services.
 */
package com.dorsalia.inputgallary.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bravetor.videopopupplayer.R;

import com.dorsalia.player.MainActivity;
import com.dorsalia.service.Defaultserv;
import com.dorsalia.service.serv;
import com.dorsalia.service.serv2;
import com.dorsalia.service.serv3;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GridViewAdapterVideoNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Index of the item last sent to playInPopup.
     */
    public static int currentpos;
    /**
     * Static, so every instance and the static playback methods share the list of the most
     * recently constructed adapter.
     */
    public static List<MediaModel> mGalleryModelList;
    /**
     * Static ad slot between 1 and 3, chosen again by setIndex whenever an adapter is built with a
     * non-empty list.
     */
    public static int AD_INDEX = 2;
    /**
     * Target of the pending tap, kept with pos so the ad's close callback can finish the tap after
     * the interstitial is dismissed.
     */
    private View view1;
    private int pos;

    public BucketGridAdapterVideoNew context;
    private GalleryActivityNew mContext;
    /**
     * Screen width in pixels, filled in by each ViewHolder constructor and read during binding to
     * size thumbnails.
     */
    private int mWidth;
    private int AD_TYPE = 2;
    int unusedCount = 0;

    private int POST_TYPE = 1;
    /**
     * Cleared while addSelectedVideo runs; clickOnVideo ignores taps while it is false.
     */
    boolean clickEnabled = true;
    int loadedCount = 0;
    int errorCount = 0;
    int pendingCount = 0;
    int skipCount = 0;
    List<Object> pendingItems = new ArrayList();
    private GalleryActivityNew main;
    private boolean mIsFromVideo;
    BucketGridAdapterVideoNew bucketAdapter;
    LayoutInflater inflater;
    private String bucketName;
    private int bucketId;
    /**
     * Replaced by a freshly built, loading ad on every bind.
     */
    private InterstitialAd mInterstitialAdMob;

    public GridViewAdapterVideoNew(GalleryActivityNew activity, int padding, List<MediaModel> mGalleryModelList, boolean isFromVideo, BucketGridAdapterVideoNew bucketAdapter, String bucketName, int bucketId) {
        GalleryActivityNew.isBucketload = 2;
        this.mGalleryModelList = mGalleryModelList;
        this.main = activity;
        this.mIsFromVideo = isFromVideo;
        this.bucketAdapter = bucketAdapter;
        this.bucketName = bucketName;
        this.bucketId = bucketId;
        this.inflater = LayoutInflater.from(activity);
        // Installs a grid layout manager with the activity's gridCol column count on the
        // activity's grid, so building the adapter also reconfigures that RecyclerView.
        this.main.imagegrid.setLayoutManager(new GridLayoutManager(this.main, this.main.gridCol));
        // An empty list skips setIndex, whose loop needs at least one item, and leaves the
        // previous static AD_INDEX in place.
        if (mGalleryModelList.size() >= 1)
            AD_INDEX = setIndex();

        if (this.main.gridCol == 2) clickEnabled = true;
        else clickEnabled = true;

    }

    /**
     * Holds the thumbnail, size label and open button of one grid cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView sizeText;
        TextView openButton;

        public ViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            this.sizeText = (TextView) view.findViewById(R.id.size);

            this.openButton = (TextView) view.findViewById(R.id.btnopen);

            // Records the display width in the adapter's mWidth, which onBindViewHolder relies on;
            // a holder is created before it is bound, so mWidth is set by then. The first square
            // of one third of the width, e.g. 360 px on a 1080 px screen, is overwritten when the
            // cell is bound.
            mWidth = main.getResources().getDisplayMetrics().widthPixels;
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) this.thumbnail
                    .getLayoutParams();
            params.width = (mWidth / 3);
            params.height = (mWidth / 3);
            thumbnail.setLayoutParams(params);

        }
    }

    /**
     * Publishes the chosen item's URL in GalleryActivityNew.videourl for play() to use, and
     * records its position in currentpos.
     */
    static void playInPopup(int position) {

        GalleryActivityNew.videourl = mGalleryModelList.get(position).url;
        currentpos = position;
        play();
    }

    /**
     * Plays GalleryActivityNew.videourl the way playInPopup does; the camera's recording comes
     * here too.
     */
    static void play() {

        // check fullscreen mode or not
        if (GalleryActivityNew.FullScreenMode) {

            // Full-screen mode hands the URL to MainActivity in the "id" extra instead of starting
            // any popup service.
            Intent n = new Intent(GalleryActivityNew.navigation,
                    MainActivity.class);
            n.putExtra("id", GalleryActivityNew.videourl);
            GalleryActivityNew.navigation.startActivity(n);
            GalleryActivityNew.navigation.overridePendingTransition(
                    R.anim.slide_in_right, R.anim.slide_out_left);

        } else {


            // check whether multiple view is enabled by user

            if (GalleryActivityNew.settings.getMultipleView()) {

                // Multiple-view mode caps popups at 3 using the shared counter, which each
                // successful service start below increments.
                if (GalleryActivityNew.counter == 3) {

                    Toast.makeText(GalleryActivityNew.navigation,
                            "Maximum Of 3 Popups Allowed", Toast.LENGTH_LONG)
                            .show();

                } else {

                    // we limit to maximum 3 popups
                    if (GalleryActivityNew.servic1) {

                        // The first slot starts serv only when the URL differs from what serv last
                        // played; a repeated URL starts nothing and shows no message.
                        if (!GalleryActivityNew.videourl.equals(serv.previous_url_service1)) {

                            GalleryActivityNew.counter++;

                            GalleryActivityNew.flag_check_popup2 = 200;

                            // start another service

                            Intent n = new Intent(GalleryActivityNew.navigation,
                                    serv.class);
                            n.putExtra("mode", "popup");
                            GalleryActivityNew.navigation.startService(n);


                            Toast.makeText(GalleryActivityNew.navigation,
                                    "You can resize the Popup by Pinch/Zoom",
                                    Toast.LENGTH_LONG).show();

                        }

                    } else if (GalleryActivityNew.servic2) {

                        // A video height of 1080 in serv blocks a second popup entirely.
                        if (serv.videoHeight == 1080) {

                            Toast.makeText(GalleryActivityNew.navigation,
                                    "Only one Popup allowed ", Toast.LENGTH_SHORT)
                                    .show();

                        } else {

                            // The URL must differ from the last URLs of both serv and serv2, so
                            // the same video is not opened in two popups.
                            if (!GalleryActivityNew.videourl.equals(serv.previous_url_service1) &&
                                    !GalleryActivityNew.videourl.equals(serv2.previous_url_service2)) {

                                GalleryActivityNew.counter++;
                                GalleryActivityNew.flag_check_popup3 = 300;

                                Intent n = new Intent(GalleryActivityNew.navigation,
                                        serv2.class);
                                n.putExtra("mode", "popup");
                                GalleryActivityNew.navigation.startService(n);
                                Toast.makeText(GalleryActivityNew.navigation,
                                        "You can resize the Popup by Pinch/Zoom",
                                        Toast.LENGTH_LONG).show();

                            } else {


                                Toast.makeText(GalleryActivityNew.navigation,
                                        "Video already Playing in Popup",
                                        Toast.LENGTH_LONG).show();
                            }

                        }
                    } else if (GalleryActivityNew.servic3) {

                        // The third slot compares against the last URLs of all three services.
                        if (!GalleryActivityNew.videourl.equals(serv3.previous_url_service3) &&
                                !GalleryActivityNew.videourl.equals(serv2.previous_url_service2) &&
                                !GalleryActivityNew.videourl.equals(serv.previous_url_service1)) {

                            GalleryActivityNew.counter++;
                            GalleryActivityNew.flag_check_popup4 = 400;
                            Intent n = new Intent(GalleryActivityNew.navigation,
                                    serv3.class);
                            n.putExtra("mode", "popup");
                            GalleryActivityNew.navigation.startService(n);

                            Toast.makeText(GalleryActivityNew.navigation,
                                    "You can resize the Popup by Pinch/Zoom",
                                    Toast.LENGTH_LONG).show();


                        } else {


                            Toast.makeText(GalleryActivityNew.navigation,
                                    "Video already Playing in Popup",
                                    Toast.LENGTH_LONG).show();
                        }

                    }

                }

            } else {

                // Single-view mode applies the same limit of 3 but does not increment counter
                // here.
                if (GalleryActivityNew.counter == 3) {

                    Toast.makeText(GalleryActivityNew.navigation, "Maximum limit over",
                            Toast.LENGTH_LONG).show();
                } else {

                    if (GalleryActivityNew.videourl.equals(Defaultserv.previous_url_service4)) {

                        Toast.makeText(GalleryActivityNew.navigation, "Video already Playing in Popup", Toast.LENGTH_SHORT)
                                .show();


                    } else {
                        GalleryActivityNew.flag_check_popup1 = 100;
                        // Without braces, this if guards only the Toast, so the resize hint
                        // appears only when Defaultserv.ConDefSer is null, while the service below
                        // starts in either case.
                        if (Defaultserv.ConDefSer == null)

                            Toast.makeText(GalleryActivityNew.navigation,
                                    "You can resize the Popup by Pinch/Zoom",
                                    Toast.LENGTH_LONG).show();

                        Intent n = new Intent(GalleryActivityNew.navigation,
                                Defaultserv.class);
                        n.putExtra("mode", "popup");
                        GalleryActivityNew.navigation.startService(n);
                        GalleryActivityNew.navigation.overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_left);
                    }


                }

            }

        }

    }

    /**
     * Reads the clip's duration in milliseconds with MediaMetadataRetriever; any failure
     * (unreadable file, missing metadata, unparsable value) leaves dur at 0, which the video
     * branch then treats as too short.
     */
    private void clickOnVideo(View v, int position) {
        if (clickEnabled) {
            String selectedUrl = mGalleryModelList.get(position).url;
            long dur = 0;
            try {
                MediaMetadataRetriever meta = new MediaMetadataRetriever();
                try {
                    meta.setDataSource(selectedUrl);
                    dur = Long.parseLong(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    // release runs in finally, so the retriever is freed even when setDataSource
                    // or parsing throws.
                    meta.release();
                }
            } catch (Exception e) {

            }
            // Image input skips the duration check, and any other inputType ignores the tap.
            if (main.inputType.equals("video")) {
                // Video needs at least one second: e.g. 850 ms opens the alert, while 12000 ms is
                // selected and, if added, adds 12000 to TotalTime.
                if (dur >= 1000) {
                    // TotalTime counts only a clip that addSelectedVideo actually adds.
                    int clips = GalleryActivityNew.selectedVideoPathLocal.size();
                    selectSingleOrMulti(selectedUrl, position);
                    // Comparing sizes keeps TotalTime unchanged when the list is full or when
                    // single mode plays the item instead of adding it.
                    if (GalleryActivityNew.selectedVideoPathLocal.size() > clips)
                        main.TotalTime += dur;

                } else {
                    alertDialog();
                }

            } else if (main.inputType.equals("image"))
                selectSingleOrMulti(selectedUrl, position);

        }
    }


    private void selectSingleOrMulti(String selectedvideo, int position) {
        // Only the exact strings "multy" and "single" act; any other value of
        // isHalfviewVisibleflag drops the selection.
        if (main.isHalfviewVisibleflag.equals("multy")) {
            addSelectedVideo(selectedvideo);
        } else if (main.isHalfviewVisibleflag.equals("single")) {
            selectOnevideo(position);
        }
    }

    /**
     * True only when an active network exists and reports connected; this decides whether a tap
     * goes through the interstitial.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null &&
                activeNetwork.isConnected())
            return true;
        else
            return false;
    }

    private void selectOnevideo(int position) {

        playInPopup(position);
    }

    private void loadAdmobAd() {
        // Requests an ad into whatever interstitial mInterstitialAdMob holds at that moment.
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds an interstitial for the configured ad unit without loading it; loadAdmobAd starts the
     * loading separately.
     */
    private InterstitialAd showAdmobFullAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(main);
        interstitialAd.setAdUnitId(main.getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }


            public void onAdOpened() {
            }


            // After the ad is dismissed, a new ad is requested and the tap saved in view1 and pos
            // is carried out, so the selection happens only once the user closes the ad.
            public void onAdClosed() {

                loadAdmobAd();
                clickOnVideo(view1, pos);

            }
        });
        return interstitialAd;
    }


    void addSelectedVideo(String selectedVideoPath) {
        clickEnabled = false;
        // Appends while fewer than 10 clips are selected: the 10th clip is still added, and an
        // 11th tap shows the limit toast instead.
        if (GalleryActivityNew.selectedVideoPathLocal.size() < 10) {
            clickEnabled = true;
            // The id is the current time in milliseconds cast to int, so only its low 32 bits are
            // kept.
            GalleryActivityNew.selectedVideoPathLocal.add(new CustomListCutInfo(selectedVideoPath, (int) System.currentTimeMillis()));
            main.gridAdaptor = null;
            if (main.gridAdaptor != null) {
                main.gridView.setAdapter(main.gridAdaptor);
            } else {
                // Rebuilds the selection grid's adapter over the shared list, with the column
                // count taken from resources.
                main.gridAdaptor = new DragDropGripAdapterNew(main, GalleryActivityNew.selectedVideoPathLocal, main.getResources().getInteger(R.integer.column_count));
                main.gridView.setAdapter(main.gridAdaptor);
                main.gridAdaptor.notifyDataSetChanged();
            }
            // The label reads e.g. " 3 Clip" after the third add.
            main.tv_videoCounter.setText(" " + GalleryActivityNew.selectedVideoPathLocal.size() + " Clip");
            main.gridAdaptor.notifyDataSetChanged();
        } else {
            clickEnabled = true;
            Toast.makeText(main, main.getResources().getString(R.string.merge_max_video_alert), Toast.LENGTH_LONG).show();
        }


    }


    public void alertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(main);
        builder.setTitle("Info");
        builder.setMessage("Video should be more than 1 second.");
        // The notice cannot be dismissed by the back button or by touching outside it, only by Ok.
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();

    }

    public int dpToPx(int size) {
        Resources r = main.getResources();
        // Converts dp to pixels, rounded to nearest: e.g. 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5.0, so 5 px.
        return (int) (size * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Adds the given pixel gap below every item.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


            outRect.bottom = verticalSpaceHeight;
        }
    }


    /**
     * Pads both sides of each item, so neighbours end up twice the value apart: a value of 10
     * leaves 20 px between columns.
     */
    public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int horizontalSpaceHeight;

        public HorizontalSpaceItemDecoration(int horizontalSpaceHeight) {
            this.horizontalSpaceHeight = horizontalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = horizontalSpaceHeight;
            outRect.left = horizontalSpaceHeight;


        }

    }

    @Override
    public int getItemCount() {

        return mGalleryModelList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    @Override
    public int getItemViewType(int position) {
        // Items whose flag is true report AD_TYPE (2), others POST_TYPE (1); onCreateViewHolder
        // inflates the same layout for both.
        return (mGalleryModelList.get(position).getFlag()) ? AD_TYPE : POST_TYPE;


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Each bind builds a new interstitial, starts loading it and replaces the field, so taps
        // use the ad from the most recent bind, not one tied to this cell.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();
        final ViewHolder holder1 = (ViewHolder) holder;

        try {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder1.thumbnail.getLayoutParams();
            // Two columns shrink each square by 30 px, e.g. 1080 / 2 - 30 = 510 px; other counts
            // use an even share, e.g. 1080 / 3 = 360 px.
            if (main.gridCol == 2) {
                params.width = (mWidth / main.gridCol) - 30;
                params.height = (mWidth / main.gridCol) - 30;
            } else {
                params.width = (mWidth / main.gridCol);
                params.height = (mWidth / main.gridCol);
            }

            holder1.thumbnail.setLayoutParams(params);
            try {
                // File.length reports 0 for a missing file, shown as "0 Byte"; an exception shows
                // "0 byte" instead.
                File videoFile = new File(mGalleryModelList.get(position).url);
                MethodsClass method = new MethodsClass();
                holder1.sizeText.setText(method.formatBytes(videoFile.length()));
            } catch (Exception e) {
                holder1.sizeText.setText("0 byte");
            }


            // Glide shows the same drawable while loading and on failure.
            Glide.with(main)
                    .load(mGalleryModelList.get(position).url.toString())
                    .placeholder(R.drawable.gallery_backgroundvideo)
                    .error(R.drawable.gallery_backgroundvideo)
                    .into(holder1.thumbnail);


        } catch (Exception e) {

        }
        // The listeners are attached after the try block, so a cell still responds to taps even if
        // sizing or loading failed.
        holder1.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Online taps save the view and position and go through the interstitial; offline
                // taps are handled at once.
                if (isOnline()) {
                    view1 = view;
                    pos = position;
                    showAdmobInterstitial();
                } else
                    clickOnVideo(view, position);
            }
        });

        // The open button behaves exactly like a tap on the thumbnail.
        holder1.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isOnline()) {
                    view1 = view;
                    pos = position;
                    showAdmobInterstitial();
                } else
                    clickOnVideo(view, position);
            }
        });
    }


    private void showAdmobInterstitial() {
        // Shows the ad only if it has finished loading, and onAdClosed then performs the stored
        // tap; otherwise the stored tap runs now.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        } else {
            // no ad ready, handle the click right away
            clickOnVideo(view1, pos);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // viewType is ignored, so ad and post items share the gallery_item_adaptor layout.
        View v1 = LayoutInflater.from(parent.getContext()).inflate((R.layout.gallery_item_adaptor), parent, false);
        return new ViewHolder(v1);
    }

    // random ad position from 1 to 3 that fits inside the list
    public int setIndex() {
        int count;
        // Draws again until the value fits the list, e.g. with 2 items a draw of 3 is rejected and
        // retried.
        do {
            Random rand = new Random();
            count = rand.nextInt(3) + 1;
        } while (mGalleryModelList.size() < count);
        return count;
    }
}
