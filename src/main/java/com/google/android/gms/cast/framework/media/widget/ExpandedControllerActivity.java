/*
 * Full-screen cast playback screen that themes its views, binds them to a UIMediaController, and
 * keeps the toolbar title, status line and ad overlay in step with the remote session. onCreate
 * reads theme attributes into resource-id fields, then binds the artwork, loading indicator,
 * position and duration texts, both seek bars and five button slots, and lays an ad-break marker
 * view over the seek bar. ControllerListener, set as the controller's post listener, refreshes the
 * title, device name and ad state. SessionListener, added in onResume and removed in onPause,
 * closes the screen when the session ends.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.cast.AdBreakClipInfo;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.R;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.SeekBarChangeListener;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.internal.AdBreaksView;
import com.google.android.gms.internal.ArtworkController;
import com.google.android.gms.internal.ClosedCaptionsController;
import com.google.android.gms.internal.ImageFetcher;
import com.google.android.gms.internal.LiveSeekBarController;
import com.google.android.gms.internal.LoadingIndicatorController;
import com.google.android.gms.internal.MuteToggleController;
import com.google.android.gms.internal.PlayPauseToggleController;
import com.google.android.gms.internal.SeekBarController;
import com.google.android.gms.internal.SkipNextController;
import com.google.android.gms.internal.SkipPreviousController;
import com.google.android.gms.internal.StreamDurationController;
import com.google.android.gms.internal.StreamPositionController;

import java.util.List;

/**
 * Extends AppCompatActivity so setSupportActionBar can install the layout's Toolbar in onCreate.
 */
public class ExpandedControllerActivity extends AppCompatActivity {

    /**
     * Added for CastSession events in onResume and removed in onPause, so it hears a session end
     * only between those two calls.
     */
    private final SessionManagerListener<com.google.android.gms.cast.framework.CastSession> sessionListener = new
            SessionListener();
    /**
     * Installed as the UIMediaController's post listener in onCreate and unset in onDestroy; it
     * drives the title, status text and ad-state refreshes.
     */
    private final RemoteMediaClient.Listener uiListener = new
            ControllerListener();
    /**
     * Taken from the shared CastContext in onCreate; getRemoteMediaClient and updateDeviceName
     * read the current session from it.
     */
    private SessionManager sessionManager;
    /**
     * Holds every view binding made in onCreate and configureButton; it is torn down in onDestroy.
     */
    private UIMediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Cast context is fetched before the session manager so that it exists when
        // .getSessionManager() is read below.
        super.onCreate(savedInstanceState);
        com.google.android.gms.cast.framework.CastContext.getSharedInstance(this);

        com.google.android.gms.cast.framework.CastContext.getSharedInstance();
        sessionManager = com.google.android.gms.cast.framework.CastContext.getSharedInstance(this)
                .getSessionManager();
        // finish() only requests the close, so the remaining setup in this method still runs when
        // no session is current.
        if (sessionManager.getCurrentCastSession() == null) {
            finish();
        }
        mediaController = new UIMediaController(this);
        // Hooks ControllerListener in, so status, metadata, request and ad-break callbacks reach
        // this activity.
        mediaController.setPostRemoteMediaClientListener(uiListener);
        setContentView(R.layout.cast_expanded_controller_activity);

        // Both attributes are read by their position in this array: index 0 gives the borderless
        // button background and index 1 the accent color later used by createSeekBarColors. A
        // missing value yields 0.
        TypedArray a = obtainStyledAttributes(
                new int[]{R.attr.selectableItemBackgroundBorderless, R.attr
                        .colorControlActivated});

        buttonBackgroundResId = a.getResourceId(0, 0);
        accentColorResId = a.getResourceId(1, 0);
        a.recycle();

        ColorStateList colorStateList = null;
        // Values come from the CastExpandedController styleable, resolved through the
        // castExpandedControllerStyle theme attribute with the CastExpandedController style as
        // fallback. Each drawable or color the style leaves unset reads as resource id 0.
        TypedArray styledAttributes = obtainStyledAttributes(
                null, R.styleable.CastExpandedController,
                R.attr.castExpandedControllerStyle,
                R.style.CastExpandedController);
        castButtonColorResId = styledAttributes.getResourceId(
                R.styleable.CastExpandedController_castButtonColor, 0);
        seekBarProgressDrawableResId = styledAttributes.getResourceId(
                R.styleable.CastExpandedController_castSeekBarProgressDrawable, 0);
        seekBarThumbDrawableResId = styledAttributes.getResourceId(
                R.styleable.CastExpandedController_castSeekBarThumbDrawable, 0);
        playButtonDrawableResId = styledAttributes.getResourceId(
                R.styleable.CastExpandedController_castPlayButtonDrawable, 0);
        pauseButtonDrawableResId = styledAttributes.getResourceId(
                R.styleable.CastExpandedController_castPauseButtonDrawable, 0);
        stopButtonDrawableResId = styledAttributes.getResourceId(
                R.styleable.CastExpandedController_castStopButtonDrawable, 0);
        skipPreviousDrawableResId = styledAttributes.getResourceId(
                R.styleable.CastExpandedController_castSkipPreviousButtonDrawable, 0);
        skipNextDrawableResId = styledAttributes.getResourceId(
                R.styleable.CastExpandedController_castSkipNextButtonDrawable, 0);
        rewind30DrawableResId = styledAttributes.getResourceId(
                R.styleable.CastExpandedController_castRewind30ButtonDrawable, 0);
        forward30DrawableResId = styledAttributes.getResourceId(
                R.styleable.CastExpandedController_castForward30ButtonDrawable, 0);
        muteToggleDrawableResId = styledAttributes
                .getResourceId(R.styleable.CastExpandedController_castMuteToggleButtonDrawable, 0);
        closedCaptionsDrawableResId = styledAttributes.getResourceId(
                R.styleable.CastExpandedController_castClosedCaptionsButtonDrawable, 0);

        int controlButtonResId = styledAttributes
                .getResourceId(R.styleable.CastExpandedController_castControlButtons, 0);
        // A custom button list must have exactly four entries, one per slot from button_0 to
        // button_3, or checkState throws. For example, a four-item array of skip-previous, rewind,
        // forward and skip-next ids fills the slots in that order. With no list, all four slots
        // get the empty type and configureButton hides them.
        if (controlButtonResId != 0) {
            TypedArray buttons = getResources().obtainTypedArray(
                    controlButtonResId);
            Preconditions.checkState(buttons.length() == 4);
            buttonTypes = new int[buttons.length()];
            for (int i = 0; i < buttons.length(); i++) {
                buttonTypes[i] = buttons.getResourceId(i, 0);
            }
            buttons.recycle();
        } else {
            buttonTypes = new int[]{R.id.cast_button_type_empty,
                    R.id.cast_button_type_empty,
                    R.id.cast_button_type_empty,
                    R.id.cast_button_type_empty};
        }
        styledAttributes.recycle();

        View layout = findViewById(R.id.expanded_controller_layout);
        UIMediaController uiMediaController = mediaController;

        backgroundImageView = (ImageView) layout.findViewById
                (R.id.background_image_view);
        blurredBackgroundImageView = (ImageView) layout.findViewById
                (R.id.blurred_background_image_view);
        View placeholderImageView = layout.findViewById(R.id
                .background_place_holder_image_view);
        // The artwork hints carry the display's width and height in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ImageView imageViewList = backgroundImageView;
        ImageHints hints = new ImageHints(4,
                metrics.widthPixels, metrics.heightPixels);

        Preconditions.checkMainThread("Must be called from the main thread.");
        // Artwork goes into backgroundImageView, with the placeholder view passed along;
        // updateAdState later blurs whatever bitmap this view holds.
        uiMediaController.bindViewToUIController(imageViewList,
                new ArtworkController(imageViewList, uiMediaController.activity, hints,
                        placeholderImageView));

        statusText = (TextView) layout.findViewById(R.id.status_text);

        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id
                .loading_indicator);
        Preconditions.checkMainThread("Must be called from the main thread.");
        uiMediaController.bindViewToUIController(progressBar, new LoadingIndicatorController(progressBar));

        TextView startText = ((TextView) layout.findViewById(R.id.start_text));
        TextView endText = (TextView) layout.findViewById(R.id.end_text);
        ImageView liveStreamIndicator = (ImageView) layout
                .findViewById(R.id.live_stream_indicator);

        seekBar = (SeekBar) layout.findViewById(R.id.seek_bar);
        Drawable seekBarProgressDrawable = getResources().getDrawable(
                seekBarProgressDrawableResId);
        if (seekBarProgressDrawable != null) {
            // Only the stock track drawable is retinted: its progress layer gets the accent-based
            // enabled/disabled tint and its background layer a fixed tint color. Any other
            // progress drawable from the style is used unchanged.
            if (seekBarProgressDrawableResId == R.drawable.cast_expanded_controller_seekbar_track) {
                colorStateList = createSeekBarColors();
                // The cast relies on the stock track being a LayerDrawable that has both progress
                // and background layers.
                LayerDrawable layerDrawable = (LayerDrawable)
                        seekBarProgressDrawable;

                Drawable progress = layerDrawable.findDrawableByLayerId
                        (android.R.id.progress);
                // Wrapping with DrawableCompat lets setTintList take effect on platform versions
                // without native tinting. The wrapped drawable must be put back into the layer, or
                // the layer keeps drawing the untinted original.
                progress = android.support.v4.graphics.drawable.DrawableCompat.wrap(progress);
                android.support.v4.graphics.drawable.DrawableCompat.setTintList(progress, colorStateList);
                layerDrawable.setDrawableByLayerId(android.R.id.progress, progress);

                // SRC_IN keeps the layer's shape and alpha while replacing its color with the tint
                // color.
                layerDrawable.findDrawableByLayerId(android.R.id.background)
                        .setColorFilter(
                                getResources().getColor(
                                        R.color.cast_expanded_controller_seek_bar_progress_background_tint_color),
                                PorterDuff.Mode.SRC_IN);
            }
            seekBar.setProgressDrawable(seekBarProgressDrawable);
        }
        Drawable seekBarThumbDrawable = getResources().getDrawable(
                seekBarThumbDrawableResId);
        if (seekBarThumbDrawable != null) {
            if (seekBarThumbDrawableResId == R.drawable.cast_expanded_controller_seekbar_thumb) {
                // Reuses the tint list built for the track when there is one, so thumb and
                // progress share one accent color; otherwise it builds the list here.
                ColorStateList thumbColorStateList = (colorStateList == null) ? createSeekBarColors() :
                        colorStateList;
                seekBarThumbDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(seekBarThumbDrawable);
                android.support.v4.graphics.drawable.DrawableCompat.setTintList(seekBarThumbDrawable, thumbColorStateList);
            }
            seekBar.setThumb(seekBarThumbDrawable);
        }

        if (PlatformVersion.isAtLeastLollipop()) {
            // On Lollipop and later, this stops the track from being split around the thumb.
            seekBar.setSplitTrack(false);
        }

        SeekBar liveStreamSeekBar = (SeekBar) layout.findViewById(R.id
                .live_stream_seek_bar);

        Preconditions.checkMainThread("Must be called from the main thread.");
        // The position controller gets startText and the invalid-position string.
        StreamPositionController streamPositionTextView = new StreamPositionController(startText,
                uiMediaController.activity.getString(R.string
                        .cast_invalid_stream_position_text));
        // This view is added to the controller's position controllers as well as bound to startText.
        uiMediaController.positionControllers.add(streamPositionTextView);
        uiMediaController.bindViewToUIController(startText, streamPositionTextView);
        Preconditions.checkMainThread("Must be called from the main thread.");
        // Duration goes to endText, with the invalid-duration string and the live indicator view
        // passed along.
        uiMediaController.bindViewToUIController(endText, new StreamDurationController(endText,
                uiMediaController.activity.getString(R.string
                        .cast_invalid_stream_duration_text),
                liveStreamIndicator));

        SeekBar seekBarList = seekBar;
        Preconditions.checkMainThread("Must be called from the main thread.");
        // The main seek bar's controller is given a SeekBarChangeListener built on the same
        // UIMediaController.
        uiMediaController.bindViewToUIController(seekBarList, new SeekBarController(seekBarList,
                new SeekBarChangeListener(uiMediaController)));

        Preconditions.checkMainThread("Must be called from the main thread.");
        // The live seek bar controller receives the regular seek bar as well as its own.
        uiMediaController.bindViewToUIController(liveStreamSeekBar, new LiveSeekBarController(liveStreamSeekBar, seekBar));

        buttons = new ImageView[4];
        buttons[0] = (ImageView) layout.findViewById(R.id.button_0);
        buttons[1] = (ImageView) layout.findViewById(R.id.button_1);
        buttons[2] = (ImageView) layout.findViewById(R.id.button_2);
        buttons[3] = (ImageView) layout.findViewById(R.id.button_3);

        // configureButton is called for button_0, button_1, the play/pause toggle, button_2 and
        // button_3 in that order. buttonTypes[i] configures slot i, and the toggle is always given
        // the play/pause type whatever the style says.
        configureButton(layout, R.id.button_0, buttonTypes[0], uiMediaController);
        configureButton(layout, R.id.button_1, buttonTypes[1], uiMediaController);
        configureButton(layout, R.id.button_play_pause_toggle,
                R.id.cast_button_type_play_pause_toggle,
                uiMediaController);
        configureButton(layout, R.id.button_2, buttonTypes[2], uiMediaController);
        configureButton(layout, R.id.button_3, buttonTypes[3], uiMediaController);

        // Ad views are fields rather than locals: updateAdState toggles them on each status
        // change, and ArtworkListener writes adImageView and adInProgressLabel.
        adContainer = findViewById(R.id.ad_container);
        adImageView = (ImageView) adContainer.findViewById(R.id.ad_image_view);
        adLabel = (TextView) adContainer.findViewById(R.id.ad_label);
        adInProgressLabel = (TextView) adContainer.findViewById(R.id.ad_in_progress_label);

        RelativeLayout seekBarControls = (RelativeLayout) layout.findViewById(
                R.id.seek_bar_controls);
        // Ad break markers are drawn in a separate view laid over the seek bar. The rules pin it
        // to the seek bar's edges between the start and end texts, and the padding copied below
        // lines its content up with the seek bar's track.
        AdBreaksView adBreaksView = new AdBreaksView(this);
        RelativeLayout.LayoutParams adBreaksLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        adBreaksLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.end_text);
        adBreaksLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.start_text);
        adBreaksLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.seek_bar);
        adBreaksLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.seek_bar);
        adBreaksLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.seek_bar);
        adBreaksLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.seek_bar);
        adBreaksView.setLayoutParams(adBreaksLayoutParams);
        // Relative padding keeps start and end correct for right-to-left layouts on JB MR1 and
        // later; older versions copy left and right instead.
        if (PlatformVersion.isAtLeastJellyBeanMR1()) {
            adBreaksView.setPaddingRelative(
                    seekBar.getPaddingStart(),
                    seekBar.getPaddingTop(),
                    seekBar.getPaddingEnd(),
                    seekBar.getPaddingBottom());
        } else {
            adBreaksView.setPadding(
                    seekBar.getPaddingLeft(),
                    seekBar.getPaddingTop(),
                    seekBar.getPaddingRight(),
                    seekBar.getPaddingBottom());
        }
        // It reuses the seek bar's description and a transparent background, so only the markers
        // are drawn over the seek bar.
        adBreaksView.setContentDescription(getResources().getString(R.string.cast_seek_bar));
        adBreaksView.setBackgroundColor(Color.TRANSPARENT);
        seekBarControls.addView(adBreaksView);
        this.adBreaksView = adBreaksView;

        // The layout's Toolbar becomes the action bar. Its home button, shown as a down arrow, is
        // handled in onOptionsItemSelected and closes the screen.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(
                    R.drawable
                            .quantum_ic_keyboard_arrow_down_white_36);
        }
        // These fill the status line and title from the current session at creation; later changes
        // arrive through ControllerListener.
        updateDeviceName();
        updateTitle();

        // Ad artwork fetcher: updateAdState starts each fetch, and the resulting bitmap goes to
        // ArtworkListener, which shows it in adImageView.
        imageFetcher = new ImageFetcher(getApplicationContext(),
                new ImageHints(-1, adImageView.getWidth
                        (), (adImageView.getHeight())));
        imageFetcher.listener = new ArtworkListener(this);
    }

    /**
     * Styles the ImageView at containerId for one button type and binds it to uiMediaController.
     * Each known type gets the borderless background, a drawable tinted with castButtonColorResId,
     * and its controller or seek binding. The empty type hides the view, while the custom type and
     * any unmatched id leave the view untouched.
     */
    private final void configureButton(View layout, int containerId, int
            buttonType,
                                       UIMediaController
                                               uiMediaController) {
        ImageView button = (ImageView) layout.findViewById(containerId);
        if (buttonType == R.id.cast_button_type_empty) {
            // INVISIBLE rather than GONE, so the other buttons keep their positions.
            button.setVisibility(View.INVISIBLE);
            return;
        }
        if (buttonType == R.id.cast_button_type_custom) {
            // custom buttons get no setup here
        } else if (buttonType == R.id.cast_button_type_play_pause_toggle) {
            button.setBackgroundResource(buttonBackgroundResId);

            // These are the pause, play and stop drawables. The button starts on the play icon,
            // and the toggle controller receives them in the order play, pause, stop.
            Drawable drawable = WidgetUtil.getTintedDrawable(this,
                    castButtonColorResId, pauseButtonDrawableResId);
            Drawable drawable2 = WidgetUtil.getTintedDrawable(this,
                    castButtonColorResId, playButtonDrawableResId);
            Drawable drawable3 = WidgetUtil.getTintedDrawable(this,
                    castButtonColorResId, stopButtonDrawableResId);

            button.setImageDrawable(drawable2);
            Preconditions.checkMainThread("Must be called from the main thread.");
            uiMediaController.bindViewToUIController(button, new PlayPauseToggleController(button, uiMediaController.activity,
                    drawable2, drawable, drawable3));
        } else if (buttonType == R.id.cast_button_type_skip_previous) {
            button.setBackgroundResource(buttonBackgroundResId);
            Drawable drawable = WidgetUtil.getTintedDrawable(this,
                    castButtonColorResId, skipPreviousDrawableResId);

            button.setImageDrawable(drawable);
            button.setContentDescription(getResources().getString(R.string
                    .cast_skip_prev));
            Preconditions.checkMainThread("Must be called from the main thread.");
            uiMediaController.bindViewToUIController(button, new SkipPreviousController(button));
        } else if (buttonType == R.id.cast_button_type_skip_next) {
            button.setBackgroundResource(buttonBackgroundResId);
            Drawable drawable = WidgetUtil.getTintedDrawable(this,
                    castButtonColorResId, skipNextDrawableResId);

            button.setImageDrawable(drawable);
            button.setContentDescription(getResources().getString(R.string
                    .cast_skip_next));
            Preconditions.checkMainThread("Must be called from the main thread.");
            uiMediaController.bindViewToUIController(button, new SkipNextController(button));
        } else if (buttonType == R.id.cast_button_type_rewind_30_seconds) {
            button.setBackgroundResource(buttonBackgroundResId);
            Drawable drawable = WidgetUtil.getTintedDrawable(this,
                    castButtonColorResId, rewind30DrawableResId);

            button.setImageDrawable(drawable);
            button.setContentDescription(getResources().getString(R.string
                    .cast_rewind_30));
            Preconditions.checkMainThread("Must be called from the main thread.");
            // Seek offsets are in milliseconds, so -30 * 1000L jumps back 30000 ms; the long
            // literal makes the product a long.
            uiMediaController.bindViewToSeekOffset(button, -30 * 1000L);
        } else if (buttonType == R.id.cast_button_type_forward_30_seconds) {
            button.setBackgroundResource(buttonBackgroundResId);
            Drawable drawable = WidgetUtil.getTintedDrawable(this,
                    castButtonColorResId, forward30DrawableResId);

            button.setImageDrawable(drawable);
            button.setContentDescription(getResources().getString(R.string
                    .cast_forward_30));
            // Forward jump of 30000 ms, the mirror of the rewind button.
            uiMediaController.bindViewToSeekOffset(button, 30 * 1000L);
        } else if (buttonType == R.id.cast_button_type_mute_toggle) {
            button.setBackgroundResource(buttonBackgroundResId);
            Drawable drawable = WidgetUtil.getTintedDrawable(this,
                    castButtonColorResId, muteToggleDrawableResId);

            button.setImageDrawable(drawable);
            Preconditions.checkMainThread("Must be called from the main thread.");
            // The toggle controllers are given the activity held by uiMediaController.
            uiMediaController.bindViewToUIController(button,
                    new MuteToggleController(button, uiMediaController.activity));
        } else if (buttonType == R.id.cast_button_type_closed_caption) {
            button.setBackgroundResource(buttonBackgroundResId);
            Drawable drawable = WidgetUtil.getTintedDrawable(this,
                    castButtonColorResId, closedCaptionsDrawableResId);

            button.setImageDrawable(drawable);
            Preconditions.checkMainThread("Must be called from the main thread.");
            uiMediaController.bindViewToUIController(button,
                    new ClosedCaptionsController(button, uiMediaController.activity));
        }
    }

    /**
     * Sets the action bar title from the current media's metadata. It returns without change if
     * there is no client, hasMediaSession() is false, or info, metadata or action bar is missing.
     */
    private final void updateTitle() {
        ActionBar ab;

        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
            return;
        }
        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        if (mediaInfo == null) {
            return;
        }
        MediaMetadata metadata = mediaInfo.getMetadata();
        if (metadata == null) {
            return;
        }
        ab = getSupportActionBar();
        if (ab == null) {
            return;
        }
        // The title is the metadata's KEY_TITLE string. This runs in onCreate and on each
        // onMetadataUpdated callback.
        ab.setTitle(metadata.getString(MediaMetadata.KEY_TITLE));
    }

    /**
     * Writes the cast_casting_to_device string, formatted with the session device's friendly name,
     * into the status line. For example, a device named Kitchen gives that string with Kitchen
     * filled in. With no session, no device or an empty name, the line is cleared.
     */
    private final void updateDeviceName() {
        CastDevice device = null;
        com.google.android.gms.cast.framework.CastSession castSession = sessionManager.getCurrentCastSession();
        if (castSession != null) {
            device = castSession.getCastDevice();
        }
        if (device != null) {
            String deviceName = device.getFriendlyName();
            if (!TextUtils.isEmpty(deviceName)) {
                statusText.setText(getResources().getString(R.string
                        .cast_casting_to_device, deviceName));
                return;
            }
        }
        statusText.setText("");
    }

    /**
     * Switches the screen between ad and content mode from the latest MediaStatus, then reloads
     * the ad-break markers. A missing client or status counts as no ad. Ad mode blurs the artwork,
     * looks up the playing clip's title and image, shows the ad container and disables seeking;
     * content mode reverses those steps.
     */
    private final void updateAdState() {
        final RemoteMediaClient remoteMediaClient =
                getRemoteMediaClient();
        MediaInfo mediaInfo = null;
        if (remoteMediaClient == null) {
            mediaInfo = null;
        } else {
            mediaInfo = remoteMediaClient.getMediaInfo();
        }
        MediaStatus mediaStatus = null;
        if (remoteMediaClient == null) {
            mediaStatus = null;
        } else {
            mediaStatus = remoteMediaClient.getMediaStatus();
        }
        boolean isPlayingAd = false;
        if (mediaStatus != null) {
            isPlayingAd = mediaStatus.isPlayingAd();
        }
        if (isPlayingAd) {
            String adTitle = null;
            String adImageUrl = null;

            // The blur is computed only while the blurred view is GONE, so repeated status updates
            // during one ad reuse the blur already shown. Only a BitmapDrawable background can be
            // blurred.
            if (PlatformVersion.isAtLeastJellyBeanMR1() && blurredBackgroundImageView.getVisibility() == View.GONE) {
                Drawable drawable = backgroundImageView.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        bitmap = WidgetUtil.blur(this, bitmap);
                        if (bitmap != null) {
                            blurredBackgroundImageView.setImageBitmap(bitmap);
                            blurredBackgroundImageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // mediaStatus is non-null here, because isPlayingAd can be true only when it was read.
            // The current clip is matched by id against the media's ad break clips, taking the
            // first match. An empty id, a missing or empty list, or no match leaves the title and
            // image URL null.
            if (mediaStatus.getCurrentAdBreakClip() != null && mediaStatus.getMediaInfo() != null) {
                String clipId = mediaStatus.getCurrentAdBreakClip().getId();
                if (!TextUtils.isEmpty(clipId)) {
                    List<AdBreakClipInfo> adBreakClipInfos = mediaStatus.getMediaInfo()
                            .getAdBreakClips();
                    if (!(adBreakClipInfos == null || adBreakClipInfos
                            .isEmpty())) {
                        for (AdBreakClipInfo adBreakClipInfo :
                                adBreakClipInfos) {
                            if (clipId.equals(adBreakClipInfo.getId())) {
                                adTitle = adBreakClipInfo.getTitle();
                                adImageUrl = adBreakClipInfo.getImageUrl();
                                break;
                            }
                        }
                    }
                }
            }
            // With an image URL, the fetched bitmap later replaces the in-progress label via
            // ArtworkListener. Without one, the ad image view is hidden and the label stays.
            adInProgressLabel.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(adImageUrl)) {
                Uri imageUri = Uri.parse(adImageUrl);
                imageFetcher.fetch(imageUri);
            } else {
                adImageView.setVisibility(View.GONE);
            }
            // Falls back to the generic ad label when the clip has no title.
            adLabel.setText(TextUtils.isEmpty(adTitle) ? getResources().getString(R.string
                    .cast_ad_label) : adTitle);
            // Seeking stays disabled for the whole ad and is re-enabled in the else branch.
            seekBar.setEnabled(false);
            adContainer.setVisibility(View.VISIBLE);
        } else {
            seekBar.setEnabled(true);
            adContainer.setVisibility(View.GONE);

            // Clearing the bitmap as well as hiding the view makes the next ad compute a fresh
            // blur, since the blur step above runs only while this view is GONE.
            if (PlatformVersion.isAtLeastJellyBeanMR1()) {
                blurredBackgroundImageView.setVisibility(View.GONE);
                blurredBackgroundImageView.setImageBitmap(null);
            }
        }
        // Markers use the seek bar's current max, so they share its scale. With no media info, the
        // markers keep their previous values.
        if (mediaInfo != null) {
            adBreaksView.setMax(seekBar.getMax());
            adBreaksView.setAdBreaks(mediaInfo.getAdBreaks());
        }
    }

    /**
     * Returns the client only when a current session exists and its isConnected() check passes. Otherwise it
     * returns null.
     */
    private final RemoteMediaClient getRemoteMediaClient() {
        com.google.android.gms.cast.framework.CastSession castSession = sessionManager
                .getCurrentCastSession();
        if (castSession != null && castSession.isConnected()) {
            return castSession.getRemoteMediaClient();
        }
        return null;
    }


    /**
     * Builds a two-state tint: enabled uses the accent color, and disabled uses the same color
     * with its alpha scaled by the seekbar_disabled_alpha dimen. For example, an opaque accent
     * (alpha 255) and a dimen value of 0.5 give (int) 127.5 = 127 as the disabled alpha.
     */
    private final ColorStateList createSeekBarColors() {

        int color = getResources().getColor(accentColorResId);

        TypedValue alphaValue = new TypedValue();
        getResources().getValue(R.dimen.cast_expanded_controller_seekbar_disabled_alpha,
                        alphaValue, true /* resolveRefs */);

        int disabledColor = Color.argb((int) (alphaValue.getFloat() * Color.alpha(color)),
                Color.red(color), Color.green(color), Color.blue(color));

        int[] colors = new int[]{color, disabledColor};

        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_enabled};
        // A negative attribute id matches views where that state is absent, so this entry applies
        // when the seek bar is disabled.
        states[1] = new int[]{-android.R.attr.state_enabled};

        return new ColorStateList(states, colors);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; only the home (up) item acts, and it closes the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }


    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so session callbacks are not delivered to a
        // paused screen.
        com.google.android.gms.cast.framework.CastContext.getSharedInstance(this).getSessionManager()
                .removeSessionManagerListener(sessionListener, com.google.android.gms.cast.framework.CastSession.class);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The listener is added before the current session is checked, so a session ending after
        // this point still reaches SessionListener.
        com.google.android.gms.cast.framework.CastContext.getSharedInstance(this).getSessionManager()
                .addSessionManagerListener(sessionListener, com.google.android.gms.cast.framework.CastSession.class);
        com.google.android.gms.cast.framework.CastSession castSession =
                com.google.android.gms.cast.framework.CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();

        // Closes the screen when there is no current session or when neither isConnected() nor
        // isConnecting() holds for it.
        if (castSession == null || !(castSession.isConnected()
                || castSession.isConnecting())) {
            finish();
        }
        // Refreshes the status line and ad views each time the screen returns to the foreground.
        updateDeviceName();
        updateAdState();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The ad image fetcher is cleared first. The controller is then unhooked: its post
        // listener is reset, it is detached, its bindings are cleared and its own session listener
        // is removed.
        imageFetcher.clear();
        if (this.mediaController != null) {
            this.mediaController.setPostRemoteMediaClientListener(null);

            UIMediaController mediaController = this.mediaController;
            Preconditions.checkMainThread("Must be called from the main thread.");
            mediaController.detach();
            mediaController.viewControllers.clear();
            mediaController.sessionManager.removeSessionManagerListener(mediaController,
                    com.google.android.gms.cast.framework.CastSession.class);

            mediaController.postListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each OR sets its flag on top of the decor view's current visibility bits. The PlatformVersion
            // checks decide which extra flags are set.
            int flag = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;


            if (PlatformVersion.isAtLeastJellyBean()) {
                flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (PlatformVersion.isAtLeastKitKat()) {
                flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            getWindow().getDecorView().setSystemUiVisibility(flag);
            // setImmersive is only called from JB MR2 on; older versions get just the system UI
            // flags.
            if (PlatformVersion.isAtLeastJellyBeanMR2()) {
                setImmersive(true);
            }
        }
    }

    /**
     * Theme resource ids read in onCreate and used by configureButton and the seek bar setup. Each
     * is 0 when the style leaves it unset.
     */
    private int buttonBackgroundResId;
    private int accentColorResId;
    private int seekBarProgressDrawableResId;
    private int seekBarThumbDrawableResId;
    private int playButtonDrawableResId;
    private int pauseButtonDrawableResId;
    private int stopButtonDrawableResId;
    private int skipPreviousDrawableResId;
    private int skipNextDrawableResId;
    private int rewind30DrawableResId;
    private int forward30DrawableResId;
    private int muteToggleDrawableResId;
    private int closedCaptionsDrawableResId;
    private int castButtonColorResId;

    private ImageView backgroundImageView;
    private ImageView blurredBackgroundImageView;
    private TextView statusText;
    private SeekBar seekBar;
    /**
     * Four slot views and their matching button type ids, index for index.
     */
    private ImageView[] buttons;
    private int[] buttonTypes;
    private ImageFetcher imageFetcher;
    /**
     * Package-private so ArtworkListener can update these two views when ad artwork arrives.
     */
    ImageView adImageView;
    private TextView adLabel;
    TextView adInProgressLabel;
    private View adContainer;
    private AdBreaksView adBreaksView;

    /**
     * Only onSessionEnded acts: it closes the activity. The other session callbacks are ignored.
     */
    final class SessionListener implements SessionManagerListener {
        /**
         * The outer activity, which is finished when the session ends.
         */
        private ExpandedControllerActivity activity;

        SessionListener() {
            super();
            activity = ExpandedControllerActivity.this;
        }

        @Override
        public final void onSessionStarted(Session session, String sessionId) {
        }

        @Override
        public final void onSessionEnded(Session session, int error) {
            activity.finish();
        }

        @Override
        public final void onSessionResumed(Session session, boolean wasSuspended) {
        }
    }

    final class ControllerListener implements RemoteMediaClient.Listener {
        private ExpandedControllerActivity activity;

        ControllerListener() {
            super();
            activity = ExpandedControllerActivity.this;
        }

        /**
         * Closes the activity when there is no client or hasMediaSession() is false. Otherwise it refreshes the
         * device name and the ad state.
         */
        @Override
        public final void onStatusUpdated() {
            RemoteMediaClient remoteMediaClient = activity
                    .getRemoteMediaClient();
            if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
                activity.finish();
            } else {
                activity.updateDeviceName();
                activity.updateAdState();
            }
        }

        /**
         * The title is refreshed only on metadata callbacks, separately from status updates.
         */
        @Override
        public final void onMetadataUpdated() {
            activity.updateTitle();
        }

        @Override
        public final void onSendingRemoteMediaRequest() {
            // Loading text shown after a request is sent; the next onStatusUpdated call replaces
            // it with the device line through updateDeviceName.
            activity.statusText.setText(activity.getResources().getString(
                    R.string.cast_expanded_controller_loading));
        }

        @Override
        public final void onAdBreakStatusUpdated() {
            // Ad break changes reuse the same ad-state refresh as status updates.
            activity.updateAdState();
        }
    }

}
