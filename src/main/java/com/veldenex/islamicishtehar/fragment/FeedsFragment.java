/*
 * Shows a paged feed fetched from a remote API in a RecyclerView and lets the user share an item
 * through WhatsApp or any other app. onCreateView builds the list and a scroll listener, then
 * getFeeds requests the page after lastPostId. Each response moves lastPostId forward, sets
 * loadedAllItems and appends items through handleResponse. The isLoading and loadedAllItems flags
 * gate the scroll listener so that one request runs at a time and none run after the last page.
 * After a WhatsApp share returns, onActivityResult deletes gallery images saved under a fixed
 * title.
 */
package com.veldenex.islamicishtehar.fragment;

import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.adapter.FeedsAdapter;
import com.veldenex.islamicishtehar.retrofit.model.FeedList;
import com.veldenex.islamicishtehar.retrofit.model.Feeds;
import com.veldenex.islamicishtehar.retrofit.network.ApiClient;
import com.veldenex.islamicishtehar.retrofit.network.ApiInterface;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedsFragment extends Fragment {

    private RecyclerView recy_feeds;
    private FeedsAdapter feedsAdapter;
    private List<FeedList> feedLists;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar pb_load;
    /**
     * Paging cursor sent as postId. "0" marks the first request, and each successful response
     * replaces it with the server's last feed id.
     */
    public String lastPostId = "0";

    /**
     * Set before every request and cleared in every callback and catch path, so scroll events
     * during a request cannot start a second one.
     */
    private boolean isLoading = false;
    /**
     * Becomes true when the server returns an empty last id or an error flag, which stops further
     * page requests.
     */
    private boolean loadedAllItems = false;
    /**
     * Request code that lets onActivityResult tell a WhatsApp share apart from other results.
     */
    private static final int WHATSAPP_SHARE_CODE=101;
    BottomSheetBehavior sheetBehavior;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feeds, container, false);
        initializeViews(view);
        initListener();
        // When offline, no request is made and only an error dialog is shown.
        if (WebClientService.isInternetOn(getContext())) {
            getFeeds();
        } else {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText("Internet Connection")
                    .setContentText("Please check your internet connection").show();
        }

        return view;
    }

    private void initializeViews(View view) {
        recy_feeds = view.findViewById(R.id.recy_feeds);
        pb_load = view.findViewById(R.id.pb_load);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recy_feeds.setLayoutManager(linearLayoutManager);

        // This list is handed to the adapter, and handleResponse appends to this same field before
        // notifying the adapter.
        feedLists = new ArrayList<>();
        feedsAdapter = new FeedsAdapter(getContext(), feedLists, FeedsFragment.this);
        recy_feeds.setAdapter(feedsAdapter);
    }

    private void initListener() {
        recy_feeds.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Triggers at the bottom of the list. For example, with 10 items loaded it fires
                // once position 9 is fully visible.
                int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItem == feedLists.size() - 1) {
                    Log.e("TAG", "findLastCompletelyVisibleItemPosition");
                    if (!isLoading && !loadedAllItems) {
                        isLoading = true;
                        // Footer spinner for later pages. Both callbacks and the catch block hide
                        // it again.
                        pb_load.setVisibility(View.VISIBLE);
                        getFeeds();

                    }
                }
            }
        });
    }

    private void getFeeds() {
        ApiInterface apiInterface = ApiClient.getInstance(getContext()).getClient().create(ApiInterface.class);
        try {
            isLoading = true;
            // The blocking progress dialog appears only for the first page ("0"). Later pages rely
            // on the pb_load footer instead.
            if (!WebClientService.isNull(lastPostId)) {
                if (lastPostId.equals("0")) {
                    WebClientService.showProgressDialog(getContext(), "Please wait..");
                }
            }

            // The request body carries a single key, postId, holding the current cursor.
            Map<String, String> map = new HashMap<>();
            map.put("postId", lastPostId);
            Call<Feeds> call = apiInterface.getFeeds(map);
            call.enqueue(new Callback<Feeds>() {
                @Override
                public void onResponse(Call<Feeds> call, Response<Feeds> response) {
                    // State is reset before the isAdded check, so the flags, dialog and spinner
                    // are cleared even if the fragment has been detached.
                    isLoading = false;
                    WebClientService.dismissProgressDialog();
                    pb_load.setVisibility(View.GONE);
                    if (!isAdded()) return;
                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            // Items are added only when the error flag is false and the status is
                            // "S". Any other status leaves the list and flags unchanged.
                            if ("S".equals(response.body().getStatusMsg())) {
                                lastPostId = response.body().getLastFeedId();
                                // An empty last id means the server has no further pages.
                                if (!WebClientService.isNull(lastPostId)) {
                                    loadedAllItems = false;
                                } else {
                                    loadedAllItems = true;
                                }
                                handleResponse(response.body().getFeedList());
                            }
                        } else {
                            // On a server error flag, paging stops. If nothing was loaded yet, a
                            // fresh adapter is installed over the empty list.
                            lastPostId = response.body().getLastFeedId();
                            loadedAllItems = true;
                            if (feedLists.size() == 0) {
                                feedLists.clear();
                                feedsAdapter = new FeedsAdapter(getContext(), feedLists, FeedsFragment.this);
                                recy_feeds.setAdapter(feedsAdapter);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Feeds> call, Throwable t) {
                    isLoading = false;
                    WebClientService.dismissProgressDialog();
                    pb_load.setVisibility(View.GONE);
                    if (!isAdded()) return;
                    // loadedAllItems is left as it was, so scrolling to the bottom again retries
                    // the same lastPostId.
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleError))
                            .setContentText(getString(R.string.contentSomeError)).show();
                }
            });

        } catch (Exception e) {
            // Catches exceptions thrown while building or enqueuing the call, before any callback
            // runs.
            isLoading = false;
            pb_load.setVisibility(View.GONE);
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    private void handleResponse(List<FeedList> feedList) {
        try {
            // Later pages are appended and announced as a range. For example, with 10 items and 5
            // new ones, index is 10 and positions 10 to 14 are inserted. The first page instead
            // installs a new adapter.
            if (feedLists.size() > 0) {
                int index = feedLists.size();
                feedLists.addAll(feedList);
                feedsAdapter.notifyItemRangeInserted(index, feedList.size());
            } else {
                feedLists.addAll(feedList);
                feedsAdapter = new FeedsAdapter(getContext(), feedLists, FeedsFragment.this);
                recy_feeds.setAdapter(feedsAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds both share texts when the sheet opens, then shows two options. The WhatsApp one is
     * started for a result so cleanup can run afterwards.
     */
    public void showBottomSheet(FeedList feedList, Uri imageUri) {
        View view = getLayoutInflater().inflate(R.layout.dialog_share_bottom_sheet, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(view);
        ImageView iv_shareWhatsapp = view.findViewById(R.id.iv_shareWhatsapp);
        ImageView iv_shareOther = view.findViewById(R.id.iv_shareOther);
        final StringBuilder whatsShareText = whatsShareBuilder(feedList);
        final StringBuilder otherShareText = socialShareBuilder(feedList);

        iv_shareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, whatsShareText.toString());
                if (!WebClientService.isNull(imageUri)) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setType("image/*");
                }
                // Pinning the package limits the chooser to WhatsApp.
                shareIntent.setPackage("com.whatsapp");

                // resolveActivity returns null when no installed activity can take the pinned
                // intent, so the user gets a toast instead of a crash.
                if (shareIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivityForResult(Intent.createChooser(shareIntent, getContext().getResources().getString(R.string.share_using)),WHATSAPP_SHARE_CODE);
                } else {
                    Toast.makeText(getContext(), getString(R.string.titleWhatsNotFound), Toast.LENGTH_LONG).show();
                }
            }
        });
        iv_shareOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The generic option sends text only, ignores imageUri and is not started for a
                // result, so no image cleanup follows it.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, otherShareText.toString());
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
            }
        });
        dialog.show();
    }

    /**
     * Title and description are each passed through addWhatsAppFormating with "*", followed by the
     * share text resource and a store link built from this app's package name. If an exception
     * occurs midway, it is logged and the text built so far is returned.
     */
    private StringBuilder whatsShareBuilder(FeedList feedList) {
        StringBuilder whatsShareText = null;
        try {
            whatsShareText = new StringBuilder();
            whatsShareText.append(WebClientService.addWhatsAppFormating(feedList.getFeedTitle(), "*"));
            whatsShareText.append("\n");
            whatsShareText.append("\n");
            whatsShareText.append(WebClientService.addWhatsAppFormating(feedList.getFeedDescription(), "*"));
            whatsShareText.append("\n");
            whatsShareText.append("\n");
            whatsShareText.append(getResources().getString(R.string.shareText));
            whatsShareText.append("\n");
            whatsShareText.append("https://play.google.com/store/apps/details?id=" + getContext().getPackageName() + "&hl=en");
            whatsShareText.append("\n");

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return whatsShareText;
    }

    /**
     * Same layout as whatsShareBuilder, with the title and description appended unformatted for
     * apps other than WhatsApp.
     */
    private StringBuilder socialShareBuilder(FeedList feedList) {
        StringBuilder socialShareText = null;
        try {
            socialShareText = new StringBuilder();
            socialShareText.append(feedList.getFeedTitle());
            socialShareText.append("\n");
            socialShareText.append("\n");
            socialShareText.append(feedList.getFeedDescription());
            socialShareText.append("\n");
            socialShareText.append("\n");
            socialShareText.append(getResources().getString(R.string.shareText));
            socialShareText.append("\n");
            socialShareText.append("https://play.google.com/store/apps/details?id=" + getContext().getPackageName() + "&hl=en");
            socialShareText.append("\n");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return socialShareText;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cleanup runs for the WhatsApp request code whatever the resultCode. All other codes go
        // to the superclass.
        if(requestCode==WHATSAPP_SHARE_CODE){
            clearSharedImages();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Removes the images that were saved to the gallery for sharing.
    private void clearSharedImages() {
        // Matches MediaStore rows whose title equals this exact string.
        String selection = "title='" + "IslamicIshtehar Shared images'";
        String[] projection = {MediaStore.MediaColumns._ID};

        // The query returns only the _ID column, which is enough to build a delete Uri for each
        // row.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null,
                null);

        try {
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // Each row's id is appended to the external images Uri, giving a per-image
                        // content Uri that the resolver can delete.
                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                        getContext().getContentResolver().delete(uri, null, null);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released even when a delete throws.
            cursor.close();
        }
    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
