/*
 * Plays one sound file stored in the app's files directory and shows two HTML text panels for it,
 * with play, pause, loop, seek and exit controls. onCreate turns the "URL" extra into a lookup
 * key, reads both HTML strings from the database and records the key as recent. It then calls
 * createMediaPlayer, which prepares the player asynchronously and sets mediaPlayerReady when that
 * finishes. The play and seek handlers check that flag, and a runnable that reposts itself moves
 * the seek bar once a second while audio plays. onPause saves whether audio was playing and where,
 * and onResume restarts playback from that spot.
 */
package com.mivelix.user.gbd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.io.IOException;

public class Mp3Activity extends MyAppCompatActivity {
	
	private MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	
	private ImageButton buttonStop;
	private ImageButton buttonPlay;
	private ImageButton buttonDestroy;
    private ImageButton buttonLists;
	private ImageButton buttonLoop;
	private WebView webView;
	
	private Uri myUri;

	/**
	 * Playback position in milliseconds saved by onPause. It stays 0 unless audio was playing at
	 * that moment, and onResume uses it as the seekTo target.
	 */
	private Integer media_length = 0;
	/**
	 * Toggled by the loop button and applied again on every play and resume, because
	 * createMediaPlayer makes a new player, and a new MediaPlayer does not loop.
	 */
	private boolean looping = false;
	
	/**
	 * Play and seek taps are ignored until this is true. It is set when prepareAsync finishes;
	 * onResume keeps it as it was, false again only for a new player.
	 */
	private boolean mediaPlayerReady;
    /**
     * Read once in onCreate from Premium. The loop and lists buttons act only when either value is
     * true; otherwise they show an information dialog.
     */
    private Boolean pro, soundPro;

	/**
	 * Created on the thread that runs onCreate, so the progress runnable posted to it runs on the
	 * UI thread and can update the seek bar.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState){
        Premium premium = new Premium();
        pro = premium.isPremium(this);
        soundPro = premium.hasSounds(this);

		mediaPlayerReady = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp3_pro);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        Bundle extras = getIntent().getExtras();
        String sound = null, html = null, html2 = null;
        if(extras != null) {
            sound = extras.getString("URL");
        }
        // The key is the part of the file name after its last underscore, without the extension:
        // ".../a_b_1234.mp3" gives fileName "a_b_1234.mp3" and sound "1234". A name with no
        // underscore keeps its whole stem. The name must contain a dot, because a position of -1
        // makes substring throw.
        int pos = sound.lastIndexOf("/");
        String fileName = sound.substring(pos + 1);
		pos = fileName.lastIndexOf("_");
		sound = fileName.substring(pos+1);
		pos = sound.lastIndexOf(".");
		sound = sound.substring(0, pos);
        DataBaseHelper myDbHelper = new DataBaseHelper(this);
        try {
            myDbHelper.openDataBaseRW();
        } catch (SQLException sqle) {
            throw sqle;
        }
        // getSounds returns two HTML strings for the key: index 0 fills song_title and index 1
        // fills song_title2. The database is opened read-write because addToRecent writes the key,
        // and it is closed before any view is built.
        String [] s = myDbHelper.getSounds(sound);
        html = s[0]; html2 = s[1];
        myDbHelper.addToRecent(sound);
        myDbHelper.close();
        Log.w("MP44", html);
        Log.w("MP44", html2);


		webView = findViewById(R.id.song_title);
		// An alpha of 1 out of 255 makes the web view background almost fully transparent, so the
		// layout behind it shows through.
		webView.setBackgroundColor(Color.argb(1,0,0,0));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http")) {
              view.getContext().startActivity(
                      new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
              return true;
            }
            if (url.contains("back://")) {
              Intent intent = new Intent(getApplicationContext(), MiscActivity.class);
              String args = url.substring(url.lastIndexOf("/") + 1);
              intent.putExtra("args", args);
              startActivity(intent);
              return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
          }
        });
		webView.loadData(html, "text/html; charset=utf-8", "utf-8");
		
		buttonDestroy = findViewById(R.id.imageDestroy);
		// Releases the player before leaving, so audio stops at once. FLAG_ACTIVITY_CLEAR_TOP
		// brings an existing MainActivity forward and finishes the activities above it, and finish
		// also closes this one.
		buttonDestroy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Mp3Activity.this.finish();
			}
		});
        	
		
		/** Build the file path from the app's files directory **/
		String mediaPlayerFilePath = "file://" + getFilesDir().getAbsolutePath() + "/" + fileName;
		// Points at a file with the same name as the URL's last segment inside the app's private
		// files directory. myUri must be set before createMediaPlayer reads it.
		myUri = Uri.parse(mediaPlayerFilePath);
		if(myUri == null) {
			System.out.println("Could not get Uri; " + mediaPlayerFilePath);
		}
		createMediaPlayer();
		
		buttonLoop = findViewById(R.id.imageButton3);
		buttonLoop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                if(!pro && !soundPro) {
                    new AlertDialog.Builder(v.getContext())
                            .setTitle(getString(R.string.media_loop_title))
                            .setMessage(getString(R.string.media_loop))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
                else {
                    // The icon is chosen from the old state before the flag flips: turning looping
                    // on shows mp3_cycle_off, and turning it off shows mp3_cycle.
                    if (looping) {
                        buttonLoop.setImageResource(R.drawable.mp3_cycle);
                    } else {
                        buttonLoop.setImageResource(R.drawable.mp3_cycle_off);
                    }
                    looping = !looping;
                    mediaPlayer.setLooping(looping);
                }
			}
		});

		buttonStop = findViewById(R.id.imageButton2);
		buttonStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                    buttonClickPause();
			}
		});

		buttonPlay = findViewById(R.id.imageButton);
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                    buttonClickPlay();
			}
		});

        buttonLists = findViewById(R.id.imageButton4);
        buttonLists.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!pro && !soundPro) {
                    new AlertDialog.Builder(v.getContext())
                            .setTitle(getString(R.string.media_list_title))
                            .setMessage(getString(R.string.media_list))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
                else {
                    // Opens MiscActivity with args "mp3lists", and only for users with either
                    // entitlement.
                    Intent intent = new Intent(getBaseContext(), MiscActivity.class);
                    intent.putExtra("args", "mp3lists");
                    startActivity(intent);
                }
            }
        });

        WebView webView2 = findViewById(R.id.song_title2);
        webView2.setBackgroundColor(Color.argb(1,0,0,0));
        WebSettings settings2 = webView2.getSettings();
        settings2.setJavaScriptEnabled(false);
        webView2.loadData(html2, "text/html; charset=utf-8", "utf-8");
	}
	
	/**
	 * Stops and releases any current player before making a new one, so no more than one player is
	 * held at a time.
	 */
	private void createMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			// An IOException is logged and leaves the player unprepared, so taps are ignored.
			mediaPlayer.setDataSource(getApplicationContext(), myUri);
		} catch (IOException e) {
			System.out.println(e.toString());
			System.out.println("Could not find file " + myUri.toString());
			return;
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayerReady = true;
			}
		});
		// prepareAsync returns at once. mediaPlayerReady becomes true later, when onPrepared runs.
		mediaPlayer.prepareAsync();
		
		/** Instantiating seekbar object **/
		seekBar = findViewById(R.id.SeekBar01);
		/** Set the maximum up to the duration of the selected music **/
		seekBar.setMax(mediaPlayer.getDuration());
		/** Seek when the seekbar is touched **/
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				seekChange(v);
				return false;
			}
		});
		seekBar.setBackgroundColor(Color.WHITE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A position is saved only when audio was actually playing. A paused or unprepared player
		// leaves media_length at 0 and wasPlaying false, so onResume does not restart it.
		wasPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
		media_length = 0;
		if (wasPlaying) {
			mediaPlayer.pause();
			media_length = mediaPlayer.getCurrentPosition();
		}
	}
	
	@Override
	protected void onResume() {
		// The ready flag is cleared while the resume steps run and restored at the end. A newly
		// built player restores false and waits for its own onPrepared.
		boolean ready = mediaPlayerReady;
		mediaPlayerReady = false;
		super.onResume();
		// The player is null after the exit button or onDestroy released it, so a new one is built
		// here.
		if (mediaPlayer == null) {
			ready = false;
			createMediaPlayer();
		}
		if (mediaPlayer != null && wasPlaying) {
			mediaPlayer.setLooping(looping);
			// start runs before seekTo, so playback continues from the saved position, for example
			// 42000 ms, and the progress updater starts again.
			mediaPlayer.start();
			mediaPlayer.seekTo(media_length);
			startPlayProgressUpdater();
		}
		mediaPlayerReady = ready;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			seekBar = null;
		}
	}
	
	/**
	 * Set in onPause and read in onResume to decide whether playback restarts.
	 */
	private boolean wasPlaying;

	/**
	 * Sets the seek bar to the player's duration and current position, then reposts itself after
	 * 1000 ms while audio is playing. Once playback pauses or the player is gone, the next run
	 * does not repost, and the chain ends.
	 */
	public void startPlayProgressUpdater() {
		if (mediaPlayer == null) {
			return;
		}
		int totalDuration = mediaPlayer.getDuration();
		seekBar.setMax(totalDuration);
		seekBar.setProgress(mediaPlayer.getCurrentPosition());
		if (mediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				@Override
				public void run() {
					startPlayProgressUpdater();
				}
			};
			handler.postDelayed(notification, 1000);
		}
	}
	
	private void seekChange(View v) {
		// Seeks are ignored until the player has been prepared.
		if(!mediaPlayerReady) {
			return;
		}
		SeekBar sb = (SeekBar) v;
		mediaPlayer.seekTo(sb.getProgress());
	}
	
	private void buttonClickPlay() {
		if(!mediaPlayerReady) {
			return;
		}
		// Starts only a player that is not already playing, so repeated taps do not start extra
		// updater chains. If start throws IllegalStateException, the handler calls pause.
		if (!mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.setLooping(looping);
				mediaPlayer.start();
				startPlayProgressUpdater();
			} catch (IllegalStateException e) {
				mediaPlayer.pause();
			}
		}
	}
	
	private void buttonClickPause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}
	
}
