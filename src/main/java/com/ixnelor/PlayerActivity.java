/*
 * Plays one live stream or on-demand title full screen in an IJK video view, with behaviour chosen
 * by the PlaybackType in the launching intent. onCreate reads the playable and its list position,
 * builds the overlays, buttons and player listeners, and parses inline request headers and RTMP
 * parameters out of the stream URL. It then loads the title details and calls prepareSource, which
 * picks request headers and hands the source to the view. When the player reports an error, it
 * goes back through prepareSource a set number of times before a dialog offers to retry or exit.
 * For streams, channel keys finish this activity and launch a new one at the neighbouring index of
 * the shared static streams list, while showControls, toggleChannelList and toggleEpg swap overlay
 * layouts and a timer hides the controls.
 */
package com.ixnelor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.ixnelor.adapter.EpgAdapter;
import com.ixnelor.adapter.StreamAdapter;
import com.ixnelor.media.ActionBarMediaController;
import com.ixnelor.media.AspectRenderView;
import com.ixnelor.media.IjkVideoView;
import com.ixnelor.model.EpgEntry;
import com.ixnelor.model.Episode;
import com.ixnelor.model.Movie;
import com.ixnelor.model.Playable;
import com.ixnelor.model.Stream;
import com.ixnelor.util.AppSettings;
import com.ixnelor.util.HttpHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PlayerActivity extends AppCompatActivity {
    /**
     * Item being played, read from the intent; its streamUrl is rewritten in onCreate when it
     * carries inline RTMP parameters.
     */
    Playable playable;
    PlaybackType playerType;

    RelativeLayout loadingLayout;
    private RelativeLayout streamLayout;
    private RelativeLayout vodLayout;
    private RelativeLayout streamListLayout;
    private RelativeLayout epgLayout;
    IjkVideoView videoView;
    private Runnable hideControlsTask;
    private RecyclerView streamRecyclerView;
    private StreamAdapter streamAdapter;
    /**
     * Static, so it is shared by every instance and filled outside this class; onKeyDown and
     * toggleChannelList index it with position to find neighbouring channels.
     */
    public static List<Stream> streams;
    InterstitialAd interstitialAd;
    /**
     * Index of the current stream in streams, passed by launchStream; it stays 0 when the player
     * is started through launch.
     */
    private int position = 0;
    /**
     * Headers sent with the source; the map lives across prepareSource calls, so a Token or
     * User-Agent added once is still there on later retries.
     */
    private HashMap<String, String> requestHeaders = new HashMap<>();
    /**
     * Stays null unless the stream URL matches the inline RTMP pattern in onCreate.
     */
    private HashMap<String, String> rtmpParams;
    private Handler handler = new Handler();
    /**
     * Raw text of the last guide response, checked by toggleEpg before it fetches.
     */
    private String epgData = "";
    /**
     * Player errors since the last successful prepare; onPrepared resets it, and the error
     * listener compares it against 2.
     */
    int errorCount = 0;
    long resumePosition = 0;
    /**
     * Once prepareSource sets it, nothing clears it, so every later retry keeps sending the Token
     * header.
     */
    boolean useToken = false;
    /**
     * Assigned in onResume; the button, error and guide handlers send events through it.
     */
    Tracker tracker;

    /**
     * Starts the player for a playable without a list position, so position stays 0 for channel
     * stepping.
     */
    public static void launch(Context context, Parcelable playable, PlaybackType type) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("playable", playable);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Also passes the stream's index in streams, which onKeyDown uses to pick the next or previous
     * channel.
     */
    public static void launchStream(Context context, Stream stream, PlaybackType type, int position) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("playable", stream);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Read first because nearly every later step branches on STREAMING versus VOD.
        playerType = (PlaybackType) getIntent().getSerializableExtra("type");

        if (getIntent().hasExtra("playable")) {
            playable = getIntent().getParcelableExtra("playable");
        } else {
            playable = getIntent().getExtras().getParcelable("playable");
        }

        if (getIntent().hasExtra("position")) {
            position = getIntent().getIntExtra("position", 0);
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));

        new AdRequest.Builder().addTestDevice("5B865955026E2459D29A0EBA534238E2").build();
        // The listener shows the interstitial as soon as loadAd finishes loading it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());


        streamLayout = findViewById(R.id.layoutStream);
        vodLayout = findViewById(R.id.layoutVod);
        epgLayout = findViewById(R.id.layoutEpg);
        loadingLayout = findViewById(R.id.layoutLoading);
        streamListLayout = findViewById(R.id.layoutStreamList);
        videoView = findViewById(R.id.videoView);
        streamRecyclerView = findViewById(R.id.recyclerView1);

        AspectRenderView renderView;
        renderView = new AspectRenderView(PlayerActivity.this);
        // The render view starts in one aspect mode; the aspect button later switches between two
        // other modes.
        renderView.setAspectRatio(3);
        videoView.setRenderView(renderView);


        // Only VOD gets a media controller; streams rely on the custom overlay alone.
        if (playerType == PlaybackType.VOD) {
            ActionBarMediaController mediaController = new ActionBarMediaController(this);
            mediaController.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
            mediaController.setAlpha(0.7f);
            if (getSupportActionBar() != null)
                mediaController.setSupportActionBar(getSupportActionBar());
            videoView.setMediaController(mediaController);
        }

        ImageView imageViewLogo;

        // Each playback type has its own overlay with its own logo view, and the other type's
        // overlay is removed from the layout.
        if (playerType == PlaybackType.STREAMING) {
            vodLayout.setVisibility(View.GONE);
            imageViewLogo = findViewById(R.id.imageView1);

            TextView title = findViewById(R.id.textView0);
            title.setText(playable.title);
        } else {
            streamLayout.setVisibility(View.GONE);
            imageViewLogo = findViewById(R.id.imageView2);
        }

        // Falls back to the bundled logo when the playable has no image URL.
        if (playable.imageUrl != null && !playable.imageUrl.isEmpty()) {
            Picasso.get().load(playable.imageUrl).into(imageViewLogo, null);
        } else {
            imageViewLogo.setImageResource(R.drawable.logo);
        }

        // Called once at start so the hide timer is armed. It also installs a video click
        // listener, which the listeners set below replace until showControls runs again.
        showControls();

        Button aspectButton = findViewById(R.id.button1);
        final Button channelsButton = findViewById(R.id.button3);
        final Button epgButton = findViewById(R.id.button2);

        aspectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The tag holds the state: with tag 1 a click applies mode 5, labels the button 4:3 and
        // stores 2; the next click applies mode 4, labels it 16:9 and stores 1.
        aspectButton.setTag(1);
        aspectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((int) aspectButton.getTag() == 1) {
                    videoView.getRenderView().setAspectRatio(5);
                    aspectButton.setText("4:3");
                    aspectButton.setTag(2);
                } else {
                    videoView.getRenderView().setAspectRatio(4);
                    aspectButton.setText("16:9");
                    aspectButton.setTag(1);
                }
                tracker.send(new HitBuilders.EventBuilder().setCategory("Botones")
                        .setAction("AspectRatio")
                        .build());
            }
        });

        epgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEpg();
            }
        });

        channelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChannelList();
            }
        });

        // For streams a long press opens the channel list and a tap brings the overlay back.
        if (playerType == PlaybackType.STREAMING) {
            videoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleChannelList();
                    return true;
                }
            });
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showControls();
                }
            });
        }

        if (playerType == PlaybackType.VOD) {
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoView.toggleMediaController();
                    showControls();
                }
            });
        }

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // A successful prepare ends the error streak, so later failures get their retries
                // again.
                errorCount = 0;
                mp.start();
                System.out.println("VH:: " + mp.getVideoHeight());
                TextView textViewResolution = findViewById(R.id.textViewResolution);
                // Shows the decoded size and decoder, for example 1280x720 followed by the decoder
                // name in brackets.
                textViewResolution.setText(mp.getVideoWidth() + "x" + mp.getVideoHeight() + " (" + mp.getMediaInfo().mVideoDecoderImpl.trim() + ")");
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Buffering start and end show and hide the loading overlay.
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        loadingLayout.setVisibility(View.INVISIBLE);
                        break;
                }
                return false;
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Retry twice before asking the user
                if (errorCount++ < 2) {
                    if (playerType == PlaybackType.STREAMING) {
                        // Streams are prepared again after a 1250 ms delay rather than at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                prepareSource();
                            }
                        }, 1250);
                    } else {
                        // The position is read from the failed player before prepareSource
                        // replaces it. It is applied with seekTo before openVideo reopens the
                        // source, and a position of zero skips the seek.
                        resumePosition = iMediaPlayer.getCurrentPosition();
                        prepareSource();
                        if (resumePosition > 0) {
                            videoView.seekTo((int) resumePosition);
                            resumePosition = 0;
                        }
                        videoView.openVideo();
                    }
                } else {
                    // Ok and the back key close the player; the neutral button clears the count
                    // and prepares the source again.
                    AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivity.this, R.style.AppDialog)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setNeutralButton("Probar de nuevo", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    errorCount = 0;
                                    prepareSource();
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(getString(R.string.video_not_available)).create();
                    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                finish();
                                return true;
                            } else
                                return false;
                        }
                    });
                    alertDialog.show();

                    // The failing title's name is sent as the event action.
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Errores")
                            .setAction(playable.title)
                            .build());
                }
                return false;
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // A live stream that ends is reopened with the loading overlay shown; a finished
                // VOD title closes the player.
                if (playerType == PlaybackType.STREAMING) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    videoView.openVideo();
                } else {
                    finish();
                }
            }
        });

        // headers holds CRLF-separated lines, each split at its first colon: Referer: x gives key
        // Referer and value ' x', with the leading space kept.
        if (playable.headers != null && !playable.headers.equals("")) {
            for (String header : playable.headers.split("\r\n")) {
                int index = header.indexOf(":");
                requestHeaders.put(header.substring(0, index), header.substring(index + 1));
            }
        }


        // Split an rtmp url with inline playpath/swfUrl/pageUrl/live parameters
        Pattern rtmpPattern = Pattern.compile("rtmp([^\\s<>]*)\\s*<playpath>([^\\s<>]*)\\s*<swfUrl>([^\\s<>]*).*<pageUrl>([^\\s<>]*)\\s*live=(\\d)");
        Matcher matcher = rtmpPattern.matcher(playable.streamUrl);
        if (matcher.find()) {
            rtmpParams = new HashMap<>();
            rtmpParams.put("rtmp_playpath", matcher.group(2));
            rtmpParams.put("rtmp_swfurl", matcher.group(3));
            rtmpParams.put("rtmp_live", matcher.group(5));
            rtmpParams.put("rtmp_pageurl", matcher.group(4));

            playable.streamUrl = "rtmp" + matcher.group(1);
        }

        if (playerType == PlaybackType.STREAMING) {
            // An id of 0 becomes a query carrying the URL-encoded title, so My Channel is
            // requested as stream_info/0?c=My+Channel; if encoding throws, the plain id is used.
            String id = playable.id;

            if ((playable.id).equals("0")) {
                try {
                    id = "0?c=" + URLEncoder.encode(playable.title, "UTF-8");
                } catch (Exception e) {
                }
            }

            new HttpHelper.HttpTask("stream_info/" + id,
                    new HttpHelper.HttpTask.ResponseListener() {
                        @Override
                        public void onResponse(int code, String response) {
                            try {
                                // The response is a JSON array whose first two strings fill the
                                // title and subtitle; a parse failure leaves both unchanged.
                                JSONArray data = new JSONArray(response);
                                TextView title = findViewById(R.id.textView1);
                                TextView subtitle = findViewById(R.id.textView2);

                                title.setText(data.getString(0));
                                subtitle.setText(data.getString(1));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).execute();
        } else {
            TextView title = findViewById(R.id.textView3);
            TextView subtitle = findViewById(R.id.textView4);

            title.setText(playable.title);
            // Any VOD playable that is not a Movie is cast to Episode, so a VOD launch needs one
            // of these two types.
            if (playable instanceof Movie)
                subtitle.setText(((Movie) playable).overview);
            else
                subtitle.setText(((Episode) playable).plot);
        }

        // Prepared last, so the headers and any RTMP parameters parsed above go with the source.
        prepareSource();
    }

    /**
     * Chooses request headers and passes the source to the video view; it runs at start, on error
     * retries and from the dialog's retry button.
     */
    public final void prepareSource() {
        if (playerType == PlaybackType.STREAMING)
            videoView.setStreaming(true);

        // The token decision is made only while there are no errors, and once true it stays true
        // for retries.
        if (errorCount == 0 && !useToken && (playable.streamUrl).contains("streamhost.example"))
            useToken = true;

        // Streams get only a Token header, and only when useToken is set; otherwise no header is
        // added for them here.
        if (playerType == PlaybackType.STREAMING) {
            if (useToken)
                requestHeaders.put("Token", AppSettings.token);
        } else {
            if (useToken) {
                requestHeaders.put("Token", AppSettings.token);
            } else {
                // Random desktop browser user agent
                List<String> browsers = new ArrayList<>();
                List<String> systems = new ArrayList<>();

                browsers.add("AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36");
                browsers.add("Gecko/20100101 Firefox/61.0");

                systems.add("(Windows NT 6.1; WOW64)");
                systems.add("(Windows NT 6.1; Win64; x64)");
                systems.add("(Windows NT 10.0; WOW64)");
                systems.add("(Windows NT 10.0)");
                systems.add("(Windows NT 6.3; Win64; x64)");
                systems.add("(X11; Ubuntu; Linux x86_64)");

                // Picks one of six systems and one of two browsers; indices 2 and 1 give
                // Mozilla/5.0 (Windows NT 10.0; WOW64) Gecko/20100101 Firefox/61.0. Each call
                // replaces the previous User-Agent.
                int randomSystem = new Random().nextInt(systems.size());
                int randomBrowser = new Random().nextInt(browsers.size());

                requestHeaders.put("User-Agent", "Mozilla/5.0 " + systems.get(randomSystem) + " " + browsers.get(randomBrowser));
            }
        }

        // rtmpParams is null here when the URL had no inline RTMP parameters.
        videoView.setVideoSource(Uri.parse(playable.streamUrl), requestHeaders, rtmpParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Held keys repeat; only the first press is acted on, so holding up does not skip several
        // channels.
        if (event.getRepeatCount() > 0) {
            return super.onKeyDown(keyCode, event);
        }

        // Up/channel up: next stream, down/channel down: previous stream
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            // In a title, or while the channel list is shown, these keys fall through to the
            // default handling and do not switch channels.
            if (playerType == PlaybackType.STREAMING && streamListLayout.getVisibility() != View.VISIBLE) {
                // The adapter is built lazily from the static list, here only to count and fetch
                // neighbours.
                if (streamAdapter == null) {
                    streamAdapter = new StreamAdapter(this, streams);
                }
                // At the last index nothing happens and the key falls through to the default
                // handling.
                if (position + 1 < streamAdapter.getItemCount()) {
                    Stream stream = streamAdapter.getItem(position + 1);
                    // This activity finishes and a new one starts for the neighbour, so each
                    // channel change runs onCreate again.
                    finish();
                    launchStream(this, stream, PlaybackType.STREAMING, position + 1);
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            if (playerType == PlaybackType.STREAMING && streamListLayout.getVisibility() != View.VISIBLE) {
                if (streamAdapter == null) {
                    streamAdapter = new StreamAdapter(this, streams);
                }
                // At index 0 there is no previous channel, so the key falls through.
                if (position > 0) {
                    Stream stream = streamAdapter.getItem(position - 1);
                    finish();
                    launchStream(this, stream, PlaybackType.STREAMING, position - 1);
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Center and Enter only reveal the overlay and consume the key.
            showControls();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_F1 || keyCode == KeyEvent.KEYCODE_PROG_RED) {
            toggleChannelList();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_F2 || keyCode == KeyEvent.KEYCODE_PROG_GREEN || keyCode == KeyEvent.KEYCODE_GUIDE) {
            toggleEpg();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the overlay that matches the playback type and arms the task that hides it.
     */
    final void showControls() {
        if (playerType == PlaybackType.STREAMING)
            streamLayout.setVisibility(View.VISIBLE);
        else
            vodLayout.setVisibility(View.VISIBLE);

        // The task is created once and reused, so removeCallbacks can find the pending post.
        if (hideControlsTask == null) {
            hideControlsTask = new Runnable() {
                @Override
                public void run() {
                    if (playerType == PlaybackType.STREAMING)
                        streamLayout.setVisibility(View.INVISIBLE);
                    else
                        vodLayout.setVisibility(View.INVISIBLE);

                    // Hiding the overlay also puts the window back into immersive full screen.
                    hideSystemUi();
                }
            };
        }

        // Controls hide 5000 ms after being shown. Each showing and each tap on the video restarts
        // that delay.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 5000);
        // Replaces any earlier video click listener, including those set in onCreate; for VOD a
        // tap also toggles the media controller.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(hideControlsTask);
                handler.postDelayed(hideControlsTask, 5000);

                if (playerType == PlaybackType.STREAMING)
                    streamLayout.setVisibility(View.VISIBLE);
                else {
                    vodLayout.setVisibility(View.VISIBLE);
                    videoView.toggleMediaController();
                }
            }
        });
    }

    /**
     * Fades the list out if it is shown; otherwise shows it and hides the stream overlay.
     */
    public final void toggleChannelList() {
        if (streamListLayout.getVisibility() == View.VISIBLE) {
            // Once faded out, the list is hidden and made opaque again for its next showing
            streamListLayout.animate().alpha(0f).setDuration(2000).withEndAction(new Runnable() {
                @Override
                public void run() {
                    streamListLayout.setVisibility(View.GONE);
                    streamListLayout.setAlpha(1f);
                }
            });
        } else {
            // The list adapter is attached only once, so later openings keep the existing scroll
            // state; the first opening scrolls to the current channel with a 10 pixel offset.
            if (streamRecyclerView.getAdapter() == null) {
                streamAdapter = new StreamAdapter(this, streams);
                streamAdapter.compact = true;
                streamRecyclerView.setHasFixedSize(true);
                streamRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                streamRecyclerView.setAdapter(streamAdapter);
                ((LinearLayoutManager) streamRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 10);
            }
            streamListLayout.setVisibility(View.VISIBLE);
            streamLayout.setVisibility(View.GONE);

            tracker.send(new HitBuilders.EventBuilder().setCategory("Botones")
                    .setAction("Lista Canales")
                    .build());
        }
    }

    /**
     * Hides the guide if it is visible; otherwise shows it in place of the stream overlay and
     * loads the guide for playable.id when nothing is cached.
     */
    public final void toggleEpg() {
        if (epgLayout.getVisibility() == View.VISIBLE) {
            epgLayout.setVisibility(View.GONE);
        } else {
            epgLayout.setVisibility(View.VISIBLE);
            streamLayout.setVisibility(View.GONE);

            // An empty epgData means no successful load yet. It is only kept from a 200 response
            // that parses, so a failed load is fetched again the next time the guide opens.
            if (epgData.isEmpty()) {
                final ListView epgListView = findViewById(R.id.listaEpg);
                final List<EpgEntry> epgEntryList = new ArrayList<>();
                final EpgAdapter epgEntryAdapter = new EpgAdapter(this, epgEntryList);

                epgListView.setAdapter(epgEntryAdapter);

                // Entries go into the list already bound to the adapter, and notifyDataSetChanged
                // then refreshes the view.
                new HttpHelper.HttpTask("http://app.streamhost.example/app/epg/" + playable.id,
                        new HttpHelper.HttpTask.ResponseListener() {
                            @Override
                            public void onResponse(int code, String response) {
                                // A non-200 reply hides child 1 and shows child 0 of the guide
                                // layout, the same views used for an empty guide.
                                if (code != 200) {
                                    epgLayout.getChildAt(1).setVisibility(View.GONE);
                                    epgLayout.getChildAt(0).setVisibility(View.VISIBLE);
                                    return;
                                }
                                epgData = response;

                                try {
                                    JSONArray data = new JSONArray(response);
                                    EpgEntry entry;

                                    // Each element is a two-string array, so [["a","b"]] yields
                                    // one EpgEntry built from a and b; a shorter element raises
                                    // JSONException.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONArray entryJson = data.getJSONArray(i);
                                        entry = new EpgEntry(entryJson.getString(0), entryJson.getString(1));
                                        epgEntryList.add(entry);
                                    }

                                    epgLayout.getChildAt(1).setVisibility(View.GONE);
                                    if (epgEntryList.size() == 0) {
                                        epgLayout.getChildAt(0).setVisibility(View.VISIBLE);
                                    } else {
                                        epgListView.setVisibility(View.VISIBLE);
                                    }
                                    epgEntryAdapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    // Clearing the cache lets the next opening request the guide
                                    // again.
                                    epgData = "";
                                    epgLayout.getChildAt(1).setVisibility(View.GONE);
                                    epgLayout.getChildAt(0).setVisibility(View.VISIBLE);
                                }
                            }
                        }).execute();
            }
            // The event is sent on every opening, whether or not the guide was cached.
            tracker.send(new HitBuilders.EventBuilder().setCategory("Botones")
                    .setAction("EPG")
                    .build());
        }
    }

    private void hideSystemUi() {
        // Hides the status and navigation bars; with IMMERSIVE_STICKY a swipe shows them briefly
        // before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback when the screen returns; the tracker is fetched here before any event
        // can be sent from this screen.
        videoView.start();
        hideSystemUi();
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName(playable.title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        // A stream's player is released when the screen leaves view, while a VOD player is only
        // paused.
        if (playerType == PlaybackType.STREAMING)
            videoView.release();
        else
            videoView.pause();

        super.onStop();
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        videoView.release();
        IjkMediaPlayer.native_profileEnd();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the guide first, then the channel list, and only then leaves the player; the
        // list is hidden at once, without the fade that toggleChannelList uses.
        if (epgLayout.getVisibility() == View.VISIBLE) {
            epgLayout.setVisibility(View.GONE);
        } else if (streamListLayout.getVisibility() == View.VISIBLE) {
            streamListLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font settings apply to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Selects streaming or VOD behaviour; it travels as a Serializable intent extra.
     */
    public enum PlaybackType {
        STREAMING, VOD
    }
}
