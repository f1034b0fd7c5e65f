/*
 * Stand-in for the Cast framework's resource ids (styleable), under the name the project's expanded
 * controller uses: the app's R ids of the framework resources in stubs/res.
 */
package com.google.android.gms.a_2;

public final class i {
    public static final int[] CastExpandedController = com.ixnelor.R.styleable.CastExpandedController;
    public static final int CastExpandedController_castButtonColor = com.ixnelor.R.styleable.CastExpandedController_castButtonColor;
    public static final int CastExpandedController_castClosedCaptionsButtonDrawable = com.ixnelor.R.styleable.CastExpandedController_castClosedCaptionsButtonDrawable;
    public static final int CastExpandedController_castControlButtons = com.ixnelor.R.styleable.CastExpandedController_castControlButtons;
    public static final int CastExpandedController_castForward30ButtonDrawable = com.ixnelor.R.styleable.CastExpandedController_castForward30ButtonDrawable;
    public static final int CastExpandedController_castMuteToggleButtonDrawable = com.ixnelor.R.styleable.CastExpandedController_castMuteToggleButtonDrawable;
    public static final int CastExpandedController_castPauseButtonDrawable = com.ixnelor.R.styleable.CastExpandedController_castPauseButtonDrawable;
    public static final int CastExpandedController_castPlayButtonDrawable = com.ixnelor.R.styleable.CastExpandedController_castPlayButtonDrawable;
    public static final int CastExpandedController_castRewind30ButtonDrawable = com.ixnelor.R.styleable.CastExpandedController_castRewind30ButtonDrawable;
    public static final int CastExpandedController_castSeekBarProgressDrawable = com.ixnelor.R.styleable.CastExpandedController_castSeekBarProgressDrawable;
    public static final int CastExpandedController_castSeekBarThumbDrawable = com.ixnelor.R.styleable.CastExpandedController_castSeekBarThumbDrawable;
    public static final int CastExpandedController_castSkipNextButtonDrawable = com.ixnelor.R.styleable.CastExpandedController_castSkipNextButtonDrawable;
    public static final int CastExpandedController_castSkipPreviousButtonDrawable = com.ixnelor.R.styleable.CastExpandedController_castSkipPreviousButtonDrawable;
    public static final int CastExpandedController_castStopButtonDrawable = com.ixnelor.R.styleable.CastExpandedController_castStopButtonDrawable;
}
