/*
 * Shows saved videos in a RecyclerView, one row per VideoElementModel, with a profile picture, a
 * name, status text and an inline player run by a Toro container. onBindViewHolder fills the row's
 * text and image views and passes the video path to bind. bind only stores the Uri, which the
 * ToroPlayer methods and the four action buttons read later. The container drives playback by
 * calling initialize, play, pause and release on each holder. The holder creates a
 * SimpleExoPlayerViewHelper for the stored Uri on first use and forwards every playback call to
 * it.
 */
package com.quarolio.savergram.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quarolio.savergram.R;
import com.quarolio.savergram.model.VideoElementModel;
import com.quarolio.savergram.utils.LogUtils;
import com.quarolio.savergram.utils.Utils;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.SimpleExoPlayerViewHelper;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.io.File;
import java.util.ArrayList;

/**
 * The list is kept by reference, not copied, so changes the caller makes to it appear only after
 * the adapter is told to refresh through RecyclerView's notify methods.
 */
public class BasicVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BasicVideoListAdapter";
    private final ArrayList<VideoElementModel> videoElementModelArrayList;
    private Context mContext;

    public BasicVideoListAdapter(Context context, ArrayList<VideoElementModel> videoElementModels) {
        this.mContext = context;
        this.videoElementModelArrayList = videoElementModels;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; every row uses this one
        // layout, whatever viewType is.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_holder_exoplayer_basic, viewGroup, false);

        return new BasicPlayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BasicPlayerViewHolder.
        BasicPlayerViewHolder basicPlayerViewHolder = (BasicPlayerViewHolder) holder;
        VideoElementModel videoElementModel = videoElementModelArrayList.get(position);

        // Crops the avatar into an oval with a transparent 3dp border; a new transformation object
        // is built on every bind.
        Transformation transformation = new RoundedTransformationBuilder().borderColor(Color.TRANSPARENT)
                .borderWidthDp(3)
                .cornerRadiusDp(6)
                .oval(true)
                .build();

        String url = videoElementModel.getProfile_photo_path();

        LogUtils.d("Realm", "url = " + url);
        // Only an exact empty string selects the bundled placeholder directly; any other url goes
        // through Picasso, which also falls back to the same placeholder if loading fails.
        if (!"".equals(url)) {
            Picasso.get().load(url)
                    .placeholder(R.drawable.profile_placeholder)
                    .error(R.drawable.profile_placeholder)
                    .transform(transformation)
                    .into(basicPlayerViewHolder.profile_image);
        } else {
            Picasso.get().load(R.drawable.profile_placeholder)
                    .placeholder(R.drawable.profile_placeholder)
                    .error(R.drawable.profile_placeholder)
                    .transform(transformation)
                    .into(basicPlayerViewHolder.profile_image);
        }

        basicPlayerViewHolder.tv_title_name.setText(videoElementModel.getProfile_name());

        LogUtils.d(TAG, "video path = " + videoElementModel.getVideoPath());
        // No player exists yet at bind time; this Uri is read later when the container calls
        // initialize.
        basicPlayerViewHolder.bind(Uri.parse(videoElementModel.getVideoPath()));

        basicPlayerViewHolder.tv_status_name.setText(videoElementModel.getProfile_name());
        basicPlayerViewHolder.status_content.setText(videoElementModel.getOriginal_status());
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return videoElementModelArrayList != null ? videoElementModelArrayList.size() : 0;
    }

    /*
     * ExoPlayer & ViewHolder
     * Basic implementation of ToroPlayer and UI details.
     * */
    public class BasicPlayerViewHolder extends RecyclerView.ViewHolder implements ToroPlayer {
        SimpleExoPlayerView playerView;
        TextView tv_title_name, tv_status_name;
        TextView status_content;
        ImageView profile_image;
        private ImageButton share_video_button;
        private ImageButton open_video_button;
        private ImageButton reup_video_button;
        private ImageButton delete_video_button;
        /**
         * Null until initialize and again after release; every playback method checks it, so calls
         * outside that window do nothing.
         */
        SimpleExoPlayerViewHelper helper;
        /**
         * Replaced on every bind; the player helper and all button listeners read this single
         * value.
         */
        Uri mediaUri;

        public BasicPlayerViewHolder(View itemView) {
            super(itemView);

            playerView = itemView.findViewById(R.id.player);
            profile_image = itemView.findViewById(R.id.profile_image);
            tv_title_name = itemView.findViewById(R.id.tv_profile_name);
            tv_status_name = itemView.findViewById(R.id.status_profile);
            status_content = itemView.findViewById(R.id.status_content);
            share_video_button = itemView.findViewById(R.id.share_video_button);
            open_video_button = itemView.findViewById(R.id.open_video_button);
            reup_video_button = itemView.findViewById(R.id.reup_video_button);
            delete_video_button = itemView.findViewById(R.id.delete_video_button);

            share_video_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPlayerOrder returns the adapter position, so this logs the row index.
                    LogUtils.d(TAG, " share video button at position = " + getPlayerOrder());
                    LogUtils.d(TAG, " media Uri = " + mediaUri.toString());

                    Utils.shareVideo(itemView.getContext(), mediaUri);
                }
            });

            open_video_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startVideoPlayerActivity(v.getContext(), mediaUri.toString());
                }
            });

            reup_video_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up by the holder's current adapter position at click
                    // time, so the status text matches the row even after items shift; the video
                    // itself comes from mediaUri set at bind.
                    Context context = v.getContext();

                    //text from status
                    VideoElementModel videoElementModel = videoElementModelArrayList.get(getAdapterPosition());

                    //put text to clipboard
                    ClipboardManager clipboard;
                    clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip holds the model's update status, not the original status shown in
                    // the row.
                    ClipData clip = ClipData.newPlainText("status", videoElementModel.getUpdate_status());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }

                    // When the guide-dialog setting is on, the dialog gets the video Uri;
                    // otherwise the video goes straight to Instagram, and the share counter rises
                    // only if that call does not throw.
                    if (Utils.isShowAlertCopyStatusGuideDialog(mContext)){
                        Utils.showCopyStatusGuideDialogVideo(mContext, mediaUri);
                    } else{
                        try {
                            Utils.shareVideoToPackage(mContext, mediaUri, Utils.INSTAGRAM);
                            Utils.setNumberOfShareKey(mContext);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }
            });

            delete_video_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPath strips the scheme from the stored Uri, leaving the file path; a
                    // dialog is shown first when the setting asks for it, otherwise the file is
                    // deleted at once.
                    File file = new File(mediaUri.getPath());

                    if (Utils.isShowAlertDeleteVideoDialog(v.getContext())) {
                        Utils.showAlertDialogToDeleteVideo(v.getContext(), file);
                    } else {
                        Utils.deleteVideo(v.getContext(), file);
                    }
                }
            });

        }

        @Override
        public View getPlayerView() {
            return playerView;
        }

        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // With no helper, before initialize or after release, a new PlaybackInfo in its
            // default state is reported.
            return helper != null ? helper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            // The helper captures mediaUri when it is built, so bind must run before the first
            // initialize; the same helper is reused by later initialize calls until release clears
            // it.
            if (helper == null) {
                helper = new SimpleExoPlayerViewHelper(container, this, mediaUri);
            }
            helper.initialize(playbackInfo);
        }

        @Override
        public void play() {
            if (helper != null) {
                helper.play();
            }
        }

        @Override
        public void pause() {
            if (helper != null) {
                helper.pause();
            }
        }

        @Override
        public boolean isPlaying() {
            return helper != null && helper.isPlaying();
        }

        @Override
        public void release() {
            LogUtils.d(TAG, "release");
            if (helper != null) {
                helper.release();
                // Dropping the reference lets the next initialize build a new helper for whatever
                // Uri is bound then.
                helper = null;
            }
        }

        @Override
        public boolean wantsToPlay() {
            // visibleAreaOffset gives the visible fraction of the player inside its parent, so
            // playback is wanted only when at least 85% shows; a 400px view with 320px on screen
            // gives 0.8 and does not play.
            return ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
        }

        @Override
        public int getPlayerOrder() {
            // Reported to the container as this player's order; it is just the row's adapter
            // position.
            return getAdapterPosition();
        }

        @Override
        public void onContainerScrollStateChange(@NonNull Container container, int newState) {
            // Scroll state changes are forwarded only while a helper exists.
            if (helper != null) {
                helper.onContainerScrollStateChange(newState);
            }
        }

        void bind(Uri media) {
            this.mediaUri = media;
        }
    }
}
