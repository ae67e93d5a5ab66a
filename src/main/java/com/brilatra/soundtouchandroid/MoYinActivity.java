/*
 * Starts a voice recording on a long press of the record area, lets the user pick one voice effect
 * from two radio groups, plays the result back and converts it for saving. Recording, effect
 * settings and playback all go through one Recorder, with the raw clip stored as temp.pcm under
 * the app's files directory. The flags recorded, effected and playing decide what each control may
 * do: effects need an existing temp.pcm, playback needs a recording plus a chosen effect, and the
 * convert button works only once an effect has been applied. Conversion reads tunedtemp.pcm, turns
 * it into WAV and then AMR, and loads the AMR into a MediaPlayer.
 */
package com.brilatra.soundtouchandroid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obderio.R;
import com.obderio.dialog.ConfirmDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MoYinActivity extends Activity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, View.OnLongClickListener {
	
	String TAG = "MoYinActivity";
	
	private RadioGroup effectA;
	private RadioGroup effectB;
	
	FrameLayout recoardArea;
	FrameLayout playArea;
	ImageView playIcon;
	TextView playInfo;
	TextView infoText;
	FrameLayout stopArea;
	ImageView stopIcon;
	TextView timer;
	private Button convert;
	ImageView levelIcon;
	AnimationDrawable frameAnimation; 
	Drawable[] levelDrawables;
	
	private ImageView back;
	
	double volume;
	
	Recorder recorder;
	
	/**
	 * Raised while one group's selection is cleared from inside onCheckedChanged, so any change
	 * callback caused by that clear returns without applying an effect a second time.
	 */
	private boolean ignoreChanged=false;
	
	/**
	 * Session flags. recorded gates playback and the exit dialog, effected gates playback, and
	 * playing decides whether togglePlayback starts or stops and whether a new effect restarts
	 * playback.
	 */
	boolean playing=false;
	boolean recoarding=false;
	boolean recorded=false;
	boolean effected=false;
	
	
	int sec=0;
	
	
	
	/**
	 * Set to the app's files directory in onCreate. temp, wavName and tunedPath are file names
	 * resolved against it.
	 */
	String path="";
	String temp="temp.pcm";
	private String wavName="temp.wav";
	private String tunedPath="tunedtemp.pcm";
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A negative id comes from a group being cleared, and a null group leaves nothing to act
		// on.
		if(group==null || checkedId<0) return;
		
		if(ignoreChanged) return;
		
		// The raw recording must exist before an effect can be set. Without it, a toast asks for a
		// recording and the new selection is undone.
		if(!clearTempFile(false)){
			Toast.makeText(MoYinActivity.this, "请先录一段语音", Toast.LENGTH_SHORT).show();
			group.clearCheck();
			return;
		}
		effected=true;
		// The two groups act as a single set of choices: checking a button in one clears the
		// other, with ignoreChanged raised around the clear.
		if(group==effectA){
			ignoreChanged=true;
			effectB.clearCheck();
			ignoreChanged=false;
		}else if(group==effectB){
			ignoreChanged=true;
			effectA.clearCheck();
			ignoreChanged=false;
		}
		
		// The defaults of 1 stay in force for any id not listed below, and each listed id
		// overrides all three values.
		float tempo=1;
		float pitch=1;
		float rate=1;
		switch(checkedId){
		case R.id.river:
			pitch=8;
			tempo=9;
			rate=-6;
			break;
		case R.id.magpie:
			pitch=-8;
			rate=20f;
			tempo=0;
			break;
		case R.id.elephant:
			pitch=4;
			tempo=43;
			rate=40;
			break;
		case R.id.district:
			pitch=-5;
			tempo=-50f;
			rate=0;
			break;
		}

		recorder.setPitch(pitch);
		recorder.setRate(rate);
		recorder.setTempo(tempo);
		
		// While playing, the player is released and started again on temp so the new settings take
		// effect at once. Otherwise temp is passed to applyEffect with false.
		if(playing)
		{
			recorder.release();
			recorder.play(temp);
		}else{
			recorder.applyEffect(false,temp);
		}
		
		// Once an effect is applied, conversion becomes possible, so the button is recoloured and
		// made clickable here; onCreate starts it unclickable.
		this.convert.setTextColor(Color.parseColor("#FE8100"));
		this.convert.setClickable(true);
		
	}
	
	/**
	 * Reports whether temp.pcm exists in path. With delete true it also removes the file but still
	 * returns true, so the result always describes the state before the call.
	 */
	final boolean clearTempFile(boolean delete){
		File temp=new File(this.path,this.temp);

		if(temp.exists()){
			if(delete){
				temp.delete();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Handles raw touches on the record area and is attached alongside the long-click listener
	 * that starts recording.
	 */
	private View.OnTouchListener touchListener=new RecordTouchListener(this);
	
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.moyin_back:
			// With a recording present, leaving goes through ConfirmDialog instead of finishing
			// directly.
			if(this.recorded){
				//alert
				ConfirmDialog dialog=new ConfirmDialog(this);
				dialog.show();
			}else{
				this.finish();
			}
			
			break;
		case R.id.moyin_convert:
			try {
				// Order matters: tuned PCM to WAV, then WAV to AMR, then the AMR is loaded. A
				// failed WAV conversion is logged and ends the conversion.
				AudioFileUtils.deleteTempFiles();
				// The input is the tuned file rather than the raw temp.pcm, so an effect has to
				// have been applied first.
				String pcmFile = path + File.separator
						+ this.tunedPath;
				String wavFile = path + File.separator
						+ wavName;

				//转换为WAV
				AudioConverter converter = new AudioConverter();

				try {
					converter.convert(pcmFile, wavFile);
				} catch (Exception e) {
					Log.e("MoYinActivity", "pcm failed to convert into wav File:" + e.getMessage());
					return;
				}

				//转换为AMR，并捂存在本地
				AudioFileUtils.deleteTempFiles();

				AudioFileUtils.wavToAmr(path + File.separator
						+ wavName);

				// The AMR is read back from the files directory under a fixed name that does not
				// depend on path or wavName.
				String amrPath=getFilesDir().getAbsolutePath()+File.separator+"temp.amr";
				MediaPlayer mediaPlayer=new MediaPlayer();
				FileInputStream inputStream=null;
				// prepare runs synchronously here. On any failure the player is released so it
				// does not keep holding resources.
				try {
					inputStream=new FileInputStream(new File(amrPath));
					mediaPlayer.setDataSource(inputStream.getFD());
					
		        	mediaPlayer.prepare();
		        	mediaPlayer.setOnPreparedListener(new PreparedListener(this, mediaPlayer)); 
		        } catch (Exception e) {
		            e.printStackTrace();
		            mediaPlayer.release();
		        } finally{
		        	// The input stream is closed whether or not preparation succeeded.
		        	if(inputStream!=null){
	        			try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
		        	}
		        }
				

			} catch (IOException e) {
				Log.e(TAG, "Failed convert  wav2amr File:" + e.getMessage());
			}
			break;
		}
	}
	
	// Posts the elapsed value to the UI handler at each multiple of 1000 once it reaches 50000.
	void sendCountdownMessage(int elapsed) {
		// Example: an elapsed value of 50000 or 53000 posts message 13 with that value in arg1,
		// while 49000 or 53500 posts nothing.
		if (elapsed >= 50000 && elapsed % 1000 == 0) {
			Message message = uiHandler.obtainMessage();
			message.arg1 = elapsed;
			message.what = 13;
			uiHandler.sendMessage(message);
		}
	}
	
	// Picks the level icon matching the current recording volume.
	void updateVolumeLevel() {
		// From 22 up to but not including 40, volumes fall into steps 2 wide: 27.5 selects index 3
		// and 39.9 selects index 9. Below 22 gives index 0, and 40 or more gives index 10.
		// levelDrawables must hold 11 entries, as built in onCreate.
		if (volume < 22.0) {
			levelIcon.setImageDrawable(levelDrawables[0]);
		} else if (volume >= 22.0 && volume < 24.0) {
			levelIcon.setImageDrawable(levelDrawables[1]);
		} else if (volume >= 24.0 && volume < 26.0) {
			levelIcon.setImageDrawable(levelDrawables[2]);
		} else if (volume >= 26.0 && volume < 28.0) {
			levelIcon.setImageDrawable(levelDrawables[3]);
		} else if (volume >= 28.0 && volume < 30.0) {
			levelIcon.setImageDrawable(levelDrawables[4]);
		} else if (volume >= 30.0 && volume < 32.0) {
			levelIcon.setImageDrawable(levelDrawables[5]);
		} else if (volume >= 32.0 && volume < 34.0) {
			levelIcon.setImageDrawable(levelDrawables[6]);
		} else if (volume >= 34.0 && volume < 36.0) {
			levelIcon.setImageDrawable(levelDrawables[7]);
		} else if (volume >= 36.0 && volume < 38.0) {
			levelIcon.setImageDrawable(levelDrawables[8]);
		} else if (volume >= 38.0 && volume < 40.0) {
			levelIcon.setImageDrawable(levelDrawables[9]);
		} else if (volume >= 40.0) {
			levelIcon.setImageDrawable(levelDrawables[10]);
		}
	}
	
	/**
	 * Does nothing until recorded is true. A tap either stops playback and shows the hint text
	 * again, or, once an effect is chosen, plays temp and starts the icon's frame animation. With
	 * no effect chosen it only shows a prompt.
	 */
	void togglePlayback() {
		if (recorded) {
			if (playing) {
				recorder.stopPlayback(true);
				playing = false;
				playInfo.setVisibility(View.VISIBLE);
				if (frameAnimation != null) {
					frameAnimation.stop();
				}
				playIcon.setVisibility(View.GONE);
			} else if (effected) {
				playing = true;
				recorder.play(temp);
				playInfo.setVisibility(View.GONE);
				// The play icon's background must be an AnimationDrawable. The instance is kept in
				// frameAnimation so the stop branch can halt the same one.
				frameAnimation = (AnimationDrawable) playIcon.getBackground();
				frameAnimation.start();
				playIcon.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "请选择一种变声方式", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	Handler uiHandler=new PlaybackHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moyin_2);
		
		effectA=(RadioGroup) findViewById(R.id.moyin_effect_a);
		effectB=(RadioGroup) findViewById(R.id.moyin_effect_b);
		recoardArea=(FrameLayout) findViewById(R.id.moyin_record_area);
		stopArea=(FrameLayout) findViewById(R.id.moyin_stop_area);
		playArea=(FrameLayout) findViewById(R.id.moyin_play_area);
		infoText=(TextView) findViewById(R.id.moyin_info);
		timer=(TextView) findViewById(R.id.moyin_time);
		convert=(Button) findViewById(R.id.moyin_convert);
		levelIcon=(ImageView) findViewById(R.id.moyin_level);
		stopIcon=(ImageView) findViewById(R.id.moyin_timer_icon);
		playInfo=(TextView) findViewById(R.id.moyin_play_info);
		playIcon=(ImageView) findViewById(R.id.moyin_play_icon);
		back=(ImageView) findViewById(R.id.moyin_back);
		
		effectA.setOnCheckedChangeListener(this);
		
		effectB.setOnCheckedChangeListener(this);
		
		recoardArea.setOnTouchListener(touchListener);
		
		recoardArea.setOnLongClickListener(this);
		
		this.back.setOnClickListener(this);
		this.convert.setOnClickListener(this);
		
		// Stays disabled until onCheckedChanged applies an effect.
		this.convert.setClickable(false);
		
		// The Recorder is created before path is set; path is filled in from getFilesDir just
		// below.
		recorder=new Recorder(this);
		this.path=this.getFilesDir().getAbsolutePath();
		// Leftover raw and tuned files from an earlier session are deleted, so effects and
		// conversion stay unavailable until a new recording exists.
		clearTempFile(true);
		File t=new File(this.path,this.tunedPath);
		if(t.exists()){
			t.delete();
		}
		
		// Holds eleven drawables, indexed 0 to 10 by updateVolumeLevel.
		levelDrawables=new Drawable[]{
				this.getResources().getDrawable(R.drawable.moyin_volume_level_0),
				this.getResources().getDrawable(R.drawable.moyin_volume_level_1),
				this.getResources().getDrawable(R.drawable.moyin_volume_level_2),
				this.getResources().getDrawable(R.drawable.moyin_volume_level_3),
				this.getResources().getDrawable(R.drawable.moyin_volume_level_4),
				this.getResources().getDrawable(R.drawable.moyin_volume_level_5),
				this.getResources().getDrawable(R.drawable.moyin_volume_level_6),
				this.getResources().getDrawable(R.drawable.moyin_volume_level_7),
				this.getResources().getDrawable(R.drawable.moyin_volume_level_8),
				this.getResources().getDrawable(R.drawable.moyin_volume_level_9),
				this.getResources().getDrawable(R.drawable.moyin_volume_level_10)
		};
	}
	
	
	@Override
	public boolean onLongClick(View view) {
		// A new recording replaces the previous one: the flags are reset and playback is stopped
		// before the recorder starts.
		this.recorded=false;
		this.playing=false;
		this.recoarding=true;
		
		this.sec=0;
		recorder.stopPlayback(false);
		recorder.startRecording();
		
		// RecordRunnable runs on its own thread, which leaves the UI thread free for the view
		// changes below.
		new Thread(new RecordRunnable(this)).start();
		
		this.playIcon.setVisibility(View.GONE);
		this.playInfo.setVisibility(View.GONE);
		
		playArea.setVisibility(View.GONE);
		stopArea.setVisibility(View.VISIBLE);
		stopIcon.setVisibility(View.VISIBLE);
		
		
		infoText.setText("松开手指，完成录音");
		
		
		// Returning false reports the long click as not consumed.
		return false;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Reads the current music-stream volume once, so each volume key can step it by one.
		AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		int sys=audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {  
		case KeyEvent.KEYCODE_BACK:  
			// Back behaves like the back button: it shows ConfirmDialog when a recording exists
			// and finishes otherwise.
			if(this.recorded){
				//alert
				ConfirmDialog dialog=new ConfirmDialog(this);
				dialog.show();
				
			}else{
				this.finish();
			}
			return true;
		
        // The volume keys move the music stream one step up or down and show the system volume UI.
        case KeyEvent.KEYCODE_VOLUME_UP:
        	sys+=1;
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, sys, AudioManager.FLAG_SHOW_UI);
             
            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	sys-=1;
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, sys, AudioManager.FLAG_SHOW_UI);
              
            return true;
	}
		return true;
	}
	
	@Override
	protected void onPause(){
		// Releases the recorder whenever the activity leaves the foreground.
		if(recorder!=null){
			recorder.release();
		}
		super.onPause();
	}
}
