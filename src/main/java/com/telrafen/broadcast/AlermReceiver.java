/*
 * Activity opened for a due reminder. It reads the id from the "idss" extra and passes all
 * incoming extras to a service started with the action "chief_musicService". It loops the default
 * alarm sound and shows a dialog with the name and number looked up for that id. Confirming the
 * dialog opens FuYaoTiXingActivity with the id, stops the sound and finishes; onDestroy then
 * releases the player.
 */
package com.telrafen.broadcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.telrafen.activity.FuYaoTiXingActivity;
import com.telrafen.alarm.SignTaskDao;

import java.io.IOException;

public class AlermReceiver extends Activity  {
    private MediaPlayer mMediaPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final String id = intent.getStringExtra("idss");
        Bundle bundle = intent.getExtras();
        Intent serviceIntent = new Intent("chief_musicService");
        serviceIntent.putExtras(bundle);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // An IOException or IllegalStateException from setting up or starting the player is only
        // printed. The dialog still appears even when no sound plays.
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, uri);
            final AudioManager audioManager = (AudioManager) this
                    .getSystemService(Context.AUDIO_SERVICE);

            // only play (and loop) the alarm sound when the alarm stream is not muted
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        startService(serviceIntent);
        taskDao = new SignTaskDao(this);
        // Both lookups use "START_SIGN" and the id parsed to an int, so "7" becomes 7. The id must
        // be numeric, or parseInt throws before any dialog is shown.
        String name = taskDao.findNaTask("START_SIGN", Integer.parseInt(id));
        String num = taskDao.findNuTask("START_SIGN", Integer.parseInt(id));
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("时间到!!")
                .setMessage("请服用\n药剂："+name+"\n数量："+num)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Intent in;
                                in=new Intent(AlermReceiver.this, FuYaoTiXingActivity.class);
                                in.putExtra("id", id);
                                startActivity(in);
                                // Stopping here ends the looped sound as the next activity starts;
                                // the player is released later, in onDestroy.
                                mMediaPlayer.stop();
                                finish();



                            }
                        });


        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Frees the player whether or not it ever started playing.
        mMediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Assigned in onCreate and used only there.
     */
    private SignTaskDao taskDao;
}
