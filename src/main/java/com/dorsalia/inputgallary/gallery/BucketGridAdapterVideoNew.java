/*
 * Lists media buckets one per row inside the activity's imagegrid and, when a row is tapped,
 * queries the MediaStore for that bucket's files. It then swaps the same RecyclerView's adapter
 * for a GridViewAdapterVideoNew holding the results. The adapter shares a lot of state with
 * GalleryActivityNew: it reads or writes the activity's imagegrid, inputType, videoCursor,
 * currentPath, gallerySpinner and mGridAdapterVideo. Each row shows a Glide thumbnail from
 * bucketUrl, the bucket name and the parent directory of that url.
 */
package com.dorsalia.inputgallary.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bravetor.videopopupplayer.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BucketGridAdapterVideoNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static BucketGridAdapterVideoNew context=null;
    /**
     * Static, so every construction with a non-empty list overwrites it for all instances; its
     * value is between 1 and the smaller of 3 and the list size.
     */
    public static int AD_INDEX=2;
    public static int AD_FORM=2;
    /**
     * These two values are the view types that getItemViewType returns.
     */
    private int AD_TYPE = 2;
    private ArrayList<BucketEntry> mBucketEntryList;
    private GalleryActivityNew mContext;
    private int POST_TYPE = 1;
    private boolean mIsFromVideo;
    private int mWidth;
    int retryCount = 0;
    int loadCount=0;
    LayoutInflater inflater;
    /**
     * Holds the id of the last tapped bucket.
     */
    int selectedBucketId = 0;
    List<Object> items = new ArrayList<Object>();

    /**
     * Sets the static isBucketload flag and replaces the grid's layout manager with a one-column
     * grid so buckets stack vertically; this constructor does not attach the adapter itself.
     */
    public BucketGridAdapterVideoNew(GalleryActivityNew context,int listViewOrientation,ArrayList<BucketEntry> bucketEntryList, boolean isFromVideo) {
        GalleryActivityNew.isBucketload=1;
        this.mBucketEntryList = bucketEntryList;
        this.mContext = context;
        if (mContext instanceof GalleryActivityNew) {
            mContext.imagegrid.setLayoutManager(new GridLayoutManager(mContext, 1));

        }
        // Without this guard, an empty list would make setIndex loop forever, because no draw from
        // 1 to 3 is ever at most 0.
        if(mBucketEntryList.size()>=1)
            AD_INDEX=setIndex();

        this.mIsFromVideo = isFromVideo;

        inflater = LayoutInflater.from(mContext);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView pathText;
        TextView nameText;
        ImageView thumbnail;

        public ViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v
                    .findViewById(R.id.imageViewFromMediaChooserBucketRowView);

            nameText = (TextView) v
                    .findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
            pathText = (TextView) v.findViewById(R.id.nameTextViewBucketPath);


        }

    }

    // Returns the smaller side of the display.
    @SuppressLint("NewApi")
    private static int getDimension() {

        // Reads the display through the static GalleryActivityNew.navigation, so that field must
        // be set before this runs.
        Display display = GalleryActivityNew.navigation.getWindowManager()
                .getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (width > height) {
            width = height;
        }

        return width;
    }

    /**
     * Picks the video table when inputType is "video" and the image table for any other value. It
     * matches on both display name and bucket_id so that buckets sharing a name stay apart, and it
     * sorts newest first by DATE_TAKEN.
     */
    private void initPhoneImages(String bucketname, int bucketId) {

        try {

            Uri uri;

            if (mContext.inputType.equals("video")) {

                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            } else {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            }

            String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                    + " = ? And " + "bucket_id" + " = ?";
            String[] selectionArgs = {bucketname, String.valueOf(bucketId)};

            // Both constants come from the column interfaces shared by the image and video tables,
            // so the same projection works for either uri.
            String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Images.Media._ID};

            // The cursor is stored on the activity and closed once setAdapter has read its rows.
            mContext.videoCursor = mContext.getContentResolver().query(
                    uri, projection, selection, selectionArgs,
                    MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");

            setAdapter(mContext.videoCursor, bucketname, bucketId);
            mContext.videoCursor.close();

        } catch (Exception e) {
            // Any failure, such as the query returning null, is only printed, and the grid keeps
            // showing the bucket list.
            e.printStackTrace();

        }

    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network it returns false.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    private void setAdapter(Cursor phoneImageCursor, String bucketName, int bucketId) {

        if (mContext.inputType.equals("video")) {

        }


        // An empty cursor changes nothing, so the bucket list stays on screen.
        if (phoneImageCursor.getCount() > 0) {
            ArrayList<MediaModel> pictureUri = new ArrayList<MediaModel>();

            for (int cursorPosition = 0; cursorPosition < phoneImageCursor
                    .getCount(); cursorPosition++) {

                phoneImageCursor.moveToPosition(cursorPosition);

                int columnIndex = phoneImageCursor
                        .getColumnIndex(MediaStore.Video.Media.DATA);


                // Skip .flv files
                if (phoneImageCursor.getString(columnIndex).toString().endsWith(".flv")) {

                } else {
                    // The suffix test is case-sensitive, so a path ending in ".FLV" is kept; kept
                    // paths become unselected MediaModels in the cursor's newest-first order.
                    pictureUri.add(new MediaModel(phoneImageCursor.getString(columnIndex).toString(), false));
                }

            }

            if (mContext instanceof GalleryActivityNew) {
                // The new adapter receives this adapter and the bucket's name and id, then
                // replaces this one in imagegrid.
                mContext.mGridAdapterVideo = new GridViewAdapterVideoNew(mContext, 0, pictureUri,
                        false, this, bucketName, bucketId);
                mContext.imagegrid.setAdapter(mContext.mGridAdapterVideo);
            }
        }

    }

    public int dpToPx(int dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Converts dp to px, rounding to nearest: 10 dp at density 2.0 gives
        // (int)(20.5) = 20.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public int getItemCount() {

        return mBucketEntryList.size();

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A true flag gives 2 and false gives 1; onCreateViewHolder inflates the same layout for
        // both, so the type only separates recycling pools.
        if (mBucketEntryList.get(position).getFlag()) {
            return AD_TYPE;
        } else {
            return POST_TYPE;

        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        ViewHolder vh = (ViewHolder) holder;
        // The click listener goes on the thumbnail's parent, so tapping anywhere in that layout
        // opens the bucket.
        final LinearLayout linear = (LinearLayout) vh.thumbnail.getParent();

        try {

            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                    vh.thumbnail.getLayoutParams();

            // The thumbnail is a square a quarter of the screen width wide, e.g. 1080 px gives 270
            // × 270.
            lp.width = mWidth / 4;
            lp.height = mWidth / 4;


            vh.thumbnail.setLayoutParams(lp);

            // A null bucketUrl makes toString throw, and the empty catch then skips the Glide
            // load.
            Glide.with(mContext).load(mBucketEntryList.get(position)
                    .bucketUrl.toString()).placeholder(R.drawable.gallery_backgroundvideo)
                    .error(R.drawable.gallery_backgroundvideo)
                    .into(vh.thumbnail);
        } catch (Exception e) {
        }

        linear.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The bucket name is read back from the row's text, which was set from bucketName
                // further down in this method.
                TextView tv = (TextView) v
                        .findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);

                // The position is the one captured when the row was bound.
                initPhoneImages(tv.getText().toString(),
                        mBucketEntryList.get(position).bucketId);

                if (mContext instanceof GalleryActivityNew) {
                    mContext.currentPath.setText(tv.getText().toString());

                }

                mContext.gallerySpinner.setVisibility(View.GONE);
                // The id is recorded only after the grid has already been switched to the bucket's
                // files.
                selectedBucketId = mBucketEntryList.get(position).bucketId;


            }

        });

        vh.nameText.setText(mBucketEntryList.get(position).bucketName);

        try {

            // Shows the url's directory, e.g. "/storage/emulated/0/DCIM/Camera/a.mp4" gives
            // "/storage/emulated/0/DCIM/Camera"; a null url throws inside File and leaves the text
            // unchanged.
            File file = new File(mBucketEntryList.get(position).bucketUrl);

            vh.pathText.setText(file.getParent());
        } catch (Exception e) {

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored here, so rows of both types share one layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_list_bucket_adapter, parent, false);

        return new ViewHolder(view);


    }


    /**
     * Draws 1 to 3 and draws again while the draw exceeds the list size: with two entries a draw
     * of 3 is retried, and with three or more the first draw stands.
     */
    public int setIndex() {
        Random rand = new Random();
        int val = 0;
        do {
            val = rand.nextInt(3) + 1;
        } while (mBucketEntryList.size() < val);
        return val;
    }

}
