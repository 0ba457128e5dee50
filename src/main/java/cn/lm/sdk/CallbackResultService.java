/*
 * Holds the SDK's shared static state (init result, session, callbacks and flags) and drives
 * initialization. The network getInitData posts the init request and parses the reply into an
 * InitResult. On code 0 it loads a saved user through autoLoadUser, shows any init notice, reports
 * to the InitCallback and loads the floating ball. The Activity overload instead builds the same
 * state from init JSON stored through FileUtil. Two daemon timers, started statically and
 * cancelled in onDestroy, poll red-dot status and upload logs.
 */
package cn.lm.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.apiAndCallback.ChargeCallback;
import cn.lm.sdk.apiAndCallback.CommonCallBack;
import cn.lm.sdk.apiAndCallback.InitCallback;
import cn.lm.sdk.apiAndCallback.LoginCallback;
import cn.lm.sdk.apiAndCallback.RedDotUpdateCallback;
import cn.lm.sdk.db.UserDataBase;
import cn.lm.sdk.entry.InitNotice;
import cn.lm.sdk.entry.InitResult;
import cn.lm.sdk.entry.RoleData;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.http.ResponseErrorListener;
import cn.lm.sdk.http.ResponseListener;
import cn.lm.sdk.ui.TipsDialog;
import cn.lm.sdk.ui.floatView.FlyingBall;
import cn.lm.sdk.util.DialogHelper;
import cn.lm.sdk.util.FileUtil;
import cn.lm.sdk.util.ToastUtil;

import fusion.lm.communal.utils.various.AppInfo;
import fusion.lm.communal.utils.various.LmGameLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 回调接口
 * 
 *
 */
public class CallbackResultService extends Service {
   
	/**
	 * Shared by both getInitData overloads: the network overload always overwrites it, while the
	 * Activity overload reads stored data only while it is still null.
	 */
	public static InitResult initResult = null;
	public static CommonCallBack commonCallBack; //-- 像退出回调等回调
	public static LoginCallback loginCallBack;
	public static ChargeCallback chargeCallBack;
	public static boolean isInit = false;
	public static boolean isLogin = false;
	
	public static String channelName;
	
	public static Session mSession = null;
	
	public static boolean isAutoPhoneLogin = false;
	public static boolean isOpenPush = false;
	
	public static RoleData roleData;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Acts only when no session is loaded yet. It takes the first session stored in the database,
	 * or else builds one from the user info in FileUtil and writes it to the database so later
	 * lookups find it there.
	 */
	public static void autoLoadUser(Context ctx) {
		UserDataBase dataBase = UserDataBase.getInstance(ctx);
		if (mSession == null) {
			Session[] sessions = dataBase.getAllSessions();
			if (sessions != null && sessions.length > 0) {
                LmGameLogger.d("sessions==");
				mSession = sessions[0];
			} else {
				UserInfo userInfo = FileUtil.getUserInfo(ctx);
                LmGameLogger.d("userInfo==userInfo");
				if (userInfo != null) {
					mSession = new Session();
					mSession.userName = userInfo.getUserName();
					mSession.password = userInfo.getUserPassword();
					dataBase.update(mSession);
				}

			}
		} else {
            LmGameLogger.d("init no user");
		}
	}

	/**
	 * Success requires both a parsable reply and code 0. A non-zero code or an unparsable reply
	 * sets isInit false, shows a toast and reports code 1 to the callback, which may be null.
	 */
	protected static void getInitData(boolean isConnected, final Activity context, String channelId,String gameId,InitCallback initCallBack) {
		HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(context).init(channelId,gameId), null, new ResponseListener<String>() {
			@Override
			public void onResponse(String initJsonData) {

				// Assigned before the check, so a failed parse or an error code still replaces any
				// earlier result.
				initResult = InitResult.parseJson(initJsonData);
				if(initResult != null){
					if(initResult.getCode() == 0){
						FileUtil.getUserInfo(context);
						// Runs before isInit is set and before the caller is notified, so mSession
						// is already filled when the callback fires.
						autoLoadUser(context);
						isInit = true;
						showInitNotice(context, initResult.getInitNotice());
						getAutoPhoneLoginToken(context);
						if(initCallBack!= null){
							initCallBack.callback(0,"初始化成功,外部");
						}

						// Runs only on success and after the callback, using the freshly parsed
						// result.
						FlyingBall.getInstance().load(context,initResult);
					}else{
						isInit = false;
						ToastUtil.ToastMessage(context,"初始化失败, "+ initResult.getMessage());
						if(initCallBack!= null){
							initCallBack.callback(1,"初始化失败");
						}
					}
				}else{
					isInit = false;
					ToastUtil.ToastMessage(context,"网络异常, 初始化失败");
					if(initCallBack!= null){
						initCallBack.callback(1,"初始化失败");
					}
				}
                LmGameLogger.d("getInitData initResult:"+initResult);
			}
		}, new ResponseErrorListener() {
			@Override
			public void onErrorResponse(Exception error) {
				// A transport error only reports code 1 with the exception message appended;
				// isInit, initResult and the toast are left untouched.
				if(initCallBack!= null){
					initCallBack.callback(1,"初始化失败"+error.getMessage());
				}
			}
		});
	}

	protected static void getAutoPhoneLoginToken(Context context) {
	}

	// 获取本地信息
	public static synchronized InitResult getInitData(Activity context) {
		// Returns null when the stored JSON does not parse or its code is non-zero; only code 0
		// sets isInit, shows the notice and loads the user.
		if(initResult == null){
			String initJsonData = FileUtil.getInitData(context);
			initResult = InitResult.parseJson(initJsonData);
			if(initResult != null){
				if(initResult.getCode() == 0){
					isInit = true;
					showInitNotice(context, initResult.getInitNotice());
					autoLoadUser(context);
					return initResult;
				}
			}
			return null;
		}
		return initResult;
	}

	protected static void downloadFloatImages(Context context) {
	}

	/**
	 * 展示初始化公告
	 * 
	 * @param context
	 * @param initNotice
	 */
	private static void showInitNotice(final Activity context, final InitNotice initNotice) {
		// With no notice, nothing is logged and no dialog appears.
		if (initNotice == null) {
			return;
		}
		// 记录公告弹出行为
		ApiClient.getInstance(context).sendNoticeLog(0, initNotice.getId(), "0");

		// Portrait orientation uses the image field and any other orientation uses the landscape
		// image, so each screen shape gets its own artwork.
		String imgUrl;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			imgUrl = initNotice.getImage();
		} else {
			imgUrl = initNotice.getLandImage();
		}

		// An image URL selects the ad dialog, which receives the link and title; without one, the
		// title and content are shown as a text dialog.
		if (!TextUtils.isEmpty(imgUrl)) {
			DialogHelper.showNoticeAdDialog(context, imgUrl, initNotice.getUrl(),initNotice.getTitle());
		} else {
			// Decides both the button label and whether confirming does anything: without a URL,
			// the confirm listener neither logs nor navigates.
			final boolean hasUrlJump = !TextUtils.isEmpty(initNotice.getUrl());
			String btnText;
			if (hasUrlJump) {
				btnText = "查看详情";
			} else {
				btnText = "好的, 我知道了";
			}
			// 没有广告图片， 展示文本URL的公告
			final TipsDialog dialog = DialogHelper.showTipsOnlyNoCancel(context, initNotice.getTitle(),
					initNotice.getContent(), btnText);
			dialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
				@Override
				public void onConfirm() {
					if (hasUrlJump) {
						// 记录公告点击行为
						ApiClient.getInstance(context).sendNoticeLog(1, initNotice.getId(), "0");

						// 跳转
						if ("1".equals(initNotice.getUrlType())) {
							// A url type of "1" hands the link to whatever app handles
							// ACTION_VIEW. Any other value, including null (the "1".equals form is
							// null-safe), opens it in CommonWebviewActivity with flag 1.
							Uri uri = Uri.parse(initNotice.getUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(intent);
						} else {
							Intent intentWeb = new Intent(context, CommonWebviewActivity.class);
							intentWeb.putExtra("webview_url", initNotice.getUrl());
							intentWeb.putExtra("flag", 1);
							context.startActivity(intentWeb);
						}

					}
				}
			});
		}
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
        LmGameLogger.d( "CallbackResultService onCreate");
	}
	private void startForeground() {
		try {
			// The channel id is the package name plus ".fusion", and the channel is named after
			// the app.
			String CHANNEL_ONE_ID = this.getPackageName()+".fusion";
			String CHANNEL_ONE_NAME = AppInfo.getApplicationName(this);
			NotificationChannel notificationChannel = null;

			// Below API 26 no channel or notification is created, so the service stays a
			// background service.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
						CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				manager.createNotificationChannel(notificationChannel);
				Notification notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID).build();
				// Posts an empty notification with id 1; any exception is printed and swallowed,
				// so the service keeps running.
				startForeground(1, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		// Passing false leaves the notification in place while the service leaves the foreground
		// state.
		stopForeground(false);
        LmGameLogger.d("CallbackResultService onDestroy");
		// Both timers are static, so cancelling them here is what stops polling that was started
		// through the static entry points.
		stopRedDotTask();
		stopLoggerTask();
		super.onDestroy();
	}
	

	/**
	 * 启动红点轮询
	 * @param context
	 */
	private static Timer redDotTimer = null;
	public static void startRedDotTask(Context context) {
        LmGameLogger.d("startRedDotTask");
		// Repeated calls are ignored while a timer exists. The daemon timer runs the task at once
		// and then every 600000 ms (10 × 60 × 1000).
		if(redDotTimer == null){
			TimerTask task = new RedDotTimerTask(context);
			redDotTimer = new Timer(true);
			redDotTimer.schedule(task, 0, 10*60*1000);
		}
	}
	public void stopRedDotTask() {
		if (redDotTimer != null) {
			redDotTimer.cancel();
			// Cleared after cancel so a later startRedDotTask can create a fresh timer, since a
			// cancelled Timer cannot schedule again.
			redDotTimer = null;
		}
	}

	/**
	 * 启动日志上报轮询
	 * @param context
	 */
	private static Timer loggerTimer = null;
	public static void startLoggerTask(Context context) {
		if(loggerTimer == null){
			TimerTask task = new LoggerTimerTask(context);
			loggerTimer = new Timer(true);
			// Same scheme as the red-dot timer, but with a period of 180000 ms (3 × 60 × 1000).
			loggerTimer.schedule(task, 0, 3*60*1000);
		}
	}
	public void stopLoggerTask() {
		if (loggerTimer != null) {
			loggerTimer.cancel();
			loggerTimer = null;
		}
	}

	/**
	 * 红点轮询
	 * @see TimerTask
	 *
	 */
	private static class RedDotTimerTask extends TimerTask {

		/**
		 * Kept for the timer's whole lifetime; every tick reuses it.
		 */
		private Context mContext;

		public RedDotTimerTask(Context context) {
			this.mContext = context;
		}

		@Override
		public void run() {
			ApiClient.getInstance(mContext).redDotUpdate(mContext, new RedDotUpdateCallback() {
				@Override
				public void onFinish(boolean tweetsUpdate, boolean packUpdate) {
					// The ball is redrawn only when at least one of the two flags is true; when
					// both are false, only a log line is written.
					if (!tweetsUpdate && !packUpdate) {
                        LmGameLogger.d( "红点无需更新");
					} else {
                        LmGameLogger.d( "检测到红点需要更新");
						FlyingBall.getInstance().displayRedDot(tweetsUpdate, packUpdate);
					}
				}
			});
		}
	}


	private static class LoggerTimerTask extends TimerTask {
		private Context mContext;

		public LoggerTimerTask(Context context) {
			this.mContext = context;
		}

		@Override
		public void run() {
			// Each tick uploads the floating-view, login/register and menu logs, in that order.
			ApiClient.getInstance(mContext).sendFloatViewLog();
			ApiClient.getInstance(mContext).sendLoginRegisterLog();
			ApiClient.getInstance(mContext).sendMenuLog();
		}
	}
}
