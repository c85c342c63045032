/*
 * Runs app startup behind a splash screen. On API 21 and up it first asks for storage and
 * phone-state permissions. It then loads platform settings, with this activity as the callback. If
 * the installed version is current, it starts data initialisation, and `initializeFinished`
 * fetches the channel list synchronously and opens `NavigationActivity`. Each failure shows a
 * dialog whose button reruns the failed step, and closing that dialog any other way finishes the
 * activity and kills the process. `onStart` sets the app-link fields, and `goToMainActivity` later
 * reads them to choose the launch flags.
 */
package com.belretra.viettelphone.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import bolts.AppLinks;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.loader.InitializeLoader;
import com.belretra.viettelottcommons.loader.PlatformLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.CollectLogManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.manager.UserGradeDataProcessManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.PushDataModel;
import com.belretra.viettelottcommons.resource.response.ChannelRes;
import com.belretra.viettelottcommons.resource.response.PlatformRes;
import com.belretra.viettelottcommons.service.ServiceGenerator;
import com.belretra.viettelottcommons.serviceMethod.GetChannelIdsMethod;
import com.belretra.viettelottcommons.serviceMethod.acms.program.ProductMethod;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.Util;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends BaseActivity implements WindmillCallback, InitializeLoader.InitCallback {
	public static boolean isQA = false;
	private final int MY_PERMISSIONS_REQUEST_READ_WRITE = 1;
	private final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 2;

	private boolean mIsErrorShown = false;
	private boolean mIsRetried = false;

    private final String REGION_OTT = "OTT";
    private final String FORMAT_SHORT = "short";
    private final String FORMAT_LONG = "long";
    /**
     * Together with `OFFSET`, asks the channel endpoint for up to 2000 entries, starting from the
     * first one.
     */
    private final int LIMIT = 2000;
    private final int OFFSET = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Authorization is initialised before the app configuration below is set.
		HandheldAuthorization.getInstance().initialize(this);
        AppConfig.LOG_LEVEL = Log.INFO;
		AppConfig.setServerType(0);
		AppConfig.configWindmill();
		CollectLogManager.get().startWatch("MENU", null);
		setContentView(R.layout.activity_splash);
		// Only on API 21 and later must the permission checks pass before startup begins; older
		// devices start loading at once.
		if (Build.VERSION.SDK_INT >= 21) {
			checkPermission();
		} else {
			initDataForAppStart();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every start. When the launch intent carries an app-link target URL, the
		// launch is flagged as coming from Facebook and the `programId` query parameter is kept.
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
		if (targetUrl != null) {
			Log.i("activity", "MainApp Link Target URL: " + targetUrl.toString());
			isFromFacebook = true;
			facebookPgmId = targetUrl.getQueryParameter("programId");
		}
	}

	private void initDataForAppStart() {
		// Shared preferences and the language configuration are prepared before the platform load.
		// That load reports back through `onSuccess`, `onFailure` or `onError`, because this
		// activity is passed as its callback.
		HandheldAuthorization.getInstance().initSharePreference(this);
		WindmillConfiguration.init(this, WindmillConfiguration.LANGUAGE);
		PlatformLoader.getInstance().loadPlatform(this);
	}

	@Override public void initializeFinished() {
        // Only when the menu has data are the channels fetched and navigation opened. Otherwise
        // the retry button reruns `InitializeLoader.initData`, which ends up here again.
        if (MenuManager.getInstance().checkHasData()) {
            try {
                initChannel();
                // This runs only if initChannel did not throw an IOException.
                goToMainActivity();
            } catch (IOException e) {
                 e.printStackTrace();
                 try {
                     // The retry reruns this whole method, so the menu check and both channel
                     // requests are repeated.
                     showRetryDialog(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             initializeFinished();
                         }
                     });
                 } catch (Exception ex) {
                     // If the dialog cannot be shown, only a toast appears and the splash screen
                     // stays open with no further step.
                     MainApp.showToast(this, getString(R.string.splash_error_message), null, true);
                 }
            }
        } else if (!isFinishing()) {
			try {
				showRetryDialog(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InitializeLoader.getInstance().initData(SplashActivity.this);
					}
				});
			} catch (Exception e) {
				MainApp.showToast(this, getString(R.string.splash_error_message), null, true);
			}
		}
	}

    /**
     * Fetches channels with blocking `execute` calls, so a network failure surfaces as
     * `IOException` to the caller. A reply that is not successful, for example HTTP 500, fails
     * `isSuccessful`, leaves the channel map untouched and throws nothing, so navigation still
     * follows.
     */
    private void initChannel() throws IOException {

        ProductMethod method = ServiceGenerator.getInstance().createSerive(ProductMethod.class);
        String so_id = REGION_OTT;
        // The region `OTT` is replaced by the current user's `so_id` only in the Alacater build
        // and only for `LEVEL3` users.
        if (WindmillConfiguration.isAlacaterVersion && AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL3) {
            so_id = HandheldAuthorization.getInstance().getCurrentUser().getSo_id();
        }
        Call<ChannelRes> call = method.getChannels(AuthManager.getAccessToken(), OFFSET,
                so_id, LIMIT, UserGradeDataProcessManager.getInstacne().getIncludeProduct(), FORMAT_SHORT);
        Response<ChannelRes> response = call.execute();
        if (response.isSuccessful()) {
            ArrayList list = response.body().getData();
            Logger.print(this, "initChannel() : " + list.size());

            // When services come from SDP, the map is built from the channel list alone. Otherwise
            // a second synchronous request supplies the channel-ID list. On a reply that is not
            // successful, Retrofit's `body()` is null, and that null is what gets passed on.
            if (WindmillConfiguration.isGetServiceFromSDP) {
                ChannelManager.getInstance().initChannelMap(list, null);
            } else {
                Call<List<String>> listCall = ServiceGenerator.getChannelIdsInstance().createGetChannelIds(
                        GetChannelIdsMethod.class).getChannelIds();
                Response<List<String>> listResponse = listCall.execute();
                ChannelManager.getInstance().initChannelMap(list, listResponse.body());

            }
        }
    }

	@Override
	public void onSuccess(Object response) {
		// Only a `PlatformRes` response is acted on; any other type is ignored and startup does
		// not continue.
		if (response instanceof PlatformRes) {
			// The newest phone version is read from the loaded platform values and compared
			// against the installed app.
			String appVersion = PlatformLoader.getInstance().getPlatFormValue("ott.version.android.phone");
			Logger.print(this, "appVersion : " + appVersion);
			boolean isLastestVersion = Util.isLatestVersion(getApplicationContext(), appVersion);
			if (isLastestVersion) {
				Logger.print(this, "lastest Version");
				InitializeLoader.getInstance().initData(this);
			} else {
				// The update dialog gives no way to continue, because dismissing it ends the
				// process.
				showUpdateDialog();
				Logger.print(this, "not lastest Version");
			}
		}
	}

	@Override
	public void onFailure(Call call, Throwable throwable) {
		// A transport failure of the platform load offers a retry that restarts from preferences
		// and language setup.
		try {
			showRetryDialog(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initDataForAppStart();
				}
			});
		} catch (Exception e) {
			MainApp.showToast(this, getString(R.string.splash_error_message), null, true);
		}
	}

	@Override
	public void onError(ApiError apiError) {
		// An API error gives no retry: once the alert is dismissed, the activity finishes and the
		// process is killed.
		MainApp.showAlertDialog(this, getSupportFragmentManager(), apiError,
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
	}

	private void checkPermission() {
		// If either storage permission is missing, both are requested together; otherwise the
		// check moves straight on to phone state.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
						PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					MY_PERMISSIONS_REQUEST_READ_WRITE);
		} else {
			AuthCheck(MY_PERMISSIONS_REQUEST_PHONE_STATE);
		}
	}

	/**
	 * Each case either requests the permission it checks or moves to the next step: storage, then
	 * phone state, then `initDataForAppStart`.
	 */
	private void AuthCheck(int auth) {
		switch (auth) {
			case MY_PERMISSIONS_REQUEST_READ_WRITE:
				if (ContextCompat.checkSelfPermission(this, Manifest.permission_group.STORAGE) !=
						PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission_group.STORAGE},
							MY_PERMISSIONS_REQUEST_READ_WRITE);
				} else {
					AuthCheck(MY_PERMISSIONS_REQUEST_PHONE_STATE);
				}
				break;
			case MY_PERMISSIONS_REQUEST_PHONE_STATE:
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
						PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_PHONE_STATE},
							MY_PERMISSIONS_REQUEST_READ_WRITE);
				} else {
					initDataForAppStart();
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Logger.print(this, "called onRequestPermissionsResult :requestCode :" + requestCode);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_READ_WRITE: {
				// Only the first grant result is checked. For the storage request, whose array is
				// {READ, WRITE}, granting read and denying write still proceeds.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					AuthCheck(MY_PERMISSIONS_REQUEST_PHONE_STATE);
				} else {
					// A denial, or an empty result array from a cancelled request, finishes the
					// activity and kills the process.
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				break;
			}
			case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initDataForAppStart();
				} else {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				break;
			}
		}

	}

	private void goToMainActivity() {
		Intent intent = getIntent();
		// A ready-made notification bundle in the intent takes precedence over any push JSON.
		Bundle nBundle = intent.getBundleExtra("NOTIFICATION");

		// Without a notification bundle, build one from a push payload passed as JSON
		if (nBundle == null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String pushDataStr = bundle.getString("PUSH_RECEIVE_EVENT");
				if (pushDataStr != null) {
					Gson gson = new Gson();
					try {
						// If parsing fails, `nBundle` stays null. If a getter throws after the
						// bundle was created, the bundle is still forwarded, with whatever keys
						// were set before the throw.
						PushDataModel pushData = gson.fromJson(pushDataStr, PushDataModel.class);
						nBundle = new Bundle();
						try {
							nBundle.putString("key", pushData.getKey());
							nBundle.putString("id", pushData.getId());
						} catch (Exception e) {
						}
					} catch (Exception e) {
					}
				}
			}
		}
		Intent i = new Intent(this, NavigationActivity.class);
		if (nBundle != null) {
			Logger.print(this, "Has notify");
			i.putExtra("NOTIFICATION", nBundle);
		} else {
			Logger.print(this, "Has no notify");
		}
		// For an app-link launch, the task is cleared so the navigation screen becomes its root.
		if (isFromFacebook) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivity(i);
		// Finishing the splash screen keeps it out of the back stack.
		finish();
	}

	public void showRetryDialog(View.OnClickListener callback) {
		// Resetting the flags means a retry on an earlier dialog cannot stop this dialog's
		// dismissal from ending the app.
		mIsRetried = false;
		mIsErrorShown = true;
		final MessageDialog dialog = new MessageDialog();
		Bundle args = new Bundle();
		args.putString(MessageDialog.PARAM_TITLE, getString(R.string.notice));
		args.putString(MessageDialog.PARAM_MESSAGE, getString(R.string.splash_error_message));
		args.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.splash_error_button));
		dialog.setArguments(args);
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every click runs the callback, but only `button1` sets `mIsRetried`, and that
				// flag alone stops the dismissal from killing the process.
				if (v.getId() == R.id.button1) {
					mIsErrorShown = false;
					mIsRetried = true;
				}

				dialog.dismiss();

				callback.onClick(v);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Any dismissal without a `button1` press, such as back or outside touch, finishes
				// the activity and kills the process.
				if (!mIsRetried) {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				mIsErrorShown = false;
			}
		});
		dialog.show(getSupportFragmentManager(), MessageDialog.CLASS_NAME);
	}

	/**
	 * Shown when the installed version is outdated. The app cannot continue from here, because
	 * every dismissal finishes the activity and kills the process.
	 */
	public void showUpdateDialog() {
		mIsErrorShown = true;
		final MessageDialog dialog = new MessageDialog();
		Bundle args = new Bundle();
		args.putString(MessageDialog.PARAM_TITLE, getString(R.string.update_title));
		args.putString(MessageDialog.PARAM_MESSAGE, getString(R.string.update_message));
		args.putString(MessageDialog.PARAM_BUTTON_1, getString(R.string.update_button));
		dialog.setArguments(args);
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.button1) {
					// Opens this package's store page through a `market:` URI before the dialog
					// closes and the app exits.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}

				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		dialog.show(getSupportFragmentManager(), MessageDialog.CLASS_NAME);
	}
}
