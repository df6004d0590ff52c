/*
 * Plays one audio URL in a Service that is driven by startService intents. Each intent carries
 * "path", "seekbar_position" and a "bf_state" command code. onStartCommand acts on that code and
 * then stores the resulting state in bf_state. While playing, an 800 ms Timer sends message 200 to
 * the main-thread handler. The handler reads the player position and posts a VoiceEvent through
 * EventBus, while state changes such as start, pause, finish and error are posted as VoiceEvent2.
 * The player is created in onCreate and released in onDestroy.
 */
package cn.melnotec.app.utils;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.melnotec.app.entity.VoiceEvent;
import cn.melnotec.app.entity.VoiceEvent2;

import java.io.IOException;
import java.sql.Time;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 播放音频的服务
 */

public class VoicePlayService extends Service {
    MediaPlayer player;
    String voice_url = "";//路径
    int seekbar_position = 0;//播放的位置
    /**
     * The incoming value is a command. After it is handled, only 0, 1 or 2 remain stored.
     */
    int bf_state = 0;//播放状态：0、初始状态；1、暂停状态；2、播放状态；3、进度更新；4、完成；5、手动停止
    Boolean issuccess = true;
    Boolean isfinish = false;
    Timer timer; //计时用的
    TimerTask task;//计时器任务
    //用handler处理计时 并 通过EventBus传值 给主界面更新进度
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 200) {
                // java.sql.Time formats milliseconds as hh:mm:ss. Cutting after the first ":"
                // keeps mm:ss, so 65000 ms becomes "01:05".
                Time time_nowtime = new Time(player.getCurrentPosition());
                Time time_alltime = new Time(player.getDuration());
                String strTime = time_nowtime.toString();
                String endTime = time_alltime.toString();
                String time_nowtime_hs = strTime.substring(strTime.indexOf(":") + 1);
                String time_alltime_hs = endTime.substring(endTime.indexOf(":") + 1);
                int progressbar = 0;
                if (player.getDuration() > 0 && player.getCurrentPosition() > 0) {
                    // Progress is an integer percent, for example 30000 * 100 / 120000 = 25. It
                    // stays 0 until both the duration and the position are positive.
                    progressbar = player.getCurrentPosition() * 100 / player.getDuration();
                }
                EventBus.getDefault().post(new VoiceEvent(voice_url,time_nowtime_hs,time_alltime_hs,player.getDuration(),bf_state,progressbar,isfinish,issuccess));
            }

            return false;
        }
    });

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        player = new MediaPlayer();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as happens when the system restarts the service, skips all commands.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Bundle bundle = intent.getExtras();
        voice_url = bundle.getString("path");
        seekbar_position = bundle.getInt("seekbar_position");
        bf_state = bundle.getInt("bf_state");
        if (bf_state == 0) {//初始播放
            isfinish = false;
            start();
        } else if (bf_state == 1) {//继续播放
            isfinish = false;
            player.start();
            bf_state = 2;
            startTime();//进度条
            EventBus.getDefault().post(new VoiceEvent2("play_start", bf_state));
        } else if (bf_state == 2) {//暂停播放
            isfinish = false;
            player.pause();
            bf_state = 1;
            if (timer != null) {
                timer.cancel();
            }
            EventBus.getDefault().post(new VoiceEvent2("play_pause", bf_state));
        } else if (bf_state == 3) {//进度更新
            isfinish = false;
            // A seek keeps whatever play or pause state the player was in, and reports that state.
            bf_state = player.isPlaying() ? 2 : 1;
            player.seekTo(seekbar_position);
            EventBus.getDefault().post(new VoiceEvent2(bf_state == 2 ? "play_start" : "play_pause", bf_state));
        } else if (bf_state == 4) {//播放完成
            if (timer != null) {
                timer.cancel();
            }
            player.stop();
            bf_state = 0;
            EventBus.getDefault().post(new VoiceEvent2("play_finish", bf_state));
        } else if (bf_state == 5) {//手动停止播放
            if (timer != null) {
                timer.cancel();
            }
            player.stop();
            bf_state = 0;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void start() {
        issuccess = true;
        try {
            // reset clears any earlier source so that setDataSource is accepted. A bad source
            // posts play_error and stops before preparing.
            player.reset();
            player.setDataSource(voice_url);
        } catch (IOException e) {
            issuccess = false;
            EventBus.getDefault().post(new VoiceEvent2("play_error", 0));
            Log.e("aaaaaaa", "2");
            e.printStackTrace();
            // 数据源无效，无法继续准备
            return;
        }
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Preparing is asynchronous. Playback, the progress timer and play_start all begin in
        // onPrepared.
        player.prepareAsync();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                player.start();
                bf_state = 2;
                startTime();//进度条
                EventBus.getDefault().post(new VoiceEvent2("play_start", bf_state));
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                issuccess = false;
                EventBus.getDefault().post(new VoiceEvent2("play_error", 0));
                Log.e("aaaaaaa", "1");
                if (timer != null) {
                    timer.cancel();
                }
                // Returning false makes MediaPlayer call the completion listener as well, so an
                // error also sets isfinish.
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Completion only sets the flag. The running timer reports it on its next tick
                // until command 4 or 5 cancels the timer.
                isfinish = true;
            }
        });

    }

    //进度条
    private void startTime() {
        // Cancelling first keeps a single ticker alive across resume and restart.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(200);
            }
        };

        // The first tick fires at once and then every 800 ms on the timer thread. The message
        // hands the work to the handler, which runs on the service's main looper.
        timer.schedule(task, 0, 800);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        // Pending progress messages are dropped so the handler does not read the player after it
        // is released.
        handler.removeCallbacksAndMessages(null);
        player.release();
        super.onDestroy();
    }
}
