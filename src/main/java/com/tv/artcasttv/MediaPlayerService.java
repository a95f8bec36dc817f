/*
 * Plays randomly chosen audio tracks one after another in a service. onStartCommand decodes the
 * MUSIC_CONTENT extra, a JSON map of integer keys to track addresses. setAudioUrl then picks a
 * track, opens and prepares the player and starts it. The completion listener calls setNext, which
 * releases the player and runs setAudioUrl again. A client bound through LocalBinder holds the
 * instance and calls onPause and onResume, which share the saved position in length.
 */
package com.tv.artcasttv;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Random;

public class MediaPlayerService extends Service {

    private final IBinder mBinder = new LocalBinder();
    /**
     * Created lazily by setAudioUrl and set to null by releaseMP, so null means no track is
     * loaded.
     */
    MediaPlayer mPlayer;
    LinkedHashMap<Integer,String> music = null;
    /**
     * Last picked track index. It starts at -1, which nextInt never returns, so the first draw is
     * always kept.
     */
    int prevAudio=-1;
    /**
     * Position in milliseconds, saved by onPause and sought back to by onResume.
     */
    int length=0;

    public class LocalBinder extends Binder {
        MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String MusicContent=intent.getStringExtra("MUSIC_CONTENT");
        Gson gson = new Gson();
        Type type = new TypeToken<LinkedHashMap<Integer, String>>(){}.getType();
        // Each start command replaces the whole track map; JSON keys "0" and "1" become the
        // Integer keys 0 and 1.
        music = gson.fromJson(MusicContent, type);
        setAudioUrl();
        // The system will not recreate the service on its own after killing it.
        return Service.START_NOT_STICKY;
    }

    private void setAudioUrl() {
        if(music.size()<=0){
            return;
        }

        int randomAudio=randomTrack();
        if( mPlayer == null)
            mPlayer = new MediaPlayer();

        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            // The pick, from 0 to size-1, is used as a map key, so a track is found only when the
            // keys run from 0 to size-1.
            Log.e("music","playing"+music.get(randomAudio));
            mPlayer.setDataSource(music.get(randomAudio));
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            // A track that cannot be opened is not started, and its player is let go.
            Log.e("music", "cannot open " + music.get(randomAudio), e);
            releaseMP();
            return;
        }
        try {
            // prepare is synchronous and blocks the calling thread until the source is ready.
            mPlayer.prepare();
        } catch (IllegalStateException | IOException e) {
            Log.e("music", "cannot prepare " + music.get(randomAudio), e);
            releaseMP();
            return;
        }
        mPlayer.start();
        // Play another random track once the current one finishes
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

            @Override
            public void onCompletion(MediaPlayer mp) {
                setNext();
            }

        });
    }

    private void setNext() {
        // Each track gets a fresh player: releaseMP sets the field to null, so setAudioUrl builds
        // a new one.
        releaseMP();
        setAudioUrl();
    }

    private void releaseMP() {
        if (mPlayer != null) {
            try {
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * The pick lies in 0 to size-1 and differs from the previous pick unless there is only one
     * track; a repeat draws again.
     */
    private int randomTrack() {
        Random r = new Random();
        int no = r.nextInt(music.size());
        Log.e("Slide","audio random no::"+no);
        // With three tracks and prevAudio 2, a draw of 2 recurses and draws again. With one track,
        // 0 is always accepted.
        if(prevAudio!=no || music.size()==1){
            prevAudio=no;
            return no;
        }
        return randomTrack();
    }

    public void onResume() {
        Log.e("channel","service resume");
        try {
            // This runs only when a bound client calls it, not the system. It seeks back to the
            // position onPause saved and restarts.
            if(mPlayer!=null){
                Log.e("channel","service resume seek");
                mPlayer.seekTo(length);
                mPlayer.start();
            }
        } catch (Exception e) {
        }

    }

    public void onPause() {
        Log.e("channel","service pause");
        try {
            if(mPlayer!=null){
                // Only a playing track saves its position, so a second pause keeps the first saved
                // value.
                if(mPlayer.isPlaying())
                {
                    mPlayer.pause();
                    length=mPlayer.getCurrentPosition();
                }
                Log.e("channel","onback-done3");
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy(){
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
    }
}
