/*
 * Plays a sequence of pre-roll ad videos full screen, then returns a result to the caller.
 * onCreate takes the placements of the PRE-ROLL decision from the Ad extra, and requestAdPlay
 * walks them by the static index. Each placement's stream is downloaded on a PlayerThread into a
 * cache file and handed to the one shared MediaPlayer. Completion, a player error or a download
 * failure calls the EndAdVideoCallback, which moves on to the next placement until none is left
 * and finish runs. While a video plays, a one-second ticker broadcasts progress to the
 * AdControllerFragment. Volume keys and touch gestures go to a volume bar fragment and, through
 * GestureListener, to the controller.
 */
package com.belretra.viettelphone.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belretra.viettelottcommons.GlobalKey;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.manager.TimeManager;
import com.belretra.viettelottcommons.resource.VodInfo;
import com.belretra.viettelottcommons.resource.ads.Ad;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.ads.PlacementDecision;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.helper.AudioFocusHelper;
import com.belretra.viettelphone.helper.MusicFocusable;
import com.belretra.viettelphone.playback.ad.AdControllerFragment;
import com.belretra.viettelphone.playback.fragment.component.VolumeBarFragment;
import com.belretra.viettelphone.playback.fragment.live.LiveControllerFragment;
import com.belretra.viettelphone.playback.model.PrepareData;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.util.BackKeyHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class AdActivity extends BaseActivity implements SurfaceHolder.Callback {

	private static final String TAG = AdActivity.class.getSimpleName();

	public static final String ACTION_AD_PREPARED = "ACTION_AD_PREPARED";

	/**
	 * The class's toString is appended so these local broadcast actions carry the fully qualified
	 * class name and differ from same-named actions defined elsewhere.
	 */
	public static final String ACTION_AD_PROGRESS = "ACTION_AD_PROGRESS"+AdActivity.class.toString();
	public static final String ACTION_STOP_AD_PROGRESS = "ACTION_STOP_AD_PROGRESS"+AdActivity.class.toString();

	/**
	 * Also used as the boolean extra key in the result intent, telling the caller whether the ad
	 * was closed through setEventClose.
	 */
	public static final String EVENT_CLOSE = "EVENT_CLOSE."+AdActivity.class.toString();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "called onCreate()");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp);

		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(VolumeBarFragment.ACTION_CHANGE_START);
		filter.addAction(VolumeBarFragment.ACTION_CHANGE_STOP);
		mBroadcastManager.registerReceiver(mReceiver, filter);
		// Window flags are set before any content is drawn, so FLAG_SECURE keeps ad frames out of
		// screenshots and non-secure displays from the start.
		mSystemUiMode = SystemUiMode.create(this);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		// mDensity is five times the display density and is the unit for every touch threshold;
		// TouchEventImpl must be created after this line, because its constructor reads mDensity
		// to size its slop.
		mDensity = getResources().getDisplayMetrics().density * 5;

		mTouchEventImpl = new TouchEventImpl();

		baseLayout = (SurfaceView)findViewById(R.id.playback);
		mHolder = baseLayout.getHolder();
		// The player is created right after the callback is added, but surfaceCreated only arrives
		// later from the UI loop, so mediaPlayer exists by the time it is given the surface.
		mHolder.addCallback(this);
		mediaPlayer = new MediaPlayer();
		Intent intent = getIntent();
		Ad ad = intent.getParcelableExtra(Ad.class.getName());
		requestId = intent.getStringExtra(PrepareData.PARAM_REQUEST_ID);
		glbAddress =  intent.getStringExtra(PrepareData.PARAM_GLB_ADDRESS);
		mProgress = findViewById(android.R.id.progress);
		mLogoView = findViewById(R.id.logo_view);
		// Until the first ad is prepared, the logo view shows the shared iFrame bitmap when one is
		// cached; hideProgress hides it.
		if (AppConfig.isNewIFrame && mLogoView instanceof ImageView) {
			if(MyContentManager.getInstance().getiFrameBitmap() != null){
				((ImageView) mLogoView).setImageBitmap(MyContentManager.getInstance().getiFrameBitmap());
			}
		}
		if (ad != null) {
			// A result that is present and unsuccessful ends the activity before any placement is
			// read; a null result is treated as usable.
			if (ad.getResult() != null && ad.getResult().isSuccess() == false) {
				finish();
				return;
			}
			PlacementDecision[] decisions = ad.getPlacementDecision();
			// The opportunity type is upper-cased, so "pre-roll" also matches; when several
			// decisions are pre-roll, the last one's id, placements and play-control flag win.
			for (int i = 0; i < decisions.length; i++) {
				PlacementDecision placementDecision = decisions[i];
				if (placementDecision.getOpportunityType().toUpperCase().equals("PRE-ROLL")) {
					id = placementDecision.getId();
					placements = placementDecision.getPlacement();
					enablePlayControl = placementDecision.getEnablePlayControl();
				}
			}
		}

		// Covers a null Ad extra, no pre-roll decision and an empty placement list; requestAdPlay
		// and getCurrentPlacement rely on placements being non-empty past this check.
		if (placements == null || placements.length == 0) {
			finish();
			return;
		}

		// Both focus callbacks only log, so losing audio focus does not pause the ad.
		helper = new AudioFocusHelper(this, new MusicFocusable() {
			@Override
			public void onGainedAudioFocus() {
				Logger.d(TAG, "called onGainedAudioFocus");
			}

			@Override
			public void onLostAudioFocus(boolean b) {
				Logger.d(TAG, "called onLostAudioFocus");
			}
		});

		requestAdPlay();
		showController();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the hide-volume-bar message is removed here; endTimer stops the progress ticker
		// separately.
		mPlayerHandler.removeAllMessages();
		endTimer();

		if (mBroadcastManager != null) {
			mBroadcastManager.unregisterReceiver(mReceiver);
		}
		if (mediaPlayer != null) {
			// Setting the field to null is the signal that the download callback and the
			// download-failure runnable check before touching the player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// The controller fragment gets the back key first and can consume it; otherwise the
		// activity finishes normally.
		if (mControllerFragment instanceof BackKeyHandler) {
			if (((BackKeyHandler) mControllerFragment).onBackKey()) {
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.d(TAG, "called onPause()");

		if (mediaPlayer != null) {
			// Pause is recorded but never undone here: onResume does not restart playback, so the
			// ad stays paused until toggleResumePause is called.
			if (mediaPlayer.isPlaying()) {
				pausePosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.pause();
			}
		}
	}

	@Override
	protected void onResume() {
		Logger.d(TAG, "called onResume()");
		super.onResume();
	}
	/**
	 * Set by setEventClose; finish reads it to decide whether to send the close tracking URL and
	 * what to put in the EVENT_CLOSE extra.
	 */
	boolean isCloseEvent = false;
	public void setEventClose(){
		isCloseEvent = true;
	}
	@Override

	public void finish() {
		Logger.d(TAG, "called finish()");
		Intent intent = new Intent();
		// The result is always -1, which is Activity.RESULT_OK; the caller tells a user close from
		// normal completion only by the EVENT_CLOSE extra.
		intent.putExtra(EVENT_CLOSE, isCloseEvent);
		if(isCloseEvent){
			// The close tracking URL belongs to the placement at the current index, the one that
			// was on screen when closed.
			sendLog(false, placements[index].getTrackingUrl("close"));
		}
		setResult(-1, intent);
		super.finish();
		if(helper != null){
			helper.abandonFocus();
		}
		// index is static, so it is shared across activity instances; resetting it here makes the
		// next AdActivity start again at the first placement.
		index = 0;
	}

	/**
	 * Position in placements of the ad now playing; it advances only through the
	 * EndAdVideoCallback in requestAdPlay.
	 */
	private static int index = 0;

	public void requestAdPlay() {
		// Each ad's end callback increments index and calls back in; with two placements, index
		// goes 0, 1, then 2 ≥ 2, which finishes the activity.
		if (index >= placements.length) {
			finish();
		} else {
			showAdVideo(makeUri(placements[index].getAdContentUrl(), requestId), new EndAdVideoCallback() {
				@Override
				public void endVideo() {
					index++;
					requestAdPlay();
				}
			});
		}
	}

	/**
	 * Listeners are set again for every ad, so each one captures the callback of the current
	 * placement.
	 */
	public void showAdVideo(String uri, final EndAdVideoCallback callback) {
		Logger.d(TAG, "called showAdVideo() uri: " + uri);
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		showProgress();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Logger.d(TAG, "######################called onPrepared()");
				hideProgress();
				mp.start();
				Intent intent = new Intent(ACTION_AD_PREPARED);
				mBroadcastManager.sendBroadcast(intent);
				startTimer();
				sendLog(true, placements[index].getImpression());
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Logger.d(TAG, "###################called onError() " + what + " : " + extra);
				// 100 is MediaPlayer.MEDIA_ERROR_SERVER_DIED; only that error stops the player
				// before moving on, and returning true marks the error handled, so onCompletion is
				// not called as well.
				if (what == 100) {
					mediaPlayer.stop();
				}
				// The next ad's download starts before the ticker stops; that is harmless because
				// startTimer runs only once the next ad reaches onPrepared.
				callback.endVideo();
				endTimer();
				return true;
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Logger.d(TAG, "######################called onCompletion()");
				endTimer();
				callback.endVideo();
			}
		});

		// onResult runs on the download thread, so setDataSource and prepareAsync are called off
		// the main thread; onPrepared and the other listeners then arrive on the main looper where
		// the player was created.
		PlayerThread playerThread = new PlayerThread(uri, callback, new PlayDownloadListener() {
			@Override
			public void onResult(FileDescriptor mediaPlayer) {
				try {
					Logger.d(TAG, "called PlayerThread :: onResult");
					// The activity was destroyed and its player released while the ad downloaded.
					if (AdActivity.this.mediaPlayer == null) return;
					// The first ad uses the fresh player, which is already idle; later ads find it
					// completed, stopped or in error, and setDataSource is only allowed after
					// reset returns it to the idle state.
					if(index != 0) {
						AdActivity.this.mediaPlayer.reset();
					}

					AdActivity.this.mediaPlayer.setDataSource(mediaPlayer);
					AdActivity.this.mediaPlayer.prepareAsync();
				} catch (IOException e) {
					e.printStackTrace();

					callback.endVideo();
					endTimer();
				}
			}
		});

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		baseLayout.requestFocus();
		playerThread.start();
	}

	/**
	 * The whole stream is downloaded into one cache file named mediafile, overwriting the previous
	 * ad's copy, before the file descriptor is passed on; playback starts only after the download
	 * ends.
	 */
	private void playAudio(String mediaUrl, PlayDownloadListener mCallback) throws Exception {
		Logger.d(TAG, "called playAudio()-mediaUrl :" + mediaUrl);

		URLConnection cn = new URL(mediaUrl).openConnection();
		InputStream stream = cn.getInputStream();

		File mediaFile = new File(getCacheDir(), "mediafile");
		FileOutputStream out = new FileOutputStream(mediaFile);
		byte buf[] = new byte[16384];
		Logger.d(TAG, "FileOutputStream :: Download");
		do {
			int numread = stream.read(buf);
			// Reading stops when read returns -1 at end of stream, or 0.
			if (numread <= 0)
				break;
			out.write(buf, 0, numread);
		} while (true);

		out.flush();
		out.close();
		Logger.d(TAG, "FileOutputStream :: Saved");
		FileInputStream fis = new FileInputStream(mediaFile);
		mCallback.onResult(fis.getFD());
	}

	/**
	 * Carries the descriptor of the downloaded file from the download thread to the code that
	 * feeds the player.
	 */
	private interface PlayDownloadListener {
		public void onResult(FileDescriptor mediaPlayer);
	}

	/**
	 * Runs playAudio off the main thread so the network download does not block the UI.
	 */
	private class PlayerThread extends Thread {

		private String url = null;
		private EndAdVideoCallback mEndCallback = null;
		private PlayDownloadListener mCallback = null;

		public PlayerThread(String url, EndAdVideoCallback mEndCallback, PlayDownloadListener mCallback) {
			this.url = url;
			this.mEndCallback = mEndCallback;
			this.mCallback = mCallback;
		}

		@Override
		public void run() {
			super.run();

			// A download failure ends this ad on the main thread, so the sequence moves to the
			// next placement, as a player error does.
			try {
				playAudio(url, mCallback);
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The null check skips advancing once onDestroy has released the player.
						if (mediaPlayer != null) mEndCallback.endVideo();
					}
				});
			}
		}
	}

	private View mProgress;
	private View mLogoView;
	private FragmentTransaction mTransaction;
	private Fragment mControllerFragment;
	private LocalBroadcastManager mBroadcastManager;
	private SystemUiMode mSystemUiMode;
	private float mDensity;

	private TouchEventImpl mTouchEventImpl;
	/**
	 * A static Handler subclass, with the activity reached only through a WeakReference in each
	 * message, so delayed messages do not keep a finished activity reachable.
	 */
	private PlayerHandler mPlayerHandler = new PlayerHandler();
	/**
	 * Replaced by startTimer on every ad; endTimer only reaches the handler held here.
	 */
	private Handler mTimeHandler = null;
	private Placement[] placements = null;
	private String requestId = null;
	private String glbAddress = null;
	private String id = null;
	private boolean enablePlayControl = false;
	private AudioFocusHelper helper = null;

	/**
	 * Delay in milliseconds before the volume bar is hidden after it is shown or after the user
	 * stops dragging it.
	 */
	private static final int VOLUME_BAR_DISPLAY_DURATION = 3000;

	private void sendLog(boolean isImpression, String url){
		if(url == null)
			return;
	}
	private void showController() {
		Logger.d(TAG, "called showController()");

		// Fragment transactions are skipped once finishing, since onCreate calls this right after
		// requestAdPlay, which may have called finish.
		if (isFinishing()) {
			return;
		}

		Fragment controller = null;
		String className = null;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();


		Bundle args = new Bundle();
		// The VodInfo extra from the launching intent is passed through to the controller, and
		// "PLAY_CONTROL_TYPE" carries the pre-roll decision's enablePlayControl flag.
		VodInfo vodInfo = getIntent().getParcelableExtra(VodInfo.class.getName());
		args.putParcelable(VodInfo.class.getName(), vodInfo);
		controller = Fragment.instantiate(this, AdControllerFragment.CLASS_NAME, args);
		className = AdControllerFragment.CLASS_NAME;
		args.putBoolean("PLAY_CONTROL_TYPE", enablePlayControl);
		transaction.replace(R.id.controller_frame, controller, className).commit();
		// Kept so back-key handling and touch gestures can be routed to the controller.
		mControllerFragment = controller;
	}

	public Placement getCurrentPlacement(){
		Placement placement = null;
		if(placements != null)
			placement =placements[index];
		return  placement;
	}

	public int getCurrentPosition() {
		// Both getters return 0 whenever the player is paused or not yet prepared, not the paused
		// position or the known duration.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public int getDuration() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	public void toggleResumePause() {
		Logger.d(TAG, "called toggleResumePause()");
		Intent intent = null;
		if (mediaPlayer == null) {
			return;
		}

		// Each branch broadcasts the new state so the controller fragment can update its
		// play/pause display.
		if (mediaPlayer.isPlaying()) {
			pausePosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			intent = new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_PAUSED);
			mBroadcastManager.sendBroadcast(intent);
		} else {
			mediaPlayer.start();
			intent = new Intent(GlobalKey.PlayBackKey.ACTION_MEDIA_RESUMED);
			mBroadcastManager.sendBroadcast(intent);
		}

	}

	private static class PlayerHandler extends Handler {
		static final int HIDE_VOLUME_BAR = 0;
		static final int HIDE_PROGRESS = 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj must be the WeakReference that resetTimer attaches; a collected activity
			// makes the message a no-op.
			AdActivity activity = ((AdActivity) ((WeakReference) msg.obj).get());
			if (activity == null) {
				return;
			}

			if (msg.what == HIDE_VOLUME_BAR) {
				activity.hideVolumeBar();
			}
		}

		public void removeAllMessages() {
			removeMessages(HIDE_VOLUME_BAR);
		}
	}

	public void toggleVolumeBar() {
		String className = VolumeBarFragment.CLASS_NAME;

		if (isFinishing()) {
			return;
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		Fragment volumeBar = fm.findFragmentByTag(className);

		// A bar that is attached but not yet resumed counts as hidden, so it gets attached again
		// and its hide timer restarts.
		boolean isShow = (volumeBar != null && volumeBar.isResumed());

		if (isShow) {
			// Hiding uses a fade-out on detach; the fragment is kept so a later show can attach it
			// again instead of creating it.
			fm.beginTransaction().setCustomAnimations(	R.anim.no_anim, R.anim.fadeout).detach(volumeBar).commit();
		} else {
			if (volumeBar == null) {
				volumeBar = Fragment.instantiate(this, className);
				transaction.add(R.id.volume_bar, volumeBar, className).commit();
			} else {
				transaction.attach(volumeBar).commit();
			}
			resetTimer(PlayerHandler.HIDE_VOLUME_BAR);
		}
	}

	/**
	 * args only reach the fragment when it is first created; later calls attach the existing
	 * fragment and leave its arguments as they were.
	 */
	public void showVolumeBar(Bundle args) {
		String className = VolumeBarFragment.CLASS_NAME;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (isFinishing()) {
			return;
		}

		Fragment volumeBar = fm.findFragmentByTag(className);
		if (volumeBar == null) {
			volumeBar = Fragment.instantiate(this, className, args);
			transaction.add(R.id.volume_bar, volumeBar, className).commit();
		} else {
			transaction.attach(volumeBar).commit();
		}
		resetTimer(PlayerHandler.HIDE_VOLUME_BAR);
	}

	private void hideVolumeBar() {
		if (isFinishing()) {
			return;
		}

		Logger.d(TAG, "hideVolumeBar");
		FragmentManager fm = getSupportFragmentManager();

		Fragment volumeBar = fm.findFragmentByTag(VolumeBarFragment.CLASS_NAME);

		if (volumeBar != null) {
			// Same fade-out detach as in toggleVolumeBar, but through newTransaction and
			// commitTransaction so a pending mTransaction would be reused and cleared.
			commitTransaction(newTransaction(fm).setCustomAnimations(R.anim.no_anim, R.anim.fadeout).detach(volumeBar));
		}
	}

	public FragmentTransaction newTransaction(FragmentManager fm) {
		if (mTransaction != null) {
			return mTransaction;
		} else {
			return fm.beginTransaction();
		}
	}

	/**
	 * Clearing mTransaction after commit means the next newTransaction call begins a fresh
	 * transaction.
	 */
	public void commitTransaction(FragmentTransaction transaction) {
		if (transaction == null) {
			return;
		}

		transaction.commit();
		mTransaction = null;
	}

	private void resetTimer(int what) {
		Logger.d(TAG, "resetTimer:" + what);
		// Removing first keeps at most one pending hide message, so each call pushes the hide back
		// a full 3000 ms.
		removeTimer(what);
		Message msg = Message.obtain();
		msg.obj = new WeakReference(this);
		msg.what = what;
		mPlayerHandler.sendMessageDelayed(msg, VOLUME_BAR_DISPLAY_DURATION);
	}

	private void removeTimer(int what) {
		mPlayerHandler.removeMessages(what);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			Logger.d(TAG, "action:" + act);
			// While the user drags the volume bar the hide is cancelled; when the drag stops, the
			// 3000 ms countdown starts again.
			if (VolumeBarFragment.ACTION_CHANGE_START.equals(act)) {
				removeTimer(PlayerHandler.HIDE_VOLUME_BAR);
			} else if (VolumeBarFragment.ACTION_CHANGE_STOP.equals(act)) {
				resetTimer(PlayerHandler.HIDE_VOLUME_BAR);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Both volume keys broadcast "VOLUME_ACTION" with +1 or -1 and pass the same extras to
		// showVolumeBar, so a newly created bar receives the direction; returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			Intent intent = new Intent("VOLUME_ACTION");
			intent.putExtra("VOLUME_ACTION", 1);
			mBroadcastManager.sendBroadcast(intent);
			showVolumeBar(intent.getExtras());
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Intent intent = new Intent("VOLUME_ACTION");
			intent.putExtra("VOLUME_ACTION", -1);
			mBroadcastManager.sendBroadcast(intent);
			showVolumeBar(intent.getExtras());
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	/* touch event */
	public interface GestureListener {
		public boolean onTap();

		public boolean onFlickUp();

		public boolean onFlickDown();

		public boolean onStartDragSeek();

		public boolean onDragSeek(float dx);

		public boolean onStopDragSeek();
	}

	private class TouchEventImpl {
		static final int TOUCH_SLOP = 16;

		float slopPx;
		float firstX, firstY;
		float lastX, lastY;
		float totalX, totalY;
		long lastTime;

		boolean isHorizontalScrolling;
		boolean isFlicking;

		TouchEventImpl() {
			// With density 2, mDensity is 10 and slopPx is 160 px; a release counts as a tap when
			// the summed movement is under 320 px.
			slopPx = TOUCH_SLOP * mDensity;
		}

		public boolean onTouchEvent(MotionEvent event) {
			Logger.d(TAG, "called onTouchEvent()-event : " + event.getAction());

			// Masking with 0xff keeps only the action code and drops the pointer index bits.
			int action = event.getAction() & 0xff;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				isFlicking = false;
				isHorizontalScrolling = false;
				totalX = totalY = 0;
				lastTime = TimeManager.getInstance().getServerCurrentTimeMillis();
				firstX = lastX = event.getX();
				firstY = lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// A flick that the controller handles ends the gesture; an unhandled flick falls
				// through to the scroll and tap checks.
				if (isFlicking) {
					boolean used = onFlick(event);
					if (used) {
						return used;
					}
				}
				if (isHorizontalScrolling) {
					return onStopHorizontalScroll(event);
				}
				if (slopPx * 2 > Math.hypot(totalX, totalY)) {
					return onSingleTapUp(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = lastX - event.getX();
				float dy = lastY - event.getY();
				// Absolute steps are summed, so back-and-forth motion adds up rather than
				// cancelling out.
				totalX += Math.abs(dx);
				totalY += Math.abs(dy);
				long dt = TimeManager.getInstance().getServerCurrentTimeMillis() - lastTime;
				// Speed is the step length in mDensity units per millisecond, timed with the
				// server clock from TimeManager; lastTime is set only on ACTION_DOWN, so dt is the
				// time since the finger went down.
				double speedPx = Math.hypot(dx, dy) / mDensity / dt;

				if (isHorizontalScrolling == false) {
					// Horizontal scrolling starts once summed horizontal travel exceeds ten
					// mDensity units (100 px when mDensity is 10) and outweighs vertical travel;
					// after that it stays on until the finger lifts.
					isHorizontalScrolling = totalX > mDensity * 10 && totalX > totalY;
					if (isHorizontalScrolling) {
						boolean used = onStartHorizontalScroll(event);
						lastX = event.getX();
						lastY = event.getY();
						return used;
					}
				}
				boolean used = false;

				if (isHorizontalScrolling) {
					used = onHorizontalScroll(event);
				}

				lastX = event.getX();
				lastY = event.getY();

				if (used == false) {
					if (Math.abs(dy) > Math.abs(dx)) {
						// With mDensity 10, a 20 px vertical step after 10 ms gives speed 0.2 and
						// 0.2 × 5 = 1.0 > 0.25, so the gesture is marked as a flick; any speed
						// above 0.05 qualifies.
						if (speedPx * 5 > 0.25) {
							isFlicking = true;
						}
					}
				}

				return used;
			}

			return false;
		}

		private boolean onSingleTapUp(MotionEvent event) {
			Logger.d(TAG, "onSingleTapUp");
			if (mControllerFragment instanceof GestureListener) {
				return ((GestureListener) mControllerFragment).onTap();
			}
			return false;
		}

		private boolean onStartHorizontalScroll(MotionEvent event) {
			Logger.d(TAG, "onStartHorizontalScroll");
			if (mControllerFragment instanceof GestureListener) {
				return ((GestureListener) mControllerFragment).onStartDragSeek();
			} else {
				return false;
			}
		}

		private boolean onHorizontalScroll(MotionEvent event) {
			Logger.d(TAG, "onHorizontalScroll");
			if (mControllerFragment instanceof GestureListener) {
				// dx is measured from the touch-down point, not from the previous event, and
				// scaled to mDensity units: moving 200 px right with mDensity 10 passes 20.
				float dx = (event.getX() - firstX) / mDensity;
				return ((GestureListener) mControllerFragment).onDragSeek(dx);
			} else {
				return false;
			}
		}

		private boolean onStopHorizontalScroll(MotionEvent event) {
			Logger.d(TAG, "onStopHorizontalScroll");
			if (mControllerFragment instanceof GestureListener) {
				return ((GestureListener) mControllerFragment).onStopDragSeek();
			} else {
				return false;
			}
		}

		private boolean onFlick(MotionEvent event) {
			if (mControllerFragment instanceof GestureListener) {
				// A live controller can block flicks while its channel cannot be changed.
				if(mControllerFragment != null 
						&& mControllerFragment instanceof LiveControllerFragment) {
					if( !((LiveControllerFragment) mControllerFragment).isChannelChangable() )
					return false;
				}
				// Direction compares the release point with the touch-down point; equal Y values
				// give no flick.
				if (firstY > event.getY()) {
					Logger.d(TAG, "onFlickUp");
					return ((GestureListener) mControllerFragment).onFlickUp();
				} else if (firstY < event.getY()) {
					Logger.d(TAG, "onFlickDown");
					return ((GestureListener) mControllerFragment).onFlickDown();
				}
			}
			return false;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mTouchEventImpl.onTouchEvent(event);
	}

	int pausePosition = 0;
	public void startTimer() {
		// The handler is bound to the looper of the calling thread; each message broadcasts one
		// progress tick and re-posts message 1 one second later, so ticks continue until endTimer
		// removes it.
		mTimeHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent intent = new Intent(ACTION_AD_PROGRESS);
				mBroadcastManager.sendBroadcast(intent);
				sendEmptyMessageDelayed(1, 1000);
			}
		};
		// The first tick goes out at once, so the controller updates as soon as playback starts.
		mTimeHandler.sendEmptyMessage(1);
	}

	public void endTimer() {
		Logger.d(TAG, "called endTimer()");

		if(mTimeHandler != null)
			mTimeHandler.removeMessages(1);
	}

	private SurfaceView baseLayout = null;
	private SurfaceHolder mHolder = null;
	private MediaPlayer mediaPlayer = null;

	public void showProgress() {
		if (mProgress != null)
			mProgress.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		// Hides the logo along with the spinner, so the iFrame image from onCreate disappears once
		// the first ad is prepared.
		mProgress.setVisibility(View.GONE);
		mLogoView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		Logger.d(TAG, "called surfaceCreated()");
		// The player is given the surface when it becomes available; videos prepared before this
		// point get no picture.
		mediaPlayer.setSurface(surfaceHolder.getSurface());

	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
		Logger.d(TAG, "called surfaceChanged()");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Logger.d(TAG, "called surfaceDestroyed()");

	}

	private String makeUri(String path, String reqId) {
		String adVodUri = "http://" + glbAddress + "/" + path + "?VOD_RequestID=" + reqId + "&AdaptiveType=HLS";
		return adVodUri;
	}

	/**
	 * endVideo is called once an ad completes, fails or cannot be downloaded; the callback made in
	 * requestAdPlay then advances index and starts the next placement.
	 */
	private interface EndAdVideoCallback {
		public void endVideo();
	}
}
