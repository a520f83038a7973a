/*
 * Binds a list of feed items to rows that show a title, a description and a picture, hiding each
 * part whose value WebClientService.isNull rejects. Pictures load through Glide, with the same
 * placeholder used while loading and on error. Tapping a row's share icon finds that row's item,
 * saves the picture currently shown to the device's image store to get a content Uri, and hands
 * the item and Uri to the owning FeedsFragment's showBottomSheet. The adapter keeps the caller's
 * list and fragment by reference and reads both on every bind and click.
 */
package com.veldenex.islamicishtehar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.fragment.FeedsFragment;
import com.veldenex.islamicishtehar.retrofit.model.FeedList;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.util.List;

public class FeedsAdapter extends RecyclerView.Adapter<FeedsAdapter.FeedsViewHolder> {
    private Context context;
    /**
     * Stored as given, not copied: changes the owner makes to this list appear after it notifies
     * the adapter.
     */
    private List<FeedList> feedLists;
    /**
     * Must be a FeedsFragment, because the share click casts it to call showBottomSheet.
     */
    private Fragment fragment;

    public FeedsAdapter(Context context, List<FeedList> feedLists, Fragment fragment) {
        this.context = context;
        this.feedLists = feedLists;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public FeedsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_feeds, parent, false);
        return new FeedsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedsViewHolder holder, int position) {
        FeedList feedList = feedLists.get(position);

        // Each part is set back to VISIBLE explicitly because a recycled holder may have been
        // hidden for an earlier item.
        if (!WebClientService.isNull(feedList.getFeedTitle())) {
            holder.tv_feedTitle.setVisibility(View.VISIBLE);
            holder.tv_feedTitle.setText(feedList.getFeedTitle());
        } else
            holder.tv_feedTitle.setVisibility(View.GONE);

        if (!WebClientService.isNull(feedList.getFeedDescription())) {
            holder.tv_feedDescription.setVisibility(View.VISIBLE);
            holder.tv_feedDescription.setText(feedList.getFeedDescription());
        } else
            holder.tv_feedDescription.setVisibility(View.GONE);

        if (!WebClientService.isNull(feedList.getFeedImage())) {
            holder.iv_feedImage.setVisibility(View.VISIBLE);

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.mipmap.ic_noimage_green)
                    .error(R.mipmap.ic_noimage_green);

            Glide.with(context).load(feedList.getFeedImage())
                    .apply(requestOptions)
                    .into(holder.iv_feedImage);
        } else {
            // Cancels any load still pending on this recycled view and drops its old picture, so
            // an earlier item's image cannot appear on a row without one.
            Glide.with(context).clear(holder.iv_feedImage);
            holder.iv_feedImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty: no rows.
        return feedLists == null ? 0 : feedLists.size();
    }

    // Saves the shown picture to the gallery so it can be shared with the text;
    // FeedsFragment removes these images ("IslamicIshtehar Shared images") after a WhatsApp share.
    private Uri getUriFromImage(ImageView imageView) {
        Uri newUri = null;
        try {
            // Takes whatever drawable is showing at click time; a drawable that is not a
            // BitmapDrawable throws here and is caught below, giving a null Uri.
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            // insertImage returns the new entry's content URI as text, or null on failure;
            // Uri.parse(null) then throws and is caught, so the method returns null.
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IslamicIshtehar Shared images", null);
            newUri = Uri.parse(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newUri;
    }

    public class FeedsViewHolder extends RecyclerView.ViewHolder {
        TextView tv_feedTitle, tv_feedDescription;
        ImageView iv_feedImage, iv_share;

        public FeedsViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_feedTitle = itemView.findViewById(R.id.tv_feedTitle);
            tv_feedDescription = itemView.findViewById(R.id.tv_feedDescription);
            iv_feedImage = itemView.findViewById(R.id.iv_feedImage);
            iv_share = itemView.findViewById(R.id.iv_share);

            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position at click time, so the right item is found even after rows
                    // have moved.
                    FeedList feedList = feedLists.get(getAdapterPosition());
                    Uri imageUri = null;
                    // Items without an image URL skip the save and pass a null Uri, so the bottom
                    // sheet gets text only.
                    if (!WebClientService.isNull(feedList.getFeedImage()))
                        imageUri = getUriFromImage(iv_feedImage);
                    ((FeedsFragment) fragment).showBottomSheet(feedList, imageUri);
                }
            });
        }
    }
}
