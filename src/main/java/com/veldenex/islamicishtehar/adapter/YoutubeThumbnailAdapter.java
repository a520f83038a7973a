/*
 * Fills a grid of video cells from YouTube snippets, each cell showing a title and a thumbnail
 * loaded by Glide. The thumbnail URL is picked from the snippet's thumbnails in the order medium,
 * default, high. Each snippet's isSelected flag drives the cell's selected state and background
 * color. Clicks pass the cell's adapter position to a ThumbnailClickListener. Selection lives in
 * the snippets themselves, so the listener's owner has to update those flags and notify the
 * adapter for a new highlight to show.
 */
package com.veldenex.islamicishtehar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.listener.ThumbnailClickListener;
import com.veldenex.islamicishtehar.retrofit.model.YoutubeSnippet;
import com.veldenex.islamicishtehar.retrofit.model.YoutubeThumbnails;

import java.util.List;

public class YoutubeThumbnailAdapter extends RecyclerView.Adapter<YoutubeThumbnailAdapter.ThumbnailViewHolder> {
    private Context context;
    /**
     * Kept by reference; each bind reads the snippet and its isSelected flag from here.
     */
    private List<YoutubeSnippet> youtubeSnippetList;
    /**
     * Gets every cell click; the adapter itself changes no selection.
     */
    private ThumbnailClickListener thumbnailClickListener;

    public YoutubeThumbnailAdapter(Context context, List<YoutubeSnippet> youtubeSnippetList, ThumbnailClickListener thumbnailClickListener) {
        this.context = context;
        this.youtubeSnippetList = youtubeSnippetList;
        this.thumbnailClickListener = thumbnailClickListener;
    }

    @NonNull
    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_youtube_thumbnail, parent, false);
        return new ThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
        YoutubeSnippet snippet = youtubeSnippetList.get(position);
        holder.tv_thumbnailTitle.setText(snippet.getTitle());

        RequestOptions requestOptions = new RequestOptions();
        // Gray stands in while loading. The error image also appears when getThumbnailUrl returns
        // null, because Glide shows the error drawable for a null model when no fallback is set.
        requestOptions.placeholder(R.color.gray)
                .error(R.mipmap.ic_noimage_green);
        Glide.with(context).load(getThumbnailUrl(snippet.getThumbnails()))
                .apply(requestOptions)
                .into(holder.iv_thumbnail);

        // the video playing now is highlighted
        holder.itemView.setSelected(snippet.isSelected());
        // Both the state and the color are set on every bind, because a recycled cell still
        // carries the previous item's highlight.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                snippet.isSelected() ? R.color.thumbnailSelected : R.color.thumbnailUnselected));
    }

    // medium suits a two-column grid; default, then high, when it is missing
    private String getThumbnailUrl(YoutubeThumbnails thumbnails) {
        // Example: a snippet with only a high thumbnail has null medium and default, so the high
        // URL is returned; with none of the three the result is null.
        if (thumbnails.getMedium() != null)
            return thumbnails.getMedium().getUrl();
        if (thumbnails.get_default() != null)
            return thumbnails.get_default().getUrl();
        if (thumbnails.getHigh() != null)
            return thumbnails.getHigh().getUrl();
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid.
        return youtubeSnippetList == null ? 0 : youtubeSnippetList.size();
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumbnail;
        TextView tv_thumbnailTitle;

        public ThumbnailViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            tv_thumbnailTitle = itemView.findViewById(R.id.tv_thumbnailTitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it matches the item the cell shows
                    // now.
                    thumbnailClickListener.onClick(getAdapterPosition());
                }
            });
        }
    }
}
