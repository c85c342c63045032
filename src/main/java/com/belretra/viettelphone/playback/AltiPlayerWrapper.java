/*
 * Wraps the single static AltiPlayer native player in an object whose lifecycle state is shared
 * across all instances through the static sState, guarded by sLock. The first construction in the
 * process creates the DRM and config directories and a timestamped .CFG file, initializes
 * AltiPlayer, then writes a pipe-separated config line to that file on a background thread.
 * setDataSource moves the state from INITIALIZED through PREPARING to PREPARED, registers this
 * wrapper as the native listener, caches the video size and binds any stored surface. release
 * returns the state to INITIALIZED, and callbacks are forwarded to the listener given to
 * setAltiPlayerListener.
 */
package com.belretra.viettelphone.playback;

import android.content.Context;
import android.view.Surface;

import com.belretra.media.AltiPlayer;
import com.belretra.media.AltiPlayerListener;
import com.belretra.viettelottcommons.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AltiPlayerWrapper implements AltiPlayerListener {
	private static final String TAG = AltiPlayerWrapper.class.getSimpleName();
	
	/**
	 * Because sState is static, every instance shares one player lifecycle and must synchronize on
	 * this process-wide lock rather than on the instance.
	 */
	private static final Object sLock = new Object();
	
	/**
	 * Read from AltiPlayer only after a successful setDataSource; stays 0 until then and is not
	 * updated by onVideoSizeChanged.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	
	/**
	 * The order matters: checks such as sState >= STATE_PREPARING treat PREPARING, PREPARED and
	 * SURFACE_BOUND alike as "a source is set or being set".
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_INITIALIZED = 1;
	private static final int STATE_PREPARING = 2;
	private static final int STATE_PREPARED = 3;
	private static final int STATE_SURFACE_BOUND = 4;
	
	private static int sState = STATE_NONE;
	/**
	 * Set by release when it sees PREPARING; setDataSource then releases instead of reporting
	 * success. A full release clears it.
	 */
	private boolean mShouldRelease = false;
	
	private AltiPlayerListener mAltiPlayerListener;
	
	/**
	 * Kept so that a surface given before a source is set can be bound once setDataSource
	 * succeeds.
	 */
	private Surface mSurface;
	
	public AltiPlayerWrapper(Context context){
		synchronized (sLock) {
			// sState is never set back to NONE, so the file setup and native init run once per
			// process and later instances skip them.
			if(sState == STATE_NONE){
				init(context);
				sState = STATE_INITIALIZED;
			}
		}

	}
	
	private void init(Context context){
		String mLibPath = context.getApplicationInfo().dataDir + "/lib/";
		String mDataPath = context.getApplicationInfo().dataDir + "/files/player/";
		String strDrmDirPath = context.getApplicationInfo().dataDir + "/Viettel/DRM" ;
		// The name is a 14-digit local timestamp plus .CFG, so each process start creates a new
		// config file instead of reusing an old one.
		String strCfgFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".CFG";
		
		File drmDir = makeDirectory(strDrmDirPath);
		File cfgDir = makeDirectory(mDataPath);
		// makeFile returns null if cfgDir is not a directory, and writeFile then writes nothing.
		File cfgFile = makeFile(cfgDir, mDataPath + strCfgFileName);
		
		// The config write in initPlayer runs later on another thread, so the file may still be
		// empty when this init returns.
		AltiPlayer.init(mLibPath, mDataPath, context);
		initPlayer(drmDir, cfgFile, context);
	}
	
	/**
	 * Returns at once; the config line is built and written to cfgFile on a new thread, and
	 * writeFile's result is discarded.
	 */
	public void initPlayer(final File drmDir, final File cfgFile,
			final Context context) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The device ID comes from the native library, so this only runs after
				// AltiPlayer.init.
				String mac = AltiPlayer.GetDeviceUniqueID();
				String drmPath = drmDir.getAbsolutePath();
				// Fixed fields, then the device ID, a model string, the DRM directory's absolute
				// path and a label, each followed by '|'.
				String config = "YOUR_DRM_ID|YOUR_DRM_KEY|203.0.113.10|80|"
						+ mac + "|SHV-E120K|" + drmPath + "|Viettel" + "|";
				writeFile(cfgFile, config.getBytes());
			}
		}).start();
	}

	/**
	 * Returns the File whether or not mkdirs succeeded; callers cannot tell from the result.
	 */
	protected synchronized File makeDirectory(String dirPath) {

		File dir = new File(dirPath);

		// make directory
		if (!dir.exists()) {
			Logger.d(TAG, "\ud3f4\ub354 \uc0dd\uc131- " + dirPath);
			dir.mkdirs();
		}

		return dir;
	}

	/**
	 * Returns null when dir is not a directory; otherwise it returns the File for path even if
	 * createNewFile threw.
	 */
	protected File makeFile(File dir, String path) {

		// Before creating file, must be checked given target is a REAL
		// DIRECTORY!!!!
		File file = null;

		if (dir.isDirectory()) {

			file = new File(path);
			if (file != null && !file.exists()) {
				// create file
				try {
					boolean isCreated = file.createNewFile();
					Logger.d(TAG, "\ud30c\uc77c\uc0dd\uc131" + isCreated);
				} catch (IOException e) {

					e.printStackTrace();

				}
			}
		}

		return file;
	}

	/**
	 * Truncates and overwrites the file. Returns true only when write, flush and close all
	 * complete, and false for a null file or buffer or a file that does not already exist.
	 */
	protected boolean writeFile(File file, byte[] buffer) {
		boolean result = false;

		if (file != null && file.exists() && buffer != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(buffer);
				fos.flush();

				fos.close();
				result = true;
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Returns -2 if a source is already set (release first), the negative native code on failure,
	 * 0 on success, or -1 if a release was requested meanwhile.
	 */
	public int setDataSource(String url) {
		synchronized (sLock) {
			if(sState>=STATE_PREPARING)
				return -2;
			
			sState = STATE_PREPARING;
			int result = AltiPlayer.setDataSource(url);
			// PREPARED is set before the result is checked, so that release() below sees a state
			// above PREPARING and tears the native player down.
			sState = STATE_PREPARED;
			
			if(result >= 0 && !mShouldRelease) {
				AltiPlayer.setAltiPlayerListener(this);
				mVideoWidth = AltiPlayer.getVideoWidth();
				mVideoHeight = AltiPlayer.getVideoHeight();
				if(mSurface!=null)
					bindingSurface();
				return 0;
			} else if(result < 0) {
				sState = STATE_INITIALIZED;
				return result;
			} else {
				release();
				return -1;
			}
		}
	}
	
	/**
	 * Always stores the surface, but binds it only once a source is prepared; otherwise
	 * setDataSource binds it later.
	 */
	public void setVideoSurface(Surface surface) {
		synchronized (sLock) {
			mSurface = surface;
			if(sState==STATE_PREPARED||sState==STATE_SURFACE_BOUND)
				bindingSurface();
		}
	}
	
	/**
	 * Precondition: call only after setDataSource succeeds, since SURFACE_BOUND is set
	 * unconditionally and would make the next setDataSource return -2.
	 */
	public void bindingSurface(){
		synchronized (sLock) {
			AltiPlayer.setVideoSurface(mSurface);
			sState = STATE_SURFACE_BOUND;
		}
	}
	
	/**
	 * The native player and listener are released only if a source was prepared. In every
	 * non-PREPARING state the wrapper returns to INITIALIZED, ready for setDataSource again.
	 */
	public void release() {
		synchronized (sLock) {
			if(sState==STATE_PREPARING) {
				mShouldRelease = true;
			} else {
				if(sState>STATE_PREPARING){
					AltiPlayer.release();
					AltiPlayer.removeAltiPlayerListener();
				}
				sState = STATE_INITIALIZED;
				mShouldRelease = false;
			}
		}
	}

	
	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}
	
	/**
	 * Reads sState without the lock. It is true in PREPARED and SURFACE_BOUND too, where
	 * setDataSource would still return -2.
	 */
	public boolean isPreparable(){
		if(sState!=STATE_PREPARING)
			return true;
		return false;
	}

	@Override
	public void onComplete() {
		if(mAltiPlayerListener!=null)
			mAltiPlayerListener.onComplete();
	}

	@Override
	public void onBufferingUpdate(int position) {
		if(mAltiPlayerListener!=null)
			mAltiPlayerListener.onBufferingUpdate(position);
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		if(mAltiPlayerListener!=null)
			mAltiPlayerListener.onVideoSizeChanged(width, height);
	}
	
	@Override
	public void onError(int what, int extra) {
		if(mAltiPlayerListener!=null)
			mAltiPlayerListener.onError(what, extra);
	}
	
	public void setAltiPlayerListener(AltiPlayerListener listener){
		mAltiPlayerListener = listener;
	}

	/**
	 * The prepare status is not forwarded to the outer listener.
	 */
	@Override
	public void onPrepare(int status) {
	}

	@Override
	public void onVideoRenderingStarted(int msec, int errcode) {
		if(mAltiPlayerListener!=null)
			mAltiPlayerListener.onVideoRenderingStarted(msec, errcode);
	}

	@Override
	public void recvFingerprint(String value) {
	}

	/**
	 * These controls act on the single static AltiPlayer directly, with no check of sState.
	 */
	public void start(int msec) {
		AltiPlayer.start(msec);
	}
	
	public void resume() {
		AltiPlayer.resume();
	}

	public void pause() {
		AltiPlayer.pause();
	}
	
	public void seekTo(int msec) {
		AltiPlayer.seekTo(msec, false);
	}

	public int getDuration() {
		return AltiPlayer.getDuration();
	}

	public boolean isPlaying() {
		return AltiPlayer.isPlaying();
	}
	
	public int getCurrentPosition() {
		return AltiPlayer.getCurrentPosition();
	}
	
	public boolean setVideoHwDocoderUse(boolean use) {
		return true;
	}
	
	public boolean getVideoHwDocoderUse() {
		return AltiPlayer.getVideoHwDocoderUse();
	}
}
