/*
 * Drives an expandable list where each group is a Season and each child is one of its episodes,
 * and turns an episode tap into playback. Group and child counts and views are read straight from
 * the shared seasons list, indexed by group and child position. A tap plays the episode locally
 * through PlayerActivity when no cast session exists; otherwise it resolves the episode's stream
 * address with VideoUrlResolver, loads it on the cast receiver and, after a successful load, opens
 * the expanded cast controls. The imageUrl and videoUrl given to the constructor are shared by
 * every episode.
 */
package com.ixnelor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;
import com.ixnelor.PlayerActivity;
import com.ixnelor.R;
import com.ixnelor.cast.ExpandedControlsActivity;
import com.ixnelor.model.Episode;
import com.ixnelor.model.Season;
import com.ixnelor.util.VideoUrlResolver;

import java.util.List;

public final class EpisodeAdapter extends BaseExpandableListAdapter {
	public  List<Season> seasons;

	private Context context;
	private LayoutInflater inflater;
	private String imageUrl;
	private String videoUrl;

	public EpisodeAdapter(Context context, List<Season> seasons, String imageUrl, String videoUrl) {
		this.context = context;
		this.seasons = seasons;
		this.imageUrl= imageUrl;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.videoUrl = videoUrl;
	}

	@Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// The episode is looked up before any view work, so groupPosition must be inside seasons
		// and childPosition inside that season's episodes.
		final Episode episode = seasons.get(groupPosition).episodes.get(childPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.episode, null);
		}

		// Set title
		TextView title = (TextView)convertView.findViewById(R.id.textView1);
		title.setText(episode.title);

		// A new listener replaces the old one on every bind, so a recycled row always acts on the
		// episode it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {

				com.google.android.gms.cast.framework.CastSession castSession = null;

				// Any exception while obtaining the shared cast context is printed and leaves
				// castSession null, which routes the tap to local playback.
				try {
					castSession = com.google.android.gms.cast.framework.CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Without a cast session the episode is played on the device
				if (castSession == null) {
					// Local playback writes the adapter's shared URLs into the Episode object
					// itself, so a later cast of the same episode resolves videoUrl rather than
					// the episode's earlier stream address.
					episode.streamUrl = videoUrl;
					episode.imageUrl = imageUrl;

					PlayerActivity.launch(v.getContext(), episode, PlayerActivity.PlaybackType.VOD);
					return;
				}

				final ProgressDialog dialog = ProgressDialog.show(context, "ChromeCast", "Conectando...", true);
				// Made cancelable in case no media result or failure ever comes to dismiss it.
				dialog.setCancelable(true);

				final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
				// With no media client nothing can be loaded, so the dialog is closed and the tap
				// ends without any message.
				if (remoteMediaClient == null) {
					dialog.dismiss();
					return;
				}

				// Casting uses the URI resolved from episode.streamUrl, not videoUrl.
				new VideoUrlResolver(Uri.parse(episode.streamUrl), new VideoUrlResolver.VideoCallback() {

					@Override public void onVideoFound(final Uri uri) {

						MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
						metadata.putString(MediaMetadata.KEY_TITLE, episode.title);
						metadata.addImage(new WebImage(Uri.parse(imageUrl)));

						// The resolved URI is sent as a buffered MP4 stream, with the episode
						// title and the adapter's image as metadata.
						MediaInfo mediaInfo = new MediaInfo.Builder(uri.toString())
								.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
								.setContentType("video/mp4")
								.setMetadata(metadata)
								.build();

						remoteMediaClient.load(mediaInfo).setResultCallback(new ResultCallback<Result>() {
							@Override public void onResult(Result result) {

								RemoteMediaClient.MediaChannelResult mediaResult = (RemoteMediaClient.MediaChannelResult)result;

								// The dialog closes on every result. The controls screen opens
								// only when mediaResult.getStatus().isSuccess() is true.
								dialog.dismiss();
								if (mediaResult.getStatus().isSuccess()) {
									context.startActivity(new Intent(context, ExpandedControlsActivity.class));
								}
							}
						});
					}

					@Override
					public void onFailure() {
						// A failed resolution closes the progress dialog and reports the link
						// error with a long toast; nothing is loaded on the receiver.
						dialog.dismiss();
						Toast.makeText(context, R.string.link_error, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		
		return convertView;
	}

	@Override public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override public int getChildrenCount(int groupPosition) {
		return seasons.get(groupPosition).episodes.size();
	}

	@Override public Object getGroup(int groupPosition) {
		return null;
	}

	@Override public int getGroupCount() {
		return seasons.size();
	}

	@Override public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category, null);
		}

		TextView title   = (TextView)convertView.findViewById(R.id.textView1);
		TextView subtitle= (TextView)convertView.findViewById(R.id.textView2);

		Season season = seasons.get(groupPosition);

		title.setText(season.name);

		// The subtitle shows the season's episode count in parentheses, e.g. 12 episodes gives
		// "(12 Episodios)".
		subtitle.setText("(" + season.episodes.size() + " Episodios)");
		subtitle.setVisibility(View.VISIBLE);

		return convertView;
	}

	@Override public boolean hasStableIds() {
		return false;
	}

	@Override public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
