/*
 * Lists the mirror links for one movie and plays the tapped one, either locally or on a connected
 * Cast device. MovieActivity supplies the mirrors and movie as parcelable extras. With no active
 * Cast session, the link goes straight to PlayerActivity as VOD. With a session, VideoUrlResolver
 * first turns the link into a direct video URI, which is then loaded on the receiver with the
 * movie's title and image. A progress dialog covers the wait, and this activity finishes on
 * success, on cancel and after a failure alert.
 */
package com.ixnelor;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;
import com.ixnelor.adapter.MirrorAdapter;
import com.ixnelor.cast.ExpandedControlsActivity;
import com.ixnelor.model.Enlace;
import com.ixnelor.model.Movie;
import com.ixnelor.util.AppSettings;
import com.ixnelor.util.VideoUrlResolver;

import java.util.List;

public class MirrorsActivity extends ListActivity {

    private List<Enlace> mirrors;
    private Movie movie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Selecciona una opción");

        // Both extras are put by MovieActivity's floating button; mirror positions match the list
        // rows, so mirrors.get(i) below is the tapped row.
        mirrors = getIntent().getParcelableArrayListExtra("mirrors");
        movie = getIntent().getParcelableExtra("movie");

        for (Enlace mirror : mirrors) {
        }

        setListAdapter(new MirrorAdapter(this, mirrors));

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                final Enlace link = mirrors.get(i);
                com.google.android.gms.cast.framework.CastSession castSession = null;

                try {
                    // getSharedInstance can throw, for example when Cast is unavailable on the
                    // device; castSession then stays null and playback falls back to local.
                    castSession = com.google.android.gms.cast.framework.CastContext.getSharedInstance(getApplicationContext()).getSessionManager().getCurrentCastSession();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (castSession == null) {

                    // The chosen link's URL is written into the movie that is handed to the
                    // player.
                    movie.streamUrl = link.url;

                    PlayerActivity.launch(MirrorsActivity.this, movie, PlayerActivity.PlaybackType.VOD);
                    MirrorsActivity.this.finish();

                } else {

                    final com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                    // A session without a remote media client does nothing, and this activity
                    // stays open.
                    if (remoteMediaClient == null) {
                        return;
                    }

                    // Cancelling the progress dialog finishes the activity, but the resolver and
                    // any load already under way keep running.
                    final ProgressDialog progressDialog = ProgressDialog.show(MirrorsActivity.this, "Cast", "Enviando...", true);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });

                    // The mirror URL is resolved to a direct video URI before casting; exactly one
                    // of the two callbacks below then dismisses the progress dialog.
                    new VideoUrlResolver(Uri.parse(link.url), new VideoUrlResolver.VideoCallback() {

                        @Override
                        public void onVideoFound(Uri videoUrl) {

                            // media type 1: movie
                            final MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                            // The title and image come from the movie that MovieActivity passed on.
                            mediaMetadata.putString(MediaMetadata.KEY_TITLE, movie.title);
                            mediaMetadata.addImage(new WebImage(Uri.parse(movie.imageUrl)));

                            // stream type 1: buffered
                            MediaInfo mediaInfo = new MediaInfo.Builder(videoUrl.toString())
                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                    .setContentType("video/mp4")
                                    .setMetadata(mediaMetadata)
                                    .build();

                            // The result is cast to MediaChannelResult for its status; on a failed
                            // status, the dialog closes and this list stays open for another
                            // choice.
                            remoteMediaClient.load(mediaInfo).setResultCallback(new ResultCallback<Result>() {
                                @Override
                                public void onResult(Result result) {
                                    com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult mediaResult = (com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult) result;
                                    progressDialog.dismiss();
                                    if (mediaResult.getStatus().isSuccess()) {
                                        // Expanded controls open only after the receiver accepted
                                        // the media, and this list finishes so that Back skips it.
                                        Intent intent = new Intent(AppSettings.appContext, ExpandedControlsActivity.class);
                                        startActivity(intent);
                                        MirrorsActivity.this.finish();
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailure() {

                            progressDialog.dismiss();

                            // The alert is shown on this activity, which finishes on its Ok.
                            AlertDialog d = new AlertDialog.Builder(MirrorsActivity.this)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // Finishing on Ok means a failed resolve ends the
                                            // mirror choice instead of offering another link.
                                            finish();
                                        }
                                    })
                                    .setTitle(getString(R.string.link_error))
                                    .create();
                            d.show();
                        }
                    });

                }


            }
        });

    }
    /**
     * Delegates all keys unchanged to the default list behavior.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
