/*
 * Shares a program to Facebook as an Open Graph books.reads action built from its title, synopsis,
 * link and poster, and logs the user in first when no usable token exists. showPostingDialog
 * checks needLogin: without a token it shows a yes/no dialog whose yes button runs processLogin,
 * and that login's success callback opens the share dialog; with a token the share dialog opens at
 * once. One static CallbackManager carries both the login and the share callbacks, so the host
 * activity must pass its activity results to getCallbackManager() for them to run. A share error
 * carrying code 190 clears the token and restarts the login path.
 */
package com.belretra.viettelphone.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.util.DetailUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

@SuppressLint("ValidFragment")
public class FacebookManager {
	private static final String TAG = FacebookManager.class.getSimpleName();
	public static final String CLASS_NAME = FacebookManager.class.getCanonicalName();
	
	public static final String DATA_CAPTION = "caption";
	public static final String DATA_LINK = "link";
	public static final String DATA_MESSAGE = "message";
	public static final String DATA_DESCRITION = "description";
	public static final String DATA_PICTURE = "url";
	public static final String DATA_PRIVACY = "privacy";
	public static final String PRIVACY_VALUE = "value";
	public static final String PRIVACY_SELF = "SELF";
	public static final String PRIVACY_FRIEND = "ALL_FRIENDS";
	public static final String PRIVACY_EVERYONE = "EVERYONE";
	public static final String DATA_TITLE = "name";
	
	private final String TOKEN_REMOVED = "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:[user_posts, public_profile]}";

	/**
	 * Stays null after the no-argument constructor, which also skips SDK initialization and
	 * callback-manager creation; every dialog and login method reads it.
	 */
	private FragmentActivity mContext = null;

	/**
	 * Static and created only when still null, so every instance registers its callbacks on the
	 * same manager.
	 */
	private static CallbackManager callbackManager;
	private static FacebookManager instance;

	public FacebookManager() {
		
	}
	
	public FacebookManager(FragmentActivity context) {
		mContext = context;
		init(mContext);
		if(callbackManager == null)
			callbackManager = CallbackManager.Factory.create();
	}
	
	/**
	 * Each call builds a new instance, so SDK initialization and the 200 ms pause run again every
	 * time; only the callback manager carries over.
	 */
	public static FacebookManager getInstance(FragmentActivity context){
		return new FacebookManager(context);
	}
	
	public CallbackManager getCallbackManager(){
		return callbackManager;
	}
	
	public void init(Context context){
		// Blocks the calling thread for 200 ms after initialization; an interrupt is only printed.
		FacebookSdk.sdkInitialize(context);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
     * Check if need login or not
     *
     * @return false if user already login or otherwise
     */
	public boolean needLogin(){
		AccessToken.getCurrentAccessToken();
		// Login is needed in three cases: there is no current token, its token string is null, or
		// it has expired; an expired token is also cleared first, so later checks see none at all.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null){
			if(accessToken.getToken() == null){
				return true;
			}
			
			if(accessToken.isExpired()){
				AccessToken.setCurrentAccessToken(null);
				return true;
			}
		}else{
			return true;
		}
		return false;
	}
	
	/**
     * Before login facebook, check is user logged in or not
     * if user not log in, the login dialog will be showed
     * otherwise facebook sharing diolog will appear
     * @param mProgram		program frame that has title and current airing program description
     * 
     */
	public void showPostingDialog(final Program mProgram){
		Logger.d(TAG, "called showPostingDialog()");
		boolean needLogin = needLogin();
		if(needLogin){
			Logger.d(TAG, "called showPostingDialog()-no login");
			login(mProgram);
		}else{
			Logger.d(TAG, "called showPostingDialog()-login");
			// The login branch reaches the same share dialog later, through processLogin's success
			// callback.
			showPostDialog(mProgram, getLink(mProgram.getId()));
		}

	}
	
	/**
     * Show facebook login dialog for user
     *
     * @param 	mProgram	program to share after login
     */
	public void login(final Program mProgram){
		Logger.d(TAG, "called login()");
		final MessageDialog dialog = new MessageDialog();
		Bundle bundle = new Bundle();
		bundle.putString(MessageDialog.PARAM_FACEBOOK_TITLE, mContext.getString(R.string.facebookLoginTitle));
		bundle.putString(MessageDialog.PARAM_FACEBOOK_MESSAGE, mContext.getString(R.string.facebookLoginMsg1));
		bundle.putString(MessageDialog.PARAM_FACEBOOK_MESSAGE2, mContext.getString(R.string.facebookLoginMsg2));
		bundle.putString(MessageDialog.PARAM_BUTTON_1, mContext.getString(R.string.yes));
		bundle.putString(MessageDialog.PARAM_BUTTON_2, mContext.getString(R.string.no));
		dialog.setArguments(bundle);

		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first button starts the login; any other click just dismisses the
				// dialog.
				if (v.getId() == R.id.button1) { // OK
					processLogin(mProgram);
				}
				dialog.dismiss();
			}
		});
		dialog.show(mContext.getSupportFragmentManager(), MessageDialog.CLASS_NAME);
	}
	
	public void logOut(){
		// With an expired token, needLogin has already cleared it, so the SDK logout runs only for
		// a live session.
		if(!needLogin()){
			LoginManager.getInstance().logOut();
		}
	}
	
	/**
     * Display facebook posting dialog for login user
     *
     * @param mProgram		program frame that has title and current airing program description
     */
	private void showPostDialog(final Program mProgram, String link){
		Logger.d(TAG, "showPostDialog()");
		ShareDialog shareDialog = new ShareDialog(mContext);
		// Registered before the dialog is shown so that results coming back through
		// callbackManager reach these handlers.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			
			@Override
			public void onSuccess(Sharer.Result result) {
				// A success without a post id shows no toast.
				if(result.getPostId() != null){
					MainApp.getToast(mContext, mProgram.getTitle(WindmillConfiguration.LANGUAGE), 
							mContext.getString(R.string.facebookSuccessUpload), false).show();
				}
			}
			
			@Override
			public void onError(FacebookException error) {
				Logger.d(TAG, "onError  :  " + error.toString());
				// The code is found by text match on the error's string form; on a match the token
				// is dropped and the yes/no login dialog shows again for the same program, while
				// any other error goes to a plain notice dialog.
				if(error.toString().contains("facebookErrorCode: 190")){
					AccessToken.setCurrentAccessToken(null);
					login(mProgram);
				}else{
					showMessageDialog(error.getLocalizedMessage());
				}
			}
			
			@Override
			public void onCancel() {
				Logger.d(TAG, "onCancel  :  ");
			}
		});
		
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			// The director and actor texts below are only logged; the shared object uses the
			// title, synopsis, link and poster.
			String imageUrl = DetailUtil.getPosterUrl(mProgram.getId(), "poster");
			
			String directorTxt = mProgram.getDirectors(WindmillConfiguration.LANGUAGE);
			String starTxt = mProgram.getActors(WindmillConfiguration.LANGUAGE);
			Logger.d(TAG, "directorTxt : " + directorTxt + " ,starTxt :" + starTxt);
			String synopsisTxt = mProgram.getSynopsis(WindmillConfiguration.LANGUAGE);
			
			
			// String concatenation turns each value, including a null, into text; og:image holds
			// the poster URL only when WindmillConfiguration.LIVE is set.
			ShareOpenGraphObject object = new ShareOpenGraphObject.Builder().putString("og:type", "books.book")
		            .putString("og:url", "" +Uri.parse(getLink(mProgram.getId())))
		            .putString("og:image", "" + (WindmillConfiguration.LIVE ? Uri.parse(imageUrl) : null))
		            .putString("og:title", "" + mProgram.getTitle(WindmillConfiguration.LANGUAGE))
		            .putString("og:description", "" + synopsisTxt)
		            .putString("books:isbn", "0-553-57340-3")
		            .build();

			// The action embeds the object under the property name book, which the content's
			// preview property must match.
			ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
		            .setActionType("books.reads")
		            .putObject("book", object)
		            .build();

			ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
		            .setPreviewPropertyName("book")
		            .setAction(action)
		            .build();

			// WEB mode forces the browser-based share dialog.
			shareDialog.show(content, ShareDialog.Mode.WEB);
		}
	}
	
	/**
     * Process login for login user
     *
     * @param 	program	program to share after a successful login
     */
	private void processLogin(final Program program){
		Logger.d(TAG, "called processLogin()-program : " + program);
		// WEB_ONLY makes the SDK log in through a web page rather than an installed app.
		LoginBehavior behavior = LoginBehavior.WEB_ONLY;
		LoginManager.getInstance().setLoginBehavior(behavior);
		// The result only arrives once the host activity forwards it to the shared
		// callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
		    @Override
		    public void onSuccess(LoginResult loginResult) {
		    	Logger.d(TAG, "called processLogin(Program) :: " +
		    			"onSuccess()-program :" + String.valueOf(program));
		    	// On success the share dialog opens for the same program; cancel and error are
		    	// only logged.
		    	if(program != null){
		    		showPostDialog(program, getLink(program.getId()));
		    	}
		    }

		    @Override
		    public void onCancel() {
		    	Logger.d(TAG, "called processLogin(Program) :: "+ " onCancel()");
		    }

		    @Override
		    public void onError(FacebookException exception) {
		    	Logger.d(TAG, "called processLogin(Program) :: onError() : " + exception.getMessage());
		    }
		});
		LoginManager.getInstance().logInWithPublishPermissions(mContext, Arrays.asList("publish_actions"));
	}
	
	/**
     * Process login for login user
     *
     * 
     */
	public void processLogin(FacebookCallback<LoginResult> callback){
		LoginBehavior behavior = LoginBehavior.WEB_ONLY;
		LoginManager.getInstance().setLoginBehavior(behavior);
		LoginManager.getInstance().registerCallback(
				callbackManager, callback);
		LoginManager.getInstance().logInWithPublishPermissions(mContext,
				Arrays.asList("publish_actions"));
	}
	
	/**
     * @param 	targetId	current airing program`s key
     * @return 	a link that use for sharing at posted message
     */
	private String getLink(String targetId){
		// Appends the id as the programId query parameter to a fixed app-link base; a null id
		// becomes the text null.
		String link = "https://fb.me/APP_LINK_ID?programId=" + targetId;
		return link;
	}
	
	/**
     * @param 	message		message that will be showed in messagebox
     */
	private void showMessageDialog(String message) {
		final MessageDialog dialog = new MessageDialog();
		Bundle bundle = new Bundle();
		bundle.putString(MessageDialog.PARAM_TITLE, mContext.getString(R.string.notice));
		bundle.putString(MessageDialog.PARAM_MESSAGE, message);
		bundle.putString(MessageDialog.PARAM_BUTTON_1, mContext.getString(R.string.ok));
		dialog.setArguments(bundle);

		// The single OK button only dismisses the notice.
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show(mContext.getSupportFragmentManager(), MessageDialog.CLASS_NAME);
	}
}
