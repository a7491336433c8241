/*
 * Shows a full-screen dialog holding a WebView that loads a payment page, and turns the URLs the
 * page navigates to into calls on an OnCompleteListener. One constructor builds an https URL from
 * an authority, a path and the String entries of a Bundle. onCreate builds the spinner, the close
 * button and the web view, which starts loading at once. DialogWebViewClient checks each URL and
 * each page load, reports to the listener, and reveals the page and close button once a page
 * finishes. The listenerCalled flag lets only one of onComplete, onError or onLogin reach the
 * listener, each followed by dismiss; transaction-number, pay-type, unknown and fail calls may
 * repeat.
 */
package com.solnonia.pt.gamecashflow;

import java.util.Set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnonia.login.CloseButtonView;
import com.solnonia.login.utils.L;
import com.solnonia.pt.gamecashflow.constant.ErrCode;
import com.solnonia.pt.gamecashflow.exception.GameCashException;
import com.solnonia.pt.gamecashflow.util.Utils;

public class GameCashWebDialog extends Dialog {
	static final String	LOGIN_URI				= "funapps://login";
	static final String	CANCEL_URI				= "funapps://cancel";
	static final String	ERR_CODE_PARA			= "errorCode";
	static final String	PAY_SUCCESS_PARA		= "paySuccess";
	static final String	CALLBACK_PARA			= "callBack";
	static final String PAY_COMPLETE_URI		= "payment/payComplete";
	static final String CALLBACK_URI			= "payment/payTransationRequest";

	private String		URL_SCHEME				= "https";
	private OnCompleteListener onCompleteListener;
	private String		url;
	/**
	 * Set at the start of dismiss, so the nested dismiss reached through sendCancelToListener and
	 * sendErrorToListener returns at once.
	 */
	private boolean		isDismissed				= false;
	private boolean		listenerCalled			= false;
	private Activity	activity;
	private WebView		webView;
	private ProgressDialog spinner;
	private FrameLayout	contentFrameLayout;
	private View		closeButtonView;
	/**
	 * Tracked from the window attach and detach callbacks; while true, the spinner is neither
	 * shown nor hidden and super.dismiss is skipped.
	 */
	private boolean		isDetached				= false;
	private boolean		SSL_CHECKED				= false;
	private static final int	BACKGROUND_GRAY			= 0xCC000000;
	public static final int		DEFAULT_THEME			= android.R.style.Theme_Translucent_NoTitleBar;

	/**
	 * Sets no listener, so nothing is reported until setOnCompleteListener is called.
	 */
	public GameCashWebDialog(Activity activity, String url, int theme) {
		super(activity, theme);
		this.activity = activity;
		this.url = url;
	}

	/**
	 * checkSSL is unboxed into a boolean field, so it must not be null. Only String values become
	 * query parameters: with entries a="1" and n=5 (an Integer), only a=1 is appended.
	 */
	public GameCashWebDialog(Activity activity, String authority, String path,
			Bundle parameters, Boolean checkSSL, int theme,
			OnCompleteListener onCompleteListener) {
		super(activity, theme);
		this.activity = activity;
		if (parameters == null) {
			parameters = new Bundle();
		}
		Uri.Builder builder = new Uri.Builder();
		// URL_SCHEME has already been set to https here, because instance field initializers run
		// before the constructor body.
		builder.scheme(URL_SCHEME);
		builder.authority(authority);
		builder.path(path);
		Set<String> keys = parameters.keySet();
		for (String key : keys) {
			Object parameter = parameters.get(key);
			if (parameter instanceof String) {
				builder.appendQueryParameter(key, (String) parameter);
			}
		}

		this.url = builder.build().toString();

		SSL_CHECKED = checkSSL;
		L.d(url);
		this.onCompleteListener = onCompleteListener;
	}

	public GameCashWebDialog(Activity activity, String url) {
		this(activity, url, DEFAULT_THEME);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cancelling the spinner dismisses the whole dialog, and dismiss then reports a cancel if
		// the listener has not been called yet.
		spinner = new ProgressDialog(getContext());
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setMessage("Loading");
		spinner.setCanceledOnTouchOutside(false);
		spinner.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				GameCashWebDialog.this.dismiss();

			}
		});

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		contentFrameLayout = new FrameLayout(getContext());

		final Display defaultDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		defaultDisplay.getMetrics(metrics);
		// width is the shorter screen side and drives the button sizes: on a 1080x1920 screen it
		// is 1080, so closeButtonSize is 1080/11 = 98 and sideButtonSize is 1080/10 = 108.
		int width = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
		int height = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;

		Window window = getWindow();

		window.setLayout(metrics.widthPixels, metrics.heightPixels);
		window.setGravity(Gravity.CENTER);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		int closeButtonSize = width / 11;

		createCloseButton(closeButtonSize);

		// In landscape, pad the web view so its content area stays square-ish
		int sideWidthInPx = (int) Math.max(0.5 * (metrics.widthPixels - metrics.heightPixels), 0);

		// For example, 1920x1080 gives (1920-1080)/2 = 420 px of padding on each side, and
		// portrait gives 0 through Math.max.
		setUpWebView(sideWidthInPx);

		int sideButtonSize = width / 10;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sideButtonSize, sideButtonSize);
		// In landscape, the left margin matches the web view padding, so the button sits at the
		// left edge of the page area.
		if( metrics.widthPixels > metrics.heightPixels )
			params.leftMargin = (int)( 0.5 * (metrics.widthPixels - metrics.heightPixels));

		// The button is added after the web view container, so the FrameLayout draws it on top of
		// the page.
		this.contentFrameLayout.addView(closeButtonView, params);

		setContentView(contentFrameLayout);
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	public OnCompleteListener getOnCompleteListener() {
		return onCompleteListener;
	}

	/**
	 * Marks the dialog dismissed before anything else, reports a cancel only if no final callback
	 * was made, and stops loading. It touches the spinner and the window only while attached.
	 */
	@Override
	public void dismiss() {
		if (isDismissed) {
			return;
		}
		isDismissed = true;

		if (!listenerCalled) {
			sendCancelToListener();
		}
		if (webView != null) {
			webView.stopLoading();
		}
		if (!isDetached) {
			if (spinner.isShowing()) {
				spinner.dismiss();
			}
			super.dismiss();
		}
	}

	/**
	 * Sends a cancel back to the listener if we have one
	 */
	protected void sendCancelToListener() {
		// A cancel reaches the listener as onError with CANCEL_PAY, through the same once-only
		// path as other errors.
		GameCashException e = new GameCashException(ErrCode.CANCEL_PAY, "使用者取消付款流程");
		sendErrorToListener(e);
	}

	protected void sendSuccessToListener(Bundle values) {
		L.d("sendSuccessToListener " + values.toString());
		// listenerCalled is set before the callback, so the dismiss that follows, or one triggered
		// by the listener, does not also send a cancel.
		if ((onCompleteListener != null) && !listenerCalled) {
			listenerCalled = true;
			onCompleteListener.onComplete(values);

			dismiss();
		}
	}

	protected void sendTransNoToListener(Bundle values) {
		L.d("sendTransNoToListener " + values.toString());
		// Not guarded by listenerCalled, so this can fire several times, even after the flow has
		// ended.
		if ((onCompleteListener != null)) {
			onCompleteListener.onTransNoGet(values);
		}
	}

	protected void sendUnknownToListener() {
		L.d("sendPendingToListener ");
		if ((onCompleteListener != null)) {
			onCompleteListener.onUnknown();
		}
	}

	protected void sendFailToListener() {
		L.d("sendPendingToListener ");
		if ((onCompleteListener != null)) {
			onCompleteListener.onFail();
		}
	}

	protected void sendPayTypeToListener(String type) {
		L.d("sendPayTypeToListener ");
		if ((onCompleteListener != null)) {
			onCompleteListener.onPayTypeGet(type);
		}
	}

	protected void sendErrorToListener(GameCashException e) {
		if ((onCompleteListener != null) && !listenerCalled) {
			listenerCalled = true;
			onCompleteListener.onError(e);
			dismiss();
		}
	}

	protected void sendLoginToListener() {
		if ((onCompleteListener != null) && !listenerCalled) {
			listenerCalled = true;
			onCompleteListener.onLogin();
			dismiss();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		isDetached = true;
		super.onDetachedFromWindow();
	}

	@Override
	public void onAttachedToWindow() {
		isDetached = false;
		super.onAttachedToWindow();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView(int margin) {
		LinearLayout webViewContainer = new LinearLayout(getContext());
		webView = new WebView(activity){
			@Override
		    public void onWindowFocusChanged(boolean hasWindowFocus){
		        // A NullPointerException thrown by the platform during a focus change is
		        // swallowed, so it does not crash the dialog.
		        try {
		            super.onWindowFocusChanged(hasWindowFocus);
		        } catch (NullPointerException e){
		            // Ignore NullPointerException thrown by the platform WebView.
		        }
		    }
		};
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new DialogWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		webView.setVisibility(View.INVISIBLE);
		
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);

		webViewContainer.setPadding(margin, 0, margin, 0);
		webViewContainer.addView(webView);

		webViewContainer.setBackgroundColor(BACKGROUND_GRAY);
		this.contentFrameLayout.addView(webViewContainer);
	}

	private void createCloseButton(int closeButtonSize) {
		closeButtonView = new CloseButtonView(getContext(), closeButtonSize);
		closeButtonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The close button ends the flow with a cancel error, and sendErrorToListener then
				// dismisses the dialog.
				sendCancelToListener();
			}
		});
		closeButtonView.setVisibility(View.INVISIBLE);
	}

	protected Bundle parseResponseUri(String url) {
		Uri u = Uri.parse(url);
		// Query and fragment parameters are merged into one Bundle, and a fragment key overwrites
		// a query key with the same name.
		Bundle b = Utils.parseUrlQueryString(u.getQuery());
		b.putAll(Utils.parseUrlQueryString(u.getFragment()));
		return b;
	}

	@Override
	public void onBackPressed() {
		// The back key does nothing, so the dialog closes only through the close button,
		// cancelling the spinner, or a final listener callback.
		L.d("click backButton - But locked!!");
	}

	private class DialogWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			L.d(url);
			
			Bundle values = parseResponseUri(url);
			
			if(url.contains(CALLBACK_URI)){
				String callback = values.getString(CALLBACK_PARA);
				// Only the exact value "true" reports a transaction number.
				if(callback!=null && "true".equals(callback)){
					sendTransNoToListener(values);
				} 
			} else if(url.contains(PAY_COMPLETE_URI)){
				String success = values.getString(PAY_SUCCESS_PARA);
				if("Y".equals(success)){
					//success, flow back to origin
					sendSuccessToListener(values);
				} else {
					// On a payComplete URL without paySuccess=Y, errorCode 804 calls onUnknown,
					// 803 reports nothing, and a missing or other code calls onFail.
					String errCode = values.getString(ERR_CODE_PARA);
					if(errCode!=null && "804".equals(errCode)){
						sendUnknownToListener();
					} else if("803".equals(errCode)){
						// 803: nothing is reported to the listener
					} else {
						sendFailToListener();
					}
				}
			}
			
			// The custom-scheme cancel and login URIs are consumed by returning true and are never
			// loaded.
			if (url.startsWith(CANCEL_URI)) {
				sendCancelToListener();
				return true;
			} else if (url.startsWith(LOGIN_URI)) {
				L.d(LOGIN_URI);
				sendLoginToListener();
				return true;
			}
			
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A failed load of the login URI still counts as a login request. Any other failure
			// ends the flow with FAIL_PAY and the platform's description.
			if (failingUrl.startsWith(LOGIN_URI)) {
				L.d("onReceivedError" + LOGIN_URI);
				sendLoginToListener();
			} else {
				GameCashException e = new GameCashException(
						ErrCode.FAIL_PAY, description);
				sendErrorToListener(e);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The SSL error handler is cancelled, so the page does not load, and the flow ends
			// with FAIL_SSL_CHECKING.
			super.onReceivedSslError(view, handler, error);
			// invalid certificate
			handler.cancel();
			GameCashException e = new GameCashException(
					ErrCode.FAIL_SSL_CHECKING);
			sendErrorToListener(e);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			L.d("onPageStarted-" + url);
			// A successful payComplete is also caught as the page starts. If both paths see it,
			// listenerCalled lets only the first reach the listener, and returning early skips the
			// spinner.
			if(url.contains(PAY_COMPLETE_URI)){
				Bundle values = parseResponseUri(url);
				String success = values.getString(PAY_SUCCESS_PARA);
				if("Y".equals(success)){
					//success, flow back to origin
					sendSuccessToListener(values);
					return;
				}
			}
			super.onPageStarted(view, url, favicon);
			// Each page start shows the spinner again while the dialog is attached, and
			// onPageFinished hides it.
			if (!isDetached) {
				spinner.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			L.d("onPageFinished-" + url);
			super.onPageFinished(view, url);
			if (!isDetached) {
				spinner.dismiss();
			}
			// The pay type is worked out from case-sensitive substrings on every finished page,
			// checked in this order, so a URL matching more than one reports only the first.
			if (url.contains("CreditCard")) {
				sendPayTypeToListener("C");
			} else if (url.contains("PowerFast")) {
				sendPayTypeToListener("B");
			} else if (url.contains("mycash")) {
				sendPayTypeToListener("M");
			}
			
			// The first finished page clears the background and reveals the page and the close
			// button; later pages repeat this without visible change.
			contentFrameLayout.setBackgroundColor(Color.TRANSPARENT);			
			webView.setVisibility(View.VISIBLE);
			closeButtonView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * onLogin, onComplete and onError are each delivered at most once, and only one of them per
	 * dialog. The other methods may be called any number of times.
	 */
	public interface OnCompleteListener {
		/**
		 * 登入
		 */
		void onLogin();
		
		/**
		 * 交易成功
		 * @param values
		 */
		void onComplete(Bundle values);
		
		/**
		 * 取得交易流水號回傳
		 * @param values
		 */
		void onTransNoGet(Bundle values);
		
		/**
		 * 交易時未知
		 */
		void onUnknown();
		
		/**
		 * 交易失敗
		 */
		void onFail();
		
		/**
		 * 取得支付方式回傳
		 * @param type
		 */
		void onPayTypeGet(String type);
		
		/**
		 * SDK錯誤
		 * @param e
		 */
		void onError(GameCashException e);
	}
}
