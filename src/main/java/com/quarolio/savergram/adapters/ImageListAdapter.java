/*
 * Shows saved images in a RecyclerView, one row per ImageElementModel, with a profile picture, a
 * name, status text and the image. Buttons let the user open, share, post to several apps or
 * delete the image. The constructor creates one interstitial ad for the whole adapter, starts
 * loading it and reloads it after each close, so all holders share that ad. onBindViewHolder only
 * fills views. Each click listener looks up its item by the holder's current adapter position, and
 * the share and delete listeners store the item's File in the holder's file field before passing
 * it to Utils. Every share listener shows the ad first when a Utils setting allows it and the ad
 * has loaded.
 */
package com.quarolio.savergram.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarolio.savergram.R;
import com.quarolio.savergram.model.ImageElementModel;
import com.quarolio.savergram.utils.LogUtils;
import com.quarolio.savergram.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;

/**
 * The list is stored by reference, so the caller's later edits show only after the adapter is
 * notified.
 */
public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ImageElementModel> imageElementModelArrayList;
    private Context mContext;
    private static final String TAG = "ImageListAdapter";
    /**
     * One ad serves every row; it is shown only when isLoaded is true, so a click before loading
     * finishes just logs and carries on.
     */
    private InterstitialAd mInterstitialAd;

    public ImageListAdapter(Context context, ArrayList<ImageElementModel> imageElementModels) {
        this.mContext = context;
        this.imageElementModelArrayList = imageElementModels;

        // Loading starts at construction so an ad may be ready by the first click.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Registered after the first loadAd; each close starts loading a new ad, so later clicks
        // can show one again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });
    }

    public class MenuItemViewHolder extends RecyclerView.ViewHolder {

        ImageView profile_image;
        ImageView imageView;
        ImageButton img_share_button;
        ImageButton imb_share_facebook;
        ImageButton imb_share_instagram;
        ImageButton imb_share_twitter;
        ImageButton imb_share_snapchat;
        ImageButton imb_delete;
        /**
         * Overwritten by each share or delete click with the clicked item's file; it is read only
         * within that same listener.
         */
        File file;
        TextView tv_title_name;
        TextView tv_status_name;
        TextView status_content;

        public MenuItemViewHolder(View view) {
            super(view);

            profile_image = view.findViewById(R.id.profile_image);
            tv_title_name = view.findViewById(R.id.tv_profile_name);
            imageView = view.findViewById(R.id.image);
            img_share_button = view.findViewById(R.id.share_image_button);
            imb_share_facebook = view.findViewById(R.id.imb_share_facebook);
            imb_share_instagram = view.findViewById(R.id.imb_share_instagram);
            imb_share_twitter = view.findViewById(R.id.imb_share_twitter);
            imb_share_snapchat = view.findViewById(R.id.imb_share_snapchat);
            imb_delete = view.findViewById(R.id.imb_delete);
            tv_status_name = view.findViewById(R.id.status_profile);
            status_content = view.findViewById(R.id.status_content);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position at click time rather than the one from bind, so the right
                    // path is used after items move.
                    ImageElementModel imageElementModel = imageElementModelArrayList.get(getAdapterPosition());
                    String photo_uri = imageElementModel.getImagePath();

                    Utils.startPhotoViewActivity(view.getContext(), photo_uri);

                    // Here the photo activity starts before the ad is shown, and the open counter
                    // is bumped whether or not the ad appeared.
                    if (Utils.isShowIntertitialAfterOpenPhoto(view.getContext()) && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        LogUtils.d("TAG", "The interstitial wasn't loaded yet.");
                    }

                    Utils.setNumberOfOpenImageKey(view.getContext());
                }
            });

            img_share_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageElementModel imageElementModel = imageElementModelArrayList.get(getAdapterPosition());

                    // The ad check runs before the share intent; shareImage is not inside a try
                    // block, so the counter is bumped whenever it returns normally.
                    if (Utils.isShowIntertitialAfterSharePhoto(v.getContext()) && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        LogUtils.d("TAG", "The interstitial wasn't loaded yet.");
                    }

                    file = new File(imageElementModel.getImagePath());
                    Utils.shareImage(v.getContext(), file);
                    Utils.setNumberOfShareKey(v.getContext());
                }
            });

            imb_share_facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isShowIntertitialAfterSharePhoto(v.getContext()) && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        LogUtils.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                    ImageElementModel imageElementModel = imageElementModelArrayList.get(getAdapterPosition());
                    file = new File(imageElementModel.getImagePath());
                    try {
                        // The share counter rises only when shareToPackage returns normally; an
                        // exception is printed and otherwise ignored.
                        Utils.shareToPackage(v.getContext(), file, Utils.FACEBOOK);
                        Utils.setNumberOfShareKey(v.getContext());
                    } catch (Exception e ){
                        e.printStackTrace();
                    }
                }
            });

            imb_share_instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isShowIntertitialAfterSharePhoto(v.getContext()) && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        LogUtils.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                    ImageElementModel imageElementModel = imageElementModelArrayList.get(getAdapterPosition());
                    file = new File(imageElementModel.getImagePath());

                    //put text to clipboard
                    ClipboardManager clipboard;
                    // The text copied is the model's update status, while the row shows the
                    // original status; the clipboard is filled before either the guide dialog or
                    // the direct Instagram share runs.
                    clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("status", imageElementModel.getUpdate_status());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }

                    // With the guide-dialog setting on, the dialog receives the file; otherwise
                    // the image goes straight to Instagram, and the counter rises only if that
                    // call does not throw.
                    if (Utils.isShowAlertCopyStatusGuideDialog(mContext)){
                        Utils.showCopyStatusGuideDialog(mContext, file);
                    } else{
                        try {
                            Utils.shareToPackage(mContext, file, Utils.INSTAGRAM);
                            Utils.setNumberOfShareKey(mContext);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

            imb_share_twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isShowIntertitialAfterSharePhoto(v.getContext()) && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        LogUtils.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                    ImageElementModel imageElementModel = imageElementModelArrayList.get(getAdapterPosition());
                    file = new File(imageElementModel.getImagePath());
                    try {
                        // Same pattern as the Facebook button, with the TWITTER target.
                        Utils.shareToPackage(v.getContext(), file, Utils.TWITTER);
                        Utils.setNumberOfShareKey(v.getContext());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            imb_share_snapchat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isShowIntertitialAfterSharePhoto(v.getContext()) && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        LogUtils.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                    ImageElementModel imageElementModel = imageElementModelArrayList.get(getAdapterPosition());
                    file = new File(imageElementModel.getImagePath());
                    try {
                        // Same pattern again, with the SNAPCHAT target.
                        Utils.shareToPackage(v.getContext(), file, Utils.SNAPCHAT);
                        Utils.setNumberOfShareKey(v.getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            imb_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageElementModel imageElementModel = imageElementModelArrayList.get(getAdapterPosition());
                    file = new File(imageElementModel.getImagePath());

                    // The setting chooses between showing a dialog with the file and deleting it
                    // at once; no ad is shown for deletes.
                    if (Utils.isShowAlertDeleteDialog(v.getContext())) {
                        Utils.showAlertDialogToDeletePhoto(v.getContext(), file);
                    } else {
                        Utils.deletePhoto(v.getContext(), file);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses this one layout, whatever the view type argument is.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_row_layout, viewGroup, false);
        return new MenuItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        // The cast holds because onCreateViewHolder only creates MenuItemViewHolder.
        final MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
        ImageElementModel imageElementModel = imageElementModelArrayList.get(i);

        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.TRANSPARENT)
                .borderWidthDp(3)
                .cornerRadiusDp(6)
                .oval(true)
                .build();

        String url = imageElementModel.getProfile_photo_path();

        // Only an exact empty string loads the placeholder resource directly; any other url goes
        // through Picasso, which shows the same placeholder on error.
        if (!"".equals(url)) {
            Picasso.get().load(url)
                    .placeholder(R.drawable.profile_placeholder)
                    .error(R.drawable.profile_placeholder)
                    .transform(transformation)
                    .into(menuItemViewHolder.profile_image);
        } else {
            Picasso.get().load(R.drawable.profile_placeholder)
                    .placeholder(R.drawable.profile_placeholder)
                    .error(R.drawable.profile_placeholder)
                    .transform(transformation)
                    .into(menuItemViewHolder.profile_image);
        }

        menuItemViewHolder.tv_title_name.setText(imageElementModel.getProfile_name());

        // Picasso's memory cache and its disk cache are both skipped, so each bind decodes the
        // file again and sees its current contents. A target height of 0 keeps the aspect ratio: a
        // 2160x1620 image on a 1080px-wide screen becomes 1080x810.
        Picasso.get().load(new File(imageElementModel.getImagePath()))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .resize(Utils.getScreenWidth(mContext), 0)
                .placeholder(R.drawable.user_placeholder)
                .into(menuItemViewHolder.imageView);

        menuItemViewHolder.tv_status_name.setText(imageElementModel.getProfile_name());
        // The row shows the original status; the Instagram button copies the update status
        // instead.
        menuItemViewHolder.status_content.setText(imageElementModel.getOriginal_status());
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        if (imageElementModelArrayList == null) return 0;
        return imageElementModelArrayList.size();
    }
}
