package cn.melnotec.app.homework.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import cn.melnotec.app.homework.MyApplication;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

import java.io.File;

/**
 * Voice recording (microphone to an AAC file in the app's cache) and playback of one voice at a
 * time, from a local file or a stored media value.
 */
public class AudioPlayer {

    /** Playback events: started, played to the end, failed. A stop() reports nothing. */
    public interface OnCompletionPlayListner {
        void onStart();

        void onCompletion();

        void onError();
    }

    private MediaRecorder recorder;
    private String recordPath = "";
    private MediaPlayer player;
    private boolean playing;
    private OnCompletionPlayListner listener;

    public void setOnCompletionPlayListener(OnCompletionPlayListner listener) {
        this.listener = listener;
    }

    /**
     * Starts recording into a new file, created with its folder here as the recorder's output
     * (the recorder fills it). A recording under way is ended first.
     */
    public void record() {
        stopRecord();
        File dir = new File(MyApplication.getInstance().getCacheDir(), ".dadagrowth/traindd");
        File file = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a");
        try {
            dir.mkdirs();
            file.createNewFile();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordPath = file.getAbsolutePath();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
            releaseRecorder();
            file.delete();
        }
    }

    /**
     * Ends the recording and returns its file's path; "" when nothing was being recorded or the
     * recorder got no sound (its file is then deleted).
     */
    public String stopRecord() {
        if (recorder == null) {
            return "";
        }
        String path = recordPath;
        try {
            recorder.stop();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
            new File(path).delete();
            path = "";
        }
        releaseRecorder();
        return path;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        recordPath = "";
    }

    /**
     * Plays a local file or a stored media value (see StringUtils.getImgUrl), stopping what is
     * playing. The listener hears onStart when sound starts, then onCompletion or onError.
     */
    public void play(String path) {
        stop();
        player = new MediaPlayer();
        playing = true;
        try {
            player.setDataSource(StringUtils.getImgUrl(path));
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                    if (listener != null) {
                        listener.onCompletion();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    failed();
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
            failed();
        }
    }

    private void failed() {
        stop();
        if (listener != null) {
            listener.onError();
        }
    }

    /** True from play() until the voice ends, fails or is stopped. */
    public boolean isPlaying() {
        return playing;
    }

    /** Stops playback without telling the listener. */
    public void stop() {
        playing = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Stops playback and recording and lets go of the listener. */
    public void destroyAudioPlayer() {
        stop();
        stopRecord();
        listener = null;
    }
}
