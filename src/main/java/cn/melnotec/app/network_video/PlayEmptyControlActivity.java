package cn.melnotec.app.network_video;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.melnotec.app.homework.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Plays the video whose URL comes under "path" in the "initValues" bundle, at once, in a player
 * that fills the screen. Leaving the screen stops it. An AppCompatActivity, as the player looks
 * for one when it leaves full screen.
 */
public class PlayEmptyControlActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_empty_control);
        Bundle initValues = getIntent().getBundleExtra("initValues");
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) findViewById(R.id.jc_video);
        player.setUp(initValues.getString("path"), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
        player.startVideo();
    }

    @Override
    public void onBackPressed() {
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }
}
