/*
 * Connects the game to the platform's login, billing, review, notification, analytics, attribution
 * and local preference services, all bound to the one MainActivity given at construction. init
 * must run first: it builds the shared MobileSDKConfig and creates the review manager, Google Play
 * authenticator, login manager, payments manager and notification helper, which stay null until
 * then. Asynchronous work such as purchases, shop data, purchase history, pending transactions and
 * logins returns nothing directly; callbacks write status codes or token state into fields, and
 * the game polls them through getters. All login flows report through ssoTokenCallback, and
 * getSSOToken reads that result and clears it.
 */
package com.allabex.android;

import analytics.AnalyticsService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import attribution.AttributionService;
import billing.BillingCallback;
import com.allabex.mobilesdk.federatedLogin.FederatedLoginAuthActivity;
import com.allabex.mobilesdk.notifications.MobileNotificationService;
import com.allabex.mobilesdk.payments.PaymentsManager;
import com.allabex.runescape.android.R;

import config.MobileSDKConfig;
import config.MobileSDKConfigBuilder;

import java.util.HashMap;
import java.util.Map;

import login.LoginCallback;
import login.LoginManager;
import notifications.NotificationHelper;
import notifications.TokenCallback;
import playgames.GooglePlayAuthenticator;
import result.SDKResult;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class JagexMobileSDKWrapper {

	/**
	 * Used as the Context for every SDK call and for getPreferences, so the stored preferences
	 * belong to this activity's own private preference file.
	 */
	private MainActivity activity;

	/**
	 * Null until init; none of the notification methods below check for null, so calling them
	 * before init throws NullPointerException.
	 */
	private NotificationHelper notificationHelper;

	/**
	 * Set by setSocialChallengeToken and read by Google Play login types 1 and 2. It is never
	 * cleared, so a later challenge login reuses the last token set.
	 */
	private String socialChallengeToken = "";

	public JagexMobileSDKWrapper(MainActivity activity) {
		this.activity = activity;
	}



	/**
	 * Together with resultCode this holds one pending login result. It is written only through
	 * setSSOTokenState.
	 */
	private String ssoToken = "";
	/**
	 * -2 means no result is waiting; getSSOToken and revokeOAuth2Credentials restore it. The
	 * callback stores -1 when the SDK hands back a null result, so the game can tell "nothing yet"
	 * apart from "null result".
	 */
	private int resultCode = -2;
	/**
	 * Both flags make the matching initialise method run its service setup once, and they gate the
	 * later calls that need that service.
	 */
	private boolean attributionInitialised = false;
	private boolean notificationServiceInitialised = false;

	/**
	 * The game receives value, not the ordinal, so reordering constants changes nothing it sees,
	 * but changing a number does.
	 */
	enum PendingTransactionState {
		NOT_STARTED(0),
		IN_PROGRESS(1),
		APPLY_SUCCESS(2),
		APPLY_FAILED(3),
		;

		public final int value;
		private PendingTransactionState(int value) {
			this.value = value;
		}
	}

	/**
	 * applyPendingTransactions moves this to IN_PROGRESS, and its callbacks end it at
	 * APPLY_SUCCESS or APPLY_FAILED.
	 */
	private PendingTransactionState pendingTransactionState = PendingTransactionState.NOT_STARTED;

	/**
	 * Static, so it can be set before any wrapper exists; it only forwards the flag.
	 */
	public static void setTriggerGoogleLoginDoBScopeFailure(boolean fail) {
		FederatedLoginAuthActivity.setTriggerGoogleLoginDoBScopeFailure(fail);
	}

	private MobileSDKConfig sdkConfig;
	private GooglePlayAuthenticator googlePlayAuthenticator;
	private LoginManager webAuthenticator;
	private PaymentsManager paymentsManager;
	private ReviewManager reviewManager;

	/**
	 * Shared by Google Play challenge sign-in, web authentication, response handling and game
	 * token requests. Each result overwrites the last one, so the game must read it through
	 * getResultCode and getSSOToken before another flow completes. A null result is stored as ("",
	 * -1).
	 */
	private LoginCallback<String> ssoTokenCallback = new LoginCallback<String>() {
		@Override
		public void onResult(SDKResult<String> result) {
			String token = result != null ? result.getValue() : "";
			int code = result != null ? result.code : -1;
			setSSOTokenState(token, code);
		}
	};

	/**
	 * Uses the same 0/1/2 codes as purchaseHistoryStatus. It starts at 2, so a poll before
	 * requestShopData has run reports failure, not finished.
	 */
	private int shopDataStatus = 2;

	/**
	 * Starts at 1, so a poll before any purchase reads finished. purchaseItem sets 0, and its
	 * callbacks set 1 or 2.
	 */
	private int purchaseStatus = 1;

	// 0 = running, 1 = finished, 2 = failed
	private int purchaseHistoryStatus = 1;

	/**
	 * Second step of the review flow, reached from onReviewReady. The completion task goes to a
	 * handler that does nothing, so the game gets no signal about how the flow ended.
	 */
	public void LaunchReview(ReviewInfo reviewInfo) {
		Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
		flow.addOnCompleteListener(result -> discardReviewResult(result));
	}

	private static void discardReviewResult(Task<Void> result){}

	/**
	 * Draws the drawable at its own intrinsic size into a new ARGB_8888 bitmap. The drawable needs
	 * a positive intrinsic width and height, because createBitmap rejects sizes of zero or less,
	 * and -1 means no intrinsic size.
	 */
	private Bitmap drawableToBitmap (Drawable drawable) {

		Bitmap bitmap;

		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Drawable.draw paints into its bounds, so without this call the drawable would keep its
		// default empty bounds and the bitmap would stay blank.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Handles the requestReviewFlow result. getResult throws on a failed task, so LaunchReview is
	 * called only on success; a failure ends the flow with no report to the game.
	 */
	private void onReviewReady(Task<ReviewInfo> task) {
		if (task.isSuccessful()) {
			// We can get the ReviewInfo object
			LaunchReview(task.getResult());
		} else {
			// There was some problem; the error code is read and discarded
			((ReviewException) task.getException()).getErrorCode();
		}
	}

	/**
	 * Every notification method below passes the wrapper's activity as the context and returns
	 * whatever NotificationHelper returns.
	 */
	public void addExistingNotificationChannelToGroup(final String mChannelId, final String mGroupId) {
		notificationHelper.addChannelToGroup(activity, mChannelId, mGroupId);
	}

	/**
	 * Connects to billing first and applies pending transactions only once connected. A failure at
	 * either step, or any exception thrown during the call, ends in APPLY_FAILED. That includes
	 * the NullPointerException raised when paymentsManager is still null before init.
	 */
	protected void applyPendingTransactions() {
		// Only a call made while IN_PROGRESS is ignored. After success or failure a new call
		// starts the whole sequence again, so the game can retry.
		if (pendingTransactionState != PendingTransactionState.IN_PROGRESS) {
			pendingTransactionState = PendingTransactionState.IN_PROGRESS;

			try {
				paymentsManager.connect(activity, new BillingCallback() {
					@Override
					public void onFailure(int errorCode) {
						pendingTransactionState = PendingTransactionState.APPLY_FAILED;
					}

					@Override
					public void onSuccess() {
						paymentsManager.applyPendingTransactions(new BillingCallback() {
							@Override
							public void onFailure(int errorCode) {
								pendingTransactionState = PendingTransactionState.APPLY_FAILED;
							}

							@Override
							public void onSuccess() {
								pendingTransactionState = PendingTransactionState.APPLY_SUCCESS;
							}
						});
					}
				});
			} catch (Throwable throwable) {
				pendingTransactionState = PendingTransactionState.APPLY_FAILED;
			}
		}
	}

	/**
	 * 0 is a plain sign-in; 1 signs in with the stored challenge token and delivers its result to
	 * the SSO slot; 2 links using that token; any other value starts the default sign-in. For
	 * example, setSocialChallengeToken("t") followed by loginType 1 passes "t" to
	 * signInWithChallenge.
	 */
	public void authenticateWithGooglePlay(final int loginType) {

		switch (loginType) {
		case 0:
			googlePlayAuthenticator.signIn(activity);
			break;
		case 1:
			googlePlayAuthenticator.signInWithChallenge(activity, socialChallengeToken, ssoTokenCallback);
			break;
		case 2:
			googlePlayAuthenticator.linkWithChallenge(activity, socialChallengeToken);
			break;
		default:
			googlePlayAuthenticator.startDefaultSignIn(activity);
			break;
		}
	}

	/**
	 * Does nothing before init, because webAuthenticator is still null then; the result arrives
	 * later through ssoTokenCallback.
	 */
	protected void authenticateWithJagexWeb() {
		if (webAuthenticator != null) {
			webAuthenticator.authenticate(activity, ssoTokenCallback);
		}
	}

	/**
	 * Status is set to 0 before connecting, so a poll right after this call reads running until a
	 * callback sets 1 or 2. A synchronous exception, including one raised before init, sets 2.
	 */
	public void beginFetchPurchaseHistory() {
		purchaseHistoryStatus = 0;
		try {
			paymentsManager.connect(activity, new BillingCallback() {
				@Override
				public void onFailure(int errorCode) {
					purchaseHistoryStatus = 2;
				}

				@Override
				public void onSuccess() {
					paymentsManager.fetchPurchaseHistory(new BillingCallback() {
						@Override
						public void onFailure(int errorCode) {
							purchaseHistoryStatus = 2;
						}

						@Override
						public void onSuccess() {
							purchaseHistoryStatus = 1;
						}
					});
				}
			});
		} catch (Throwable throwable) {
			purchaseHistoryStatus = 2;
		}
	}

	public void cancelLocalNotification(final int mNotificationIndex) {
		notificationHelper.cancelLocalNotification(activity, mNotificationIndex);
	}

	public void createNotificationChannel(final String mChannelId, final String mChannelName, final String mChannelDescription, final int mChannelImportance) {
		notificationHelper.createNotificationChannel(activity, mChannelId, mChannelName, mChannelDescription, mChannelImportance);
	}

	public void createNotificationChannelAndAddToGroup(final String mChannelId, final String mChannelName, final String mChannelDescription, final String mGroupId, final int mChannelImportance) {
		notificationHelper.createNotificationChannelAndAddToGroup(activity, mChannelId, mChannelName, mChannelDescription, mGroupId,
			mChannelImportance);
	}

	public void createNotificationChannelGroup(final String mGroupId, final String mGroupName) {
		notificationHelper.createNotificationChannelGroup(activity, mGroupId, mGroupName);
	}

	public void deleteNotificationChannel(final String mChannelId){
		notificationHelper.deleteNotificationChannel(activity, mChannelId);
	}

	public void deleteNotificationChannelGroup(final String mGroupId){
		notificationHelper.deleteNotificationChannelGroup(activity, mGroupId);
	}

	/**
	 * The catch turns any error, including a null paymentsManager before init, into false. The
	 * game cannot tell "not eligible" apart from "could not check".
	 */
	public boolean eligibleForFreeTrial() {
		try {
			return paymentsManager.isEligibleForFreeTrial();
		} catch (Throwable throwable) {
			return false;
		}
	}

	public boolean eligibleForIntroductoryPrice() {
		try {
			return paymentsManager.isEligibleForIntroductoryPrice();
		} catch (Throwable throwable) {
			return false;
		}
	}

	/**
	 * Returns -1 before init, which lets the game tell "not ready" apart from zero categories. The
	 * other int lookups also return -1 then, while string lookups return "".
	 */
	public int getCategoryCount() {
		if (paymentsManager != null) {
			return paymentsManager.getCategoryCount();
		}
		return -1;
	}

	/**
	 * Index-based getters take a position in the category list, and ID-based ones take a category
	 * ID; getIndexForCategoryID and getIndexForCategoryName convert to an index.
	 */
	public String getCategoryDescription(int categoryIndex) {
		if (paymentsManager != null) {
			return paymentsManager.getCategoryDescription(categoryIndex);
		}
		return "";
	}

	public int getCategoryID(int categoryIndex) {
		if (paymentsManager != null) {
			return paymentsManager.getCategoryID(categoryIndex);
		}
		return -1;
	}

	public String getCategoryNameForCategoryID(int categoryID) {
		if (paymentsManager != null) {
			return paymentsManager.getCategoryNameForCategoryID(categoryID);
		}
		return "";
	}

	public String getCategoryNameForIndex(int categoryIndex) {
		if (paymentsManager != null) {
			return paymentsManager.getCategoryNameForIndex(categoryIndex);
		}
		return "";
	}

	public boolean getChannelNotificationSetting(final String mChannelId) {
		return notificationHelper.getChannelNotificationSetting(activity, mChannelId);
	}

	public int getIndexForCategoryID(int categoryID) {
		if (paymentsManager != null) {
			return paymentsManager.getIndexForCategoryID(categoryID);
		}
		return -1;
	}

	public int getIndexForCategoryName(String categoryName) {
		if (paymentsManager != null) {
			return paymentsManager.getIndexForCategoryName(categoryName);
		}
		return -1;
	}

	/**
	 * The token is not polled; the callback pushes it to GameBridge.onDeviceToken whenever the
	 * fetch completes.
	 */
	protected void getLatestDeviceToken() {
		MobileNotificationService.fetchLatestDeviceToken(new TokenCallback<String>() {
			@Override
			public void onResult(SDKResult<String> result) {
				GameBridge.onDeviceToken(result.getValue());
			}
		});
	}

	// Returns 1 if notifications are enabled, 2 if not
	public int getNotificationEnabled() {
		return (notificationHelper.areNotificationsEnabled(activity)) ? 1 : 2;
	}

	/**
	 * Boolean form of the same check that getNotificationEnabled reports as 1 or 2.
	 */
	protected boolean getNotificationsEnabled() {
		return notificationHelper.areNotificationsEnabled(activity);
	}

	/**
	 * Returns 0 to 3, following PendingTransactionState.value.
	 */
	protected int getPendingTransactionApplicationState() {
		return pendingTransactionState.value;
	}

	/**
	 * Returns -1 before init, which a caller can tell apart from an empty category.
	 */
	public int getProductCount(final int category) {
		if (paymentsManager != null) {
			return paymentsManager.getProductCount(category);
		}
		return -1;
	}

	public String getProductCurrencyCode(int category, int product) {
		if (paymentsManager != null) {
			return paymentsManager.getProductCurrencyCode(category, product);
		}
		return "";
	}

	public String getProductFreeTrialPeriod(int category, int product) {
		if (paymentsManager != null) {
			return paymentsManager.getProductFreeTrialPeriod(category, product);
		}
		return "";
	}

	public String getProductID(int category, int product) {
		if (paymentsManager != null) {
			return paymentsManager.getProductID(category, product);
		}
		return "";
	}

	public String getProductIntroductoryPrice(int category, int product) {
		if (paymentsManager != null) {
			return paymentsManager.getProductIntroductoryPrice(category, product);
		}
		return "";
	}

	/**
	 * Returns 0 before init, which a caller cannot tell apart from a price of zero; the same goes
	 * for the discount and the other micro-unit getter.
	 */
	public long getProductIntroductoryPriceAsMicroUnits(int category, int product) {
		if (paymentsManager != null) {
			return paymentsManager.getProductIntroductoryPriceAsMicroUnits(category, product);
		}
		return 0;
	}

	public int getProductIntroductoryPriceDiscount(int category, int product) {
		if (paymentsManager != null) {
			return paymentsManager.getProductIntroductoryPriceDiscount(category, product);
		}
		return 0;
	}

	public String getProductName(int category, int product) {
		if (paymentsManager != null) {
			return paymentsManager.getProductName(category, product);
		}
		return "";
	}

	public String getProductPrice(int category, int product) {
		if (paymentsManager != null) {
			return paymentsManager.getProductPrice(category, product);
		}
		return "";
	}

	public long getProductPriceAsMicroUnits(int category, int product) {
		if (paymentsManager != null) {
			return paymentsManager.getProductPriceAsMicroUnits(category, product);
		}
		return 0;
	}

	public String getProductType(int category, int product) {
		if (paymentsManager != null) {
			return paymentsManager.getProductType(category, product);
		}
		return "";
	}

	public int getPurchaseHistoryStatus() {
		return purchaseHistoryStatus;
	}

	public int getPurchaseStatus() {
		return purchaseStatus;
	}

	protected int getResultCode() {
		return resultCode;
	}

	/**
	 * Reads the result and clears it. A stored null becomes "", and the slot is reset to ("", -2).
	 * Read getResultCode first, since this call resets it. For example, after a callback stores
	 * ("abc", 0): getResultCode gives 0, getSSOToken gives "abc", and a second getResultCode gives
	 * -2.
	 */
	protected String getSSOToken() {
		if (ssoToken == null) {
			ssoToken = "";
		}
		String ssoTokenTemp = ssoToken;
		setSSOTokenState("", -2);
		return ssoTokenTemp;
	}

	/**
	 * Passes sdkConfig and the returned intent on to the login manager; the result lands in the
	 * SSO slot through ssoTokenCallback.
	 */
	protected void handleAuthenticateWithJagexWebResponse(int requestCode, Intent data) {
		if (webAuthenticator != null) {
			webAuthenticator.handleAuthenticationResponse(activity, sdkConfig, requestCode, data, true, ssoTokenCallback);
		}
	}

	/**
	 * Every argument goes to the config builder except introAmount, which goes only to
	 * GooglePlayAuthenticator. All managers are built from the one config, so a repeat call
	 * replaces every one of them.
	 */
	public void init(String relyingParty, String scope, String flowType, String redirectUri, String privacyPolicyUrl, String freeTrialDays, String introDays, String introAmount,
		String marketingOptInUrl) {
		MobileSDKConfigBuilder builder = new MobileSDKConfigBuilder(activity);
		builder.setRelyingParty(relyingParty);
		builder.setScope(scope);
		builder.setFlowType(flowType);
		builder.setRedirectUri(redirectUri);
		builder.setPrivacyPolicyUrl(privacyPolicyUrl);
		builder.setFreeTrialDays(freeTrialDays);
		builder.setIntroDays(introDays);
		builder.setMarketingOptInUrl(marketingOptInUrl);
		sdkConfig = builder.build();

		reviewManager = ReviewManagerFactory.create(activity);

		googlePlayAuthenticator = new GooglePlayAuthenticator(sdkConfig, introAmount, activity.getPackageName());
		webAuthenticator = new LoginManager(activity, sdkConfig);
		paymentsManager = new PaymentsManager(activity, sdkConfig);

		// Both overrides ignore their activity parameter and use the wrapper's activity. The large
		// icon is rebuilt from the launcher mipmap each time it is requested.
		notificationHelper = new NotificationHelper() {
			@Override
			protected Bitmap getLargeIcon(Activity activity) {
				return drawableToBitmap(JagexMobileSDKWrapper.this.activity.getResources().getDrawable(R.mipmap.ic_launcher, null));
			}

			@Override
			protected int getSmallIconResource(Activity activity) {
				return R.mipmap.ic_notification;
			}
		};
	}

	/**
	 * Unlike attribution and notifications, this has no once-only guard, so each call initialises
	 * analytics again.
	 */
	protected void initialiseAnalyticsService() {
		AnalyticsService.initialise(activity);
	}

	/**
	 * The flag is set only after initialise returns, so if initialise throws, a later call tries
	 * again.
	 */
	protected void initialiseAttributionService() {
		if (!attributionInitialised) {
			AttributionService.initialise(activity, "YOUR_ATTRIBUTION_APP_ID", "YOUR_ATTRIBUTION_SECRET");

			attributionInitialised = true;
		}
	}

	/**
	 * Same once-only guard as attribution; setNotificationUserID does nothing until this has run.
	 */
	protected void initialiseNotificationService() {
		if (!notificationServiceInitialised) {
			MobileNotificationService.initialise(activity);

			notificationServiceInitialised = true;
		}
	}

	// Returns 1 if the notification is scheduled, 2 if not
	public int isLocalNotificationScheduled(final int mNotificationIndex) {
		return (notificationHelper.isLocalNotificationScheduled(activity, mNotificationIndex) ? 1 : 2);
	}

	public boolean isProductAvailable(int category, int product) {
		if (paymentsManager != null) {
			return paymentsManager.isProductAvailable(category, product);
		}
		return false;
	}

	public boolean isProductRecommended(int category, int product) {
		if (paymentsManager != null) {
			return paymentsManager.isProductRecommended(category, product);
		}
		return false;
	}

	protected boolean isUserAuthenticated() {
		if (webAuthenticator != null) {
			return webAuthenticator.isUserAuthenticated();
		}
		return false;
	}

	/**
	 * SharedPreferences.getInt throws ClassCastException if the name was stored with another type,
	 * so each name must always use the same overload.
	 */
	public int loadPreferenceFromDevice(String preferenceName, int defaultValue) {
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		return prefs.getInt(preferenceName, defaultValue);
	}

	public String loadPreferenceFromDevice(String preferenceName, String defaultValue) {
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		return prefs.getString(preferenceName, defaultValue);
	}

	public boolean loadPreferenceFromDevice(String preferenceName, boolean defaultValue) {
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		return prefs.getBoolean(preferenceName, defaultValue);
	}



	protected void openNotificationSettings() {
		notificationHelper.openNotificationSettings(activity);
	}

	protected void openShop(int mtx) {
		if (webAuthenticator != null) {
			paymentsManager.openShop(activity);
		}
	}

	protected void openShopCategories(int category, int product) {
		paymentsManager.openShopCategories(activity, category, product);
	}

	public void purchaseItem(final String currency) {
		purchaseStatus = 0;

		paymentsManager.connect(activity, new BillingCallback() {
			@Override
			public void onFailure(int errorCode) {
				purchaseStatus = 2;
			}

			@Override
			public void onSuccess() {
				paymentsManager.purchaseItem(activity, currency, new BillingCallback() {
					@Override
					public void onFailure(int errorCode) {
						purchaseStatus = 2;
					}

					@Override
					public void onSuccess() {
						purchaseStatus = 1;
					}
				});
			}
		});
	}

	/**
	 * commit writes synchronously on the calling thread and returns whether the write reached
	 * storage.
	 */
	public boolean removePreferenceFromDevice(String preferenceName) {
		SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();

		editor.remove(preferenceName);

		return editor.commit();
	}

	/**
	 * The result lands in the SSO slot through ssoTokenCallback, as with the other login flows.
	 */
	protected void requestGameToken() {
		if (webAuthenticator != null) {
			webAuthenticator.requestGameToken(activity, false, true, ssoTokenCallback);
		}
	}

	/**
	 * The callback drops its result, so nothing from this exchange reaches the SSO slot or any
	 * status field.
	 */
	protected void requestOAuth2Tokens(String codeVerifier, String codeChallenge, String authCode, String pkceRedirectUri) {
		if (webAuthenticator != null) {
			webAuthenticator.requestOAuth2Tokens(activity, codeVerifier, codeChallenge, authCode, pkceRedirectUri, new LoginCallback() {
				@Override
				public void onResult(SDKResult result) {
					// Result is ignored
				}
			});
		}
	}

	/**
	 * First of two asynchronous steps: requesting the review info; onReviewReady then launches the
	 * flow.
	 */
	public void requestReview() {
		Task<ReviewInfo> request = reviewManager.requestReviewFlow();
		request.addOnCompleteListener(task -> onReviewReady(task));
	}

	/**
	 * Before init this does nothing and leaves shopDataStatus unchanged, which is 2 unless an
	 * earlier request changed it. Otherwise it moves from 0 to 1 or 2 through the connect and
	 * fetch callbacks.
	 */
	public void requestShopData() {
		if (paymentsManager != null) {
			shopDataStatus = 0;
			paymentsManager.connect(activity, new BillingCallback() {
				@Override
				public void onFailure(int errorCode) {
					shopDataStatus = 2;
				}

				@Override
				public void onSuccess() {
					paymentsManager.requestShopData(activity, new BillingCallback() {
						@Override
						public void onFailure(int errorCode) {
							shopDataStatus = 2;
						}

						@Override
						public void onSuccess() {
							shopDataStatus = 1;
						}
					});
				}
			});
		}
	}

	public int requestShopDataStatus() {
		return shopDataStatus;
	}

	/**
	 * The SSO slot is cleared first, so it ends up cleared even when there is no session to
	 * revoke.
	 */
	protected void revokeOAuth2Credentials() {

		setSSOTokenState("", -2);

		if (webAuthenticator != null) {

			if (!isUserAuthenticated()) {
				// No authenticated session, nothing to revoke
				return;
			}

			webAuthenticator.revokeCredentials(new LoginCallback() {
				@Override
				public void onResult(SDKResult result) {
					// Result is ignored
				}
			});

			// A fresh login manager is created at once, without waiting for the revoke callback,
			// so later logins start from a new instance.
			webAuthenticator = new LoginManager(activity, sdkConfig);
		}
	}

	public void sendAnalyticsEvent(final String eventName) {
		sendAnalyticsEvent(eventName, null);
	}

	/**
	 * A null event name is dropped silently. Null properties are replaced by an empty HashMap, so
	 * the service never receives null.
	 */
	public void sendAnalyticsEvent(final String eventName, Map<String, Object> eventProperties) {
		if (eventName != null) {
			if (eventProperties == null) {
				eventProperties = new HashMap<String, Object>();
			}

			AnalyticsService.sendEvent(activity, eventName, eventProperties);
		}
	}

	/**
	 * Drops the event unless initialiseAttributionService has already run.
	 */
	public void sendAttributionEvent(final String eventName) {
		if (attributionInitialised) {
			sendAttributionEvent(eventName, null);
		}
	}

	public void sendAttributionEvent(final String eventName, Map<String, Object> eventProperties) {
		if (eventName != null) {
			if (eventProperties == null) {
				eventProperties = new HashMap<String, Object>();
			}

			AttributionService.sendEvent(eventName, eventProperties);
		}
	}

	public int sendGroupedLocalNotification(final String mTitle, final String mText, final int mNotificationIndex, final int mSmallIconIndex, final String mGroupName, final int mGroupNotificationIndex) {
		return notificationHelper.sendGroupedLocalNotification(activity, mTitle, mText, mNotificationIndex, mSmallIconIndex, mGroupName,
			mGroupNotificationIndex);
	}

	public int sendGroupedNotificationToChannel(final String mChannelID, final String mTitle, final String mText, final int mNotificationIndex, final int mSmallIconIndex, final String mGroupName, final int mGroupNotificationIndex) {
		return notificationHelper.sendGroupedNotificationToChannel(activity, mChannelID, mTitle, mText, mNotificationIndex, mSmallIconIndex,
			mGroupName, mGroupNotificationIndex);
	}

	public int sendLocalNotification(final String mTitle, final String mText, final int mNotificationIndex, final int mSmallIconIndex) {
		return notificationHelper.sendLocalNotification(activity, mTitle, mText, mNotificationIndex, mSmallIconIndex);
	}

	public int sendNotificationToChannel(final String mChannelID, final String mTitle, final String mText, final int mNotificationIndex, final int mSmallIconIndex) {
		return notificationHelper.sendNotificationToChannel(activity, mChannelID, mTitle, mText, mNotificationIndex, mSmallIconIndex);
	}

	/**
	 * The ID is sent as its decimal string, so 42 becomes "42". It is ignored until attribution is
	 * initialised.
	 */
	protected void setAttributionAccountId(long characterid) {
		if (attributionInitialised) {
			AttributionService.setAccountId(String.valueOf(characterid));
		}
	}

	/**
	 * Ignored until initialiseNotificationService has run; the ID is sent as its decimal string.
	 */
	protected void setNotificationUserID(long id) {
		if (notificationServiceInitialised) {
			MobileNotificationService.setUserId(activity, String.valueOf(id));
		}
	}

	/**
	 * Writes the token and code together, so they always describe the same login result.
	 */
	protected void setSSOTokenState(String token, int result) {
		ssoToken = token;
		resultCode = result;
	}

	protected void setSocialChallengeToken(String token) {
		socialChallengeToken = token;
	}

	/**
	 * Unlike the other attribution calls, this is not gated on attributionInitialised.
	 */
	public void setThirdPartyConsent(boolean marketing, boolean accountLinked, boolean analyticsAgreed) {
		AttributionService.setThirdPartyConsent(activity, marketing, accountLinked, analyticsAgreed);
	}

	/**
	 * The store overloads use commit, which writes synchronously, so the returned boolean reports
	 * whether the value was saved.
	 */
	public boolean storePreferenceOnDevice(String preferenceName, int value) {
		SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();

		editor.putInt(preferenceName, value);

		return editor.commit();
	}

	public boolean storePreferenceOnDevice(String preferenceName, String value) {
		SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();

		editor.putString(preferenceName, value);

		return editor.commit();
	}

	public boolean storePreferenceOnDevice(String preferenceName, boolean value) {
		SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();

		editor.putBoolean(preferenceName, value);

		return editor.commit();
	}
}
