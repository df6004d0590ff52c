package cn.melnotec.app.network_video;

import android.content.Context;
import android.util.AttributeSet;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * The video player of the scenario pages: the standard player with its controls.
 */
public class myVideo extends JCVideoPlayerStandard {

    public myVideo(Context context) {
        super(context);
    }

    public myVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
