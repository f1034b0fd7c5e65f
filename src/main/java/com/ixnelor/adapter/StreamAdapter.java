/*
 * Shows a list of streams in a RecyclerView with a compact or large row layout, and lets the user
 * filter by title, play or cast a stream, and toggle favorites. The shown list is the caller's own
 * list, changed in place: the first filter copies it into allStreams, and clearFilter restores
 * from that copy. Tapping a row either launches the local player or, when a cast session is
 * active, shows a rewarded ad and sends the stream to the cast device afterwards. The favorite
 * button stores or removes rows in the favoritos table, keyed by list id and a stream key, and a
 * long-press on the row triggers that button.
 */
package com.ixnelor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;
import com.squareup.picasso.Picasso;
import com.ixnelor.AnalyticsApplication;
import com.ixnelor.PlayerActivity;
import com.ixnelor.R;
import com.ixnelor.cast.ExpandedControlsActivity;
import com.ixnelor.database.DatabaseHelper;
import com.ixnelor.model.Stream;
import com.ixnelor.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

public final class StreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int viewType;
    /**
     * Copy of the full list taken on the first filter call; it stays empty until then, and
     * clearFilter only restores from it when it holds items.
     */
    List<Stream> allStreams;
    /**
     * Picks the row layout in onCreateViewHolder and, when set, makes a local play tap finish the
     * hosting activity.
     */
    public boolean compact;
    /**
     * Favorites list this adapter writes to; with "0" favorites are keyed by stream id, with any
     * other id by stream title.
     */
    public String listId;
    /**
     * When false, onBindViewHolder hides the favorite button on every bound row.
     */
    private boolean favoritesVisible;
    /**
     * True from filter until clearFilter restores the list; while set, a row tap maps its position
     * back into allStreams.
     */
    private boolean filtered;
    /**
     * Kept by reference rather than copied, so filter and clearFilter clear and refill the
     * caller's own list.
     */
    private List<Stream> streams;
    private Context context;
    private String searchQuery;

    /**
     * Defaults to the "0" favorites list, large rows and visible favorite buttons.
     */
    public StreamAdapter(Context context, List<Stream> streams) {
        this.allStreams = new ArrayList<>();
        this.viewType = 1;
        this.favoritesVisible = true;
        this.filtered = false;
        this.listId = "0";
        this.compact = false;
        this.searchQuery = "";
        this.streams = streams;
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (this.compact) {
            v = LayoutInflater.from(this.context).inflate(R.layout.stream2, parent, false);
        } else {
            v = LayoutInflater.from(this.context).inflate(R.layout.stream_big, parent, false);
        }
        return new StreamViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Stream stream = this.streams.get(position);
        StreamViewHolder viewHolder = (StreamViewHolder) holder;
        // Position in the currently shown list; the click listener replaces it with the unfiltered
        // index while filtered.
        viewHolder.itemPosition = position;
        viewHolder.stream = stream;
        viewHolder.streamId = stream.id;
        viewHolder.titleView.setText(stream.title);
        viewHolder.subtitleView.setText(stream.program);
        // Favorites get the accent tint and others the light transparent one; the button can be
        // absent from a layout, hence the null checks.
        if (this.favoritesVisible) {
            if (viewHolder.favoriteButton != null) {
                if (stream.favorite) {
                    viewHolder.favoriteButton.setColorFilter(ContextCompat.getColor(this.context, R.color.colorAccent));
                } else {
                    viewHolder.favoriteButton.setColorFilter(ContextCompat.getColor(this.context, R.color.colorPrimaryLightTransparent1));
                }
                viewHolder.favoriteButton.setVisibility(0);
            }
        } else {
            viewHolder.favoriteButton.setVisibility(8);
        }
        viewHolder.subtitleView.setSelected(true);
        // An empty imageUrl shows the bundled logo in a normal row.
        if (stream.imageUrl.isEmpty()) {
            viewHolder.iconView.setImageResource(R.drawable.logo);
        } else {
            // The small icon is loaded even when the big-image branch below then hides it.
            Picasso.get().load(stream.imageUrl).into(viewHolder.iconView, null);
            // Big-image rows show only the image: title, subtitle, icon and favorite button are
            // hidden, and the parent gets a bordered background and top padding.
            if (stream.showBigImage) {
                ((View) viewHolder.bigImageView.getParent()).setBackgroundResource(R.drawable.cardview_border3);
                // Converts 2 dp to pixels; at density 3.0 this gives 6 px.
                int padding = (int) (this.context.getResources().getDisplayMetrics().density * 2.0f);
                ((View) viewHolder.bigImageView.getParent()).setPadding(0, padding, 0, 0);
                viewHolder.bigImageView.setVisibility(0);
                viewHolder.titleView.setVisibility(8);
                viewHolder.subtitleView.setVisibility(8);
                viewHolder.iconView.setVisibility(8);
                if (viewHolder.favoriteButton != null) {
                    viewHolder.favoriteButton.setVisibility(8);
                }
                Picasso.get().load(stream.imageUrl).into(viewHolder.bigImageView, null);
                // Returns early so the reset below does not undo the big-image layout.
                return;
            }
        }
        ((View) viewHolder.bigImageView.getParent()).setPadding(0, 0, 0, 0);
        viewHolder.bigImageView.setVisibility(8);
        viewHolder.titleView.setVisibility(0);
        viewHolder.subtitleView.setVisibility(0);
        viewHolder.iconView.setVisibility(0);
        if (viewHolder.favoriteButton != null) {
            viewHolder.favoriteButton.setVisibility(0);
        }
    }

    /**
     * Reads the shown list, so while a filter is active positions refer to the filtered result.
     */
    public final Stream getItem(int i) {
        return this.streams.get(i);
    }

    @Override
    public final int getItemCount() {
        return this.streams.size();
    }

    /**
     * Returns false when no filter is active, so a caller can tell whether there was one to clear;
     * restoring needs a non-empty snapshot.
     */
    public final boolean clearFilter() {
        if (!this.filtered) {
            return false;
        }
        if (this.allStreams.size() > 0) {
            this.streams.clear();
            this.streams.addAll(this.allStreams);
            notifyDataSetChanged();
            this.filtered = false;
        }
        return true;
    }

    /**
     * Matching is a case-insensitive substring test on the title only, and an empty text keeps
     * every stream; for example "news" keeps "World News 24" and drops "Sports".
     */
    public final void filter(String text) {
        // The copy is only taken while allStreams is empty, so later filters search the full list
        // rather than the previous result.
        if (this.allStreams.size() == 0) {
            this.allStreams.addAll(this.streams);
        }
        this.filtered = true;
        this.streams.clear();
        String query = text.toLowerCase();
        for (Stream item : this.allStreams) {
            if (item.title.toLowerCase().contains(query)) {
                this.streams.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds a row's views and its bound stream; listeners are attached once here and read stream
     * and itemPosition when clicked, so they follow each rebind.
     */
    final class StreamViewHolder extends RecyclerView.ViewHolder {

        public Stream stream;
        public String streamId;
        public int itemPosition;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView iconView;
        public ImageView favoriteButton;
        public ImageView bigImageView;

        public StreamViewHolder(final View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.textView1);
            this.subtitleView = (TextView) view.findViewById(R.id.textView2);
            this.iconView = (ImageView) view.findViewById(R.id.imageView1);
            // Null in layouts without the favorite image, so each use checks it first.
            this.favoriteButton = (ImageView) view.findViewById(R.id.imageView2);
            this.bigImageView = (ImageView) view.findViewById(R.id.big_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (StreamAdapter.this.filtered) {
                        // Position of the stream within the unfiltered list
                        String streamId = StreamViewHolder.this.stream.id;
                        // If no stream in allStreams has the id, the index stays 0.
                        int index = 0;
                        for (int i = 0; i < StreamAdapter.this.allStreams.size(); i++) {
                            if (StreamAdapter.this.allStreams.get(i).id.equals(streamId)) {
                                index = i;
                                break;
                            }
                        }
                        StreamViewHolder.this.itemPosition = index;
                    }
                    // A failed cast lookup is printed and treated as no session, so playback falls
                    // back to the local player.
                    CastSession castSession = null;
                    try {
                        castSession = CastContext.getSharedInstance(AppSettings.appContext).getSessionManager().getCurrentCastSession();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (castSession == null) {
                        // Passes the position in the unfiltered list while filtered, else in the
                        // shown list.
                        PlayerActivity.launchStream(StreamAdapter.this.context, StreamViewHolder.this.stream, PlayerActivity.PlaybackType.STREAMING, StreamViewHolder.this.itemPosition);
                        if (StreamAdapter.this.compact && StreamAdapter.this.context != null) {
                            // In compact mode the hosting activity is finished after launching
                            // playback, which needs the context to be an Activity.
                            Activity activity = (Activity) StreamAdapter.this.context;
                            activity.finish();
                            return;
                        }
                        return;
                    }
                    // The dialog is dismissed in the load result callback, or at once without a
                    // media client. Being cancelable lets the user close it if that never runs.
                    final ProgressDialog progressDialog = ProgressDialog.show(StreamAdapter.this.context, "ChromeCast", "Conectando...", true);
                    progressDialog.setCancelable(true);
                    String url = StreamViewHolder.this.stream.streamUrl;
                    // Only URLs containing this host get the query string from AppSettings
                    // appended.
                    if (url.contains("media-host.example")) {
                        url = url + "?" + AppSettings.urlQuery;
                    }
                    MediaMetadata mediaMetadata = new MediaMetadata(2);
                    mediaMetadata.putString(MediaMetadata.KEY_TITLE, StreamViewHolder.this.stream.title);
                    mediaMetadata.addImage(new WebImage(Uri.parse(StreamViewHolder.this.stream.imageUrl)));
                    // Describes the stream to the receiver as live HLS, with the title and image
                    // set in the metadata.
                    final MediaInfo mediaInfo = new MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_LIVE).setContentType("application/x-mpegURL").setMetadata(mediaMetadata).build();
                    final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                    if (remoteMediaClient != null) {
                        // Media is sent to the cast device only after the rewarded ad was watched or failed to load
                        final boolean[] rewarded = {false};
                        // The listener is set before loadAd is called, so every ad callback
                        // reaches it.
                        final RewardedVideoAd rewardedVideoAdInstance = MobileAds.getRewardedVideoAdInstance(StreamAdapter.this.context);
                        rewardedVideoAdInstance.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                            @Override
                            public final void onRewardedVideoAdLeftApplication() {
                            }

                            @Override
                            public final void onRewardedVideoAdOpened() {
                            }

                            @Override
                            public final void onRewardedVideoStarted() {
                            }

                            @Override
                            public final void onRewardedVideoAdClosed() {
                                // Closing the ad without a reward does not send the media.
                                if (rewarded[0]) {
                                    remoteMediaClient.load(mediaInfo).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                        @Override
                                        public final void onResult(RemoteMediaClient.MediaChannelResult result) {
                                            progressDialog.dismiss();
                                            // The dialog closes whatever the result, but the
                                            // expanded controls open only after a successful load.
                                            if (result.getStatus().isSuccess()) {
                                                StreamAdapter.this.context.startActivity(new Intent(StreamAdapter.this.context, ExpandedControlsActivity.class));
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public final void onRewardedVideoAdLoaded() {
                                // Shows the ad as soon as it is ready, so the user watches it
                                // right after tapping the row.
                                if (rewardedVideoAdInstance.isLoaded()) {
                                    rewardedVideoAdInstance.show();
                                }
                            }

                            @Override
                            public final void onRewardedVideoAdFailedToLoad(int errorCode) {
                                // A failed ad load sets the flag just like a reward and goes on
                                // as a close, so load failure does not block casting.
                                rewarded[0] = true;
                                onRewardedVideoAdClosed();
                            }

                            @Override
                            public final void onRewarded(RewardItem rewardItem) {
                                // Only records the reward; the media is sent later, when the ad is
                                // closed.
                                rewarded[0] = true;
                            }
                        });
                        // The ad unit id comes from a string resource.
                        rewardedVideoAdInstance.loadAd(StreamAdapter.this.context.getString(R.string.ad_bonificado), new AdRequest.Builder().build());
                    } else {
                        progressDialog.dismiss();
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    // Long-press reuses the favorite button's click, so it toggles the favorite
                    // with the same animation and database write; without a button it returns
                    // false and the event is not consumed.
                    if (StreamViewHolder.this.favoriteButton != null) {
                        StreamViewHolder.this.favoriteButton.performClick();
                        return true;
                    }
                    return false;
                }
            });
            if (this.favoriteButton != null) {
                this.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Fades the button in from 0.1 to full opacity over 500 ms as feedback for
                        // the toggle.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
                        alphaAnimation.setDuration(500);
                        AnimationSet animationSet = new AnimationSet(false);
                        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
                        rotateAnimation.setDuration(750);
                        rotateAnimation.setFillAfter(true);
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, 1, 0.5f, 1, 0.5f);
                        scaleAnimation.setDuration(500);
                        animationSet.addAnimation(alphaAnimation);
                        StreamViewHolder.this.favoriteButton.startAnimation(alphaAnimation);
                        DatabaseHelper db = DatabaseHelper.getInstance(StreamAdapter.this.context);
                        // The in-memory flag and tint change at once, then the database row for
                        // this list and key is removed or added.
                        if (StreamViewHolder.this.stream.favorite) {
                            StreamViewHolder.this.stream.favorite = false;
                            StreamViewHolder.this.favoriteButton.setColorFilter(ContextCompat.getColor(StreamAdapter.this.context, R.color.colorPrimaryLightTransparent1));
                            String listId = StreamAdapter.this.listId;
                            // Uses the same key rule as the insert below, so the delete matches
                            // the row the insert wrote.
                            String streamKey = StreamAdapter.this.listId.equals("0") ? StreamViewHolder.this.stream.id : StreamViewHolder.this.stream.title;
                            db.database.delete("favoritos", "lista_id=? and stream_id=?", new String[]{listId, streamKey});
                        } else {
                            StreamViewHolder.this.stream.favorite = true;
                            StreamViewHolder.this.favoriteButton.setColorFilter(ContextCompat.getColor(StreamAdapter.this.context, R.color.colorAccent));
                            String listId = StreamAdapter.this.listId;
                            // The main list stores streams by id, other lists by name
                            String streamKey = StreamAdapter.this.listId.equals("0") ? StreamViewHolder.this.stream.id : StreamViewHolder.this.stream.title;
                            // The lookup stops a duplicate row when the stream is already stored
                            // for this list; no row yields "" and leads to the insert.
                            Cursor cursor = db.database.rawQuery("SELECT stream_id FROM favoritos WHERE lista_id=? AND stream_id=?", new String[]{listId, streamKey});
                            String storedId = cursor.moveToFirst() ? cursor.getString(0) : "";
                            cursor.close();
                            if (storedId.isEmpty()) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("stream_id", streamKey);
                                contentValues.put("lista_id", listId);
                                db.database.insert("favoritos", null, contentValues);
                            }
                        }
                        ((AnalyticsApplication) StreamAdapter.this.context.getApplicationContext()).getTracker()
                                .send(new HitBuilders.EventBuilder().setCategory("Botones").setAction("Favoritos").build());
                    }
                });
            }
        }
    }
}
