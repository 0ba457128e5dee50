/*
 * Builds the encrypted request URLs and parameter sets the SDK sends to its game-center and log
 * servers, and handles the replies that come back. Most methods fill a JSONObject with
 * call-specific fields and then add the shared device and game fields from getCommonsdkParms. They
 * encrypt the JSON through getDataUrl with a key derived from the current second and return the
 * URL for the caller to request. The log senders instead issue the GET themselves through
 * getHttpRequest, and the reply reaches the main-looper handler under the message type they
 * passed. Payment checks post through PolymerApiUtil on a ThreadManager task and report through
 * ICommonCallBack, while images are fetched on ThreadManager tasks, kept in mapBitmaps and handed
 * to an ImageView through a Handler.
 */
package cn.lm.sdk.apiAndCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.SdkCenterManager;
import cn.lm.sdk.db.UserDataBase;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.entry.User;
import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.http.ResponseErrorListener;
import cn.lm.sdk.http.ResponseListener;
import cn.lm.sdk.util.FileUtil;
import cn.lm.sdk.util.LogUtil;
import cn.lm.sdk.util.PhoneInfoUtil;
import cn.lm.sdk.util.SpUtils;
import cn.lm.sdk.util.StrUtil;
import cn.lm.sdk.util.ToastUtil;
import cn.lm.sdk.util.UserFileUtil;
import cn.lm.sdk.util.Utils;

import com.android.billingclient.api.Purchase;
import com.valtato.monitor.lmsdk.Distribute;
import com.valtato.monitor.lmsdk.utils.ManifestUtil;

import fusion.lm.communal.bean.BaseResultInfo;
import fusion.lm.communal.bean.ReportOrderResult;
import fusion.lm.communal.primary.PolymerChannelSdk;
import fusion.lm.communal.primary.PolymerParams;
import fusion.lm.communal.urlRequest.PolymerApiUtil;
import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.lm.communal.utils.DataUtils;
import fusion.lm.communal.utils.EmulatorCheck;
import fusion.lm.communal.utils.encode.Encryption;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.various.DevicesUtils;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.PhoneInfo;
import fusion.lm.communal.utils.various.ThreadManager;
import fusion.lm.means.callback.ICommonCallBack;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionUploadEventData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	/**
	 * The single shared instance. Whichever getInstance overload runs first decides whether it
	 * holds a Context, and setContext can supply one later.
	 */
	private static ApiClient appClient;
	/**
	 * fromId and gameId are set only by init and read by getCommonsdkParms,
	 * getWebviewCommonsdkParms and saveData. Until init runs they are null, and JSONObject.put
	 * with a null value leaves the key out of the request.
	 */
	protected static String fromId;//用户来源
	protected static String gameId;
	protected static String gameName;
	/**
	 * redDotUpdate replaces this on every call, and the handler reports through whichever callback
	 * is set when the RED_DOT reply arrives.
	 */
	public RedDotUpdateCallback mCallback;

	/**
	 * Bitmaps keyed by URL, shared by both getNetBitmap overloads and written from ThreadManager
	 * tasks, hence the synchronized wrapper; an entry stays until the same URL is stored again.
	 */
	Map<String,Bitmap> mapBitmaps = Collections.synchronizedMap(new HashMap<String,Bitmap>());

	/**
	 * Passed to LogUtil.generateFloatViewLog and cleared only after the log server accepts a
	 * float-view upload.
	 */
	private boolean firstSend = true;//是否首次发送悬浮球日志

	/**
	 * Bound to the main looper so replies from getHttpRequest are processed on the UI thread;
	 * msg.what is the type given to getHttpRequest and msg.obj the raw response text. Types with
	 * no case here, such as the 0 used by userRegLog and sendNoticeLog, are only logged.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			LmGameLogger.d("sdk_dot",  result+",type:"+msg.what);
			switch (msg.what) {
				case FLOAT_VIEW_LOG:
				case LOGIN_REGISTER_LOG:
				case MENU_LOG:
					// the stored counts are cleared only when the log server accepted them (code 0)
					dealLogSendResult(msg.what, result);
					break;
				case RED_DOT:
					// Both flags start false, so an empty reply, or a JSON failure before any
					// comparison, reports nothing new.
					boolean showPackage = false;
					boolean showNotice = false;
					if (mCallback != null) {
						if (TextUtils.isEmpty(result)) {
							mCallback.onFinish(showPackage, showNotice);
							return;
						}
						try {
							// The reply holds one object per game keyed by game id, each with
							// tweet and package timestamps. Each is compared with the value last
							// stored in preferences, and a newer one is stored so the same update
							// is flagged once: stored tweet_time 100 and a reply of 120 sets the
							// notice flag and stores 120, while a later reply of 120 leaves it
							// false.
							JSONObject obj = new JSONObject(result);
							JSONObject game = obj.getJSONObject(gameId);
							LmGameLogger.e("sdk_dot", game  +"---dot");
							long tweet_time = game.getLong("tweet");
							long package_time = game.getLong("package");
							long lastTweetTime = SpUtils.getLongValue(mContext, "tweet_time");
							long lastPackageTime = SpUtils.getLongValue(mContext, "package_time");
							if (tweet_time > lastTweetTime) {
								showNotice = true;
								SpUtils.setLongValue(mContext, "tweet_time", tweet_time);
							}
							if (package_time > lastPackageTime) {
								showPackage = true;
								SpUtils.setLongValue(mContext, "package_time", package_time);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mCallback.onFinish(showNotice, showPackage);
					}
					break;
			}
		}
	};
	protected Context mContext;

	/**
	 * Leaves mContext null, so setContext must be called before any method that reads preferences,
	 * files or resources.
	 */
	public ApiClient() {
	}

	protected ApiClient(Context context){
		this.mContext = context;
	}

	/**
	 * The context is used only when the instance is first created; later calls ignore it and
	 * return the existing instance.
	 */
	public static ApiClient getInstance(Context context){
		if(null==appClient){
			appClient=new ApiClient(context);
		}
		return appClient;
	}

	public static ApiClient getInstance(){
		if(null==appClient){
			appClient=new ApiClient();
		}
		return appClient;
	}

	public void setContext(Context context){
		this.mContext = context;
	}

	/**
	 * Adds the fields shared by every request to the given object and overwrites same-named keys
	 * the caller set earlier, so call-specific fields need other names. Device, mac, screen and
	 * model come from getRealParm and stay the same across launches once cached. If a put throws,
	 * filling stops and the object keeps only the fields added so far.
	 */
	public void getCommonsdkParms(JSONObject map) {
		try {
			map.put("package_id", fromId);
			map.put("game_id", gameId);
			map.put("imei","0000-0000");//固定值
			map.put("mac", getRealParm("mac"));
			map.put("device", getRealParm("device"));
			map.put("screen", getRealParm("screen"));
			map.put("model", getRealParm("model"));
			map.put("platform", "2");
			map.put("system", PhoneInfoUtil.getPhoneSystem());
			// Language and country are joined with an underscore, so en and US become en_US.
			map.put("system_language", PhoneInfo.getInstance(mContext).getLanguage() + "_" + PhoneInfo.getInstance(mContext).getCountry());
			map.put("net", PhoneInfoUtil.getNet(mContext));
			map.put("operator", PhoneInfoUtil.getOperator(mContext));
			map.put("location",PhoneInfoUtil.getLocation(mContext));
			map.put("game_version", ManifestUtil.getVersionName(mContext));
			map.put("simulator",PhoneInfo.getInstance(mContext).isEmulator);
			map.put("isroot",PhoneInfo.getInstance(mContext).isRoot);

			map.put("is_qemu",""+EmulatorCheck.pingQemu());
			map.put("cpuinfo",DevicesUtils.getSimpleCpuInfo());
			map.put("has_x86",EmulatorCheck.checkX86()? "1": "0");
			map.put("has_lightsensor",DevicesUtils.hasLightSensorManager(mContext) ? "1" : "0");
			map.put("has_bin",!EmulatorCheck.checkStaticBin() ? "0": "1");
			map.put("abis",PhoneInfo.getInstance(mContext).abi);
			map.put("country",PhoneInfo.getInstance(mContext).getCountry());
			map.put("pf_name", PolymerParams.getInstance().getOversea_pfname());
			map.put("channel", PolymerParams.getInstance().getChannelName());

			map.put("gaid", DevicesUtils.getAdid());
			map.put("oaid", PhoneInfo.getInstance(mContext).getOAID());
			map.put("pf_game_id", gameId);
			map.put("appsflyer_id", Distribute.getInstance().getAppsFlyerId());
			map.put("tf_planid", PolymerParams.getInstance().getTf_planId());
			map.put("tf_pfname", PolymerParams.getInstance().getTf_pfname());
			// utma falls back to the device code whenever nothing is stored under that preference,
			// so the field is filled even on a first launch.
			String tmaString = SpUtils.getString(mContext, "utma");
			if (TextUtils.isEmpty(tmaString)) {
				tmaString = getRealParm("device");
			}
			map.put("utma",tmaString);
			map.put("version","2.8");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the smaller field set used for web-view pages. Unlike getCommonsdkParms, game_id here
	 * is the fusion game id from PolymerParams, while the static gameId goes only into pf_game_id.
	 */
	public void getWebviewCommonsdkParms(JSONObject map) {
		try {
			map.put("channel","demochannel");
			map.put("channel_id", "0");
			map.put("game_name", gameName);
			map.put("package_id", fromId);
			map.put("pf_game_id", gameId);
			map.put("game_id", PolymerParams.getInstance().getFusionGameId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}




	/**
	 * 获取用户真实常用参数配置
	 *
	 * @return
	 */
	private String getRealParm(String key) {
		//先从文件获取
		if(key.equals("device")){
			// Looks up a value in three tiers: for device only, the value FileUtil saved; then the
			// secure preference under the key; and only then a fresh reading from the phone. A
			// fresh reading is written back to the preference, and for device also to the file, so
			// later calls return the cached value. An unrecognised key skips the fresh reading and
			// stores whatever the preference returned.
			String utmaInfo = FileUtil.getUtmaInfo(mContext);
			if(!TextUtils.isEmpty(utmaInfo)){
				return utmaInfo;
			}
		}

		/*先从SharedPreferences中获取*/
		String temp = SpUtils.getSecureStringValue(mContext,key);
		if(!TextUtils.isEmpty(temp)){
			return temp;
		}



		if (key.equals("imei")) {
			temp = PhoneInfoUtil.getImeiCode(mContext);
		} else if (key.equals("mac")) {
			temp = PhoneInfoUtil.getMacAddress(mContext);
		} else if (key.equals("device")) {
			temp = PhoneInfoUtil.getDeviceCode(mContext);
			FileUtil.saveUtmaInfo(mContext, temp);
		} else if (key.equals("screen")) {
			temp = PhoneInfoUtil.getDisplay(mContext);
		} else if (key.equals("model")) {
			// Models longer than 20 characters are cut to their first 19, so a 25-character model
			// yields 19 characters, while one of exactly 20 is kept whole.
			temp = PhoneInfoUtil.getPhoneType();
			if(temp!=null&&temp.length()>20) {
				temp = temp.substring(0, 19);
			}
		}

		SpUtils.setSecureStringValue(mContext,key,temp);
		return temp;
	}



	/**
	 * Stores the ids every later request depends on before building anything, then returns the
	 * init URL without performing the request.
	 */
	public String init(String fromID, String gameID) {
		fromId = fromID;
		gameId = gameID;
		JSONObject ob = new JSONObject();
		getCommonsdkParms(ob);
		LmGameLogger.d("init params: " + ob.toString());
		String url = getDataUrl(ob.toString(), "init", "",false);
		LmGameLogger.d("init url: " + url);
		return url;
	}



	/**
	 * Message types for handler; the three log types clear their stored statistics on success, and
	 * RED_DOT drives the red-dot callback.
	 */
	private static final int FLOAT_VIEW_LOG = 1;
	private static final int LOGIN_REGISTER_LOG = 2;
	private static final int MENU_LOG = 3;
	private static final int RED_DOT = 4;//游戏红点请求

	/**
	 * 获取渠道的版本和号
	 * 有就返回版本号和版本号
	 * 没有就是 1.0 和 1
	 *
	 * @param map
	 */
	private void getChargeVersion(HashMap<String, String> map) {
		// Writes a companion package's version into the map. It falls back to versionName 1.0 and
		// versionCode 1 when the package is not installed or its name comes back null or empty;
		// when the name is present the code is taken from the second array element.
		if (Utils.isPackageInstalled(mContext, "cn.md.charge.widget")) {
			String[] ss = Utils.getNameCode(mContext, "cn.md.charge.widget");
			if (null != ss && !TextUtils.isEmpty(ss[0])) {
				map.put("versionName", ss[0]);
				map.put("versionCode", ss[1]);
			} else {
				map.put("versionCode", "1");
				map.put("versionName", "1.0");
			}

		} else {
			map.put("versionCode", "1");
			map.put("versionName", "1.0");
		}
	}


	/**
	 * The callback is stored before the GET starts so the handler finds it when the RED_DOT reply
	 * arrives.
	 */
	public void redDotUpdate(Context context, RedDotUpdateCallback callback) {
		mCallback = callback;
		getHttpRequest(RED_DOT, "https://update.example/qxsdk/qx_update.json");
	}

	/**
	 * Mode 0 registration with account and password and no real-name fields; isauto is passed
	 * through unchanged.
	 */
	public String register(String userName, String password,int isauto) {
		return register(0, userName, password, "", "", "", "", false, "", "",isauto);
	}


	/**
	 * Mode 1 registration with a verification code, its signature and timeout; isauto is sent as
	 * 0.
	 */
	public String register(String account, String code, String codeSign, String codeTimeout) {
		return register(1, "", "", account, code, codeSign, codeTimeout, false, "", "",0);
	}
	public String registerRealName(String userName, String password, String realName, String idNumber) {
		return register(0, userName, password, "", "", "", "", true, realName, idNumber, 0);
	}

	public String registerRealName(String account, String code, String codeSign, String codeTimeout, String realName, String idNumber) {
		return register(1, "", "", account, code, codeSign, codeTimeout, true, realName, idNumber,0);
	}
	//mode==0 账号密码注册，否则验证码注册；isRealName为true时附带实名信息
	public String register(int mode, String userName, String password, String account, String code, String codeSign, String codeTimeout, boolean isRealName, String realName, String idNumber,int isauto) {
		// Mode 0 sends account and password, and any other mode sends the account with the code
		// fields, so only one credential set is present. real_name and id_number are added only
		// when isRealName is true. On JSONException the method returns an empty string, which
		// callers must treat as no request.
		try {
			JSONObject ob = new JSONObject();
			ob.put("mode", mode);
			ob.put("isauto",isauto);
			if(mode==0) {
				ob.put("account", userName);
				ob.put("password", password);
			}else{
				ob.put("account", account);
				ob.put("code", code);
				ob.put("code_sign", codeSign);
				ob.put("code_timeout", codeTimeout);
			}
			if(isRealName){
				ob.put("real_name",realName);
				ob.put("id_number",idNumber);
			}
			getCommonsdkParms(ob);
			LmGameLogger.d("register params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "register",false);
			LmGameLogger.d("register url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}





	/**
	 * Unlike the eleven-argument overload, this one sends account and password whatever the mode
	 * is.
	 */
	public String register(int mode, String userName, String password,int isauto) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("mode", mode);
			ob.put("isauto",isauto);
			ob.put("account",userName);
			ob.put("password",password);
			getCommonsdkParms(ob);
			LmGameLogger.d("register params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "register",false);
			LmGameLogger.d("register url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sends only mode and token to user/login; the third parameter is not added to the request.
	 */
	public String googleLogin(int mode,String id_token,String fb_uid) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("mode", mode);
			ob.put("token",id_token);
			getCommonsdkParms(ob);
			LmGameLogger.d("google play login params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "login",false);
			LmGameLogger.d("google play login url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Verifies a billing-library Purchase with the server inside a ThreadManager task. Any
	 * non-zero code shows a toast with that code and calls onFailed(1, ""), and code 0 calls
	 * onSuccess(0, ""). Both callbacks run inside that task rather than on the main thread, so UI
	 * work in them has to be posted there.
	 */
	public void googlePayCallBack(String orderID,Purchase purchase,CommonInterface commonInterface, String userID, ICommonCallBack callback) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("order_id", orderID);//联运方订单号

		paramMap.put("gg_order_id", purchase.getOrderId());//google order id
		paramMap.put("purchase_time", "" + purchase.getPurchaseTime());
		paramMap.put("package_name", purchase.getPackageName());
		paramMap.put("purchase_token", purchase.getPurchaseToken());
		paramMap.put("quantity", "" + purchase.getQuantity());
		paramMap.put("user_id", userID);//用户id
		LmGameLogger.d("google play call back service params: " + paramMap.toString());

		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "pay", "gg_notify");
				BaseResultInfo baseResultInfo = PolymerApiUtil.postNafCommonApi(commonInterface,
						url, paramMap, BaseResultInfo.class);
				if (baseResultInfo.getCode() != 0) {
					LmGameLogger.e("校验订单失败 code:" + baseResultInfo.getCode());
					ToastUtil.ToastMessage(FusionCommonSdk.getInstance().getContext(), "校验订单失败 code:" + baseResultInfo.getCode());
					callback.onFailed(1,"");
					return;
				}
				callback.onSuccess(0,"");
			}
		});
	}

	/**
	 * Reports an order id on a ThreadManager task. On code 0 the server's charge details reach
	 * onSuccess as a JSON string with first_charge, amount, money, charge, type and cp_product_id,
	 * and non-zero codes call onFailed(1, "").
	 */
	public void reportOrderCallBack(String orderID, ICommonCallBack callback) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("order_id", orderID);//联运方订单号

		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "report", "order_report");
				ReportOrderResult reportorderresult = PolymerApiUtil.postNafCommonApi(PolymerParams.getInstance().getChannelName(),PolymerParams.getInstance().getChannelVersion(),
						url, paramMap, ReportOrderResult.class);
				if (reportorderresult.getCode() != 0) {
					LmGameLogger.e("校验订单失败 code:" + reportorderresult.getCode());
					callback.onFailed(1,"");
					return;
				}
				int first_charge=reportorderresult.getFirst_charge();
				String amount=reportorderresult.getAmount();
				String money=reportorderresult.getMoney();
				int charge=reportorderresult.getCharge();
				int type=reportorderresult.getType();
				String cp_product_id=reportorderresult.getCp_product_id();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("first_charge", first_charge);
					jsonObject.put("amount", amount);
					jsonObject.put("money", money);
					jsonObject.put("charge", charge);
					jsonObject.put("type", type);
					jsonObject.put("cp_product_id", cp_product_id);
				} catch (JSONException e) {
					// A JSON build failure is rethrown unchecked, so the task ends without calling
					// either callback.
					throw new RuntimeException(e);
				}
				callback.onSuccess(0,jsonObject.toString());
			}
		});
	}

	public void googleNewPayCallBack(DataUtils purchase, ICommonCallBack callback) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("amount", purchase.getPurchase().getAccountIdentifiers().getObfuscatedProfileId());
		paramMap.put("order_id", purchase.getPurchase().getAccountIdentifiers().getObfuscatedAccountId());//联运方订单号
		paramMap.put("purchase_token", purchase.getPurchase().getPurchaseToken());
		paramMap.put("product_id", purchase.getPurchase().getProducts().get(0));//商品标识
		paramMap.put("user_id", purchase.getUserId());

		if (!TextUtils.isEmpty(purchase.getServeId()) && !TextUtils.isEmpty(purchase.getRoleId())) {
			paramMap.put("server_id", purchase.getServeId());//游戏区服标识
			paramMap.put("server_name", purchase.getServerName());//游戏区服名称
			paramMap.put("role_id", purchase.getRoleId());//游戏区服角色标识
			paramMap.put("role_name", purchase.getRoleName());//角色名称
			paramMap.put("role_level", purchase.getRoleLevel());//角色等级
		}

		LmGameLogger.d("google play call back service params: " + paramMap.toString());

		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				// On code 0 the data.d field must be a JSON object holding purchase_token, which
				// is passed to onSuccess. Non-zero codes call onFailed(1, ""), and a parse failure
				// only logs a message looked up by resource name.
				String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "pay", "google_notify");
				BaseResultInfo baseResultInfo = PolymerApiUtil.postNafCommonApi(purchase.getCommonInterface(),
						url, paramMap, BaseResultInfo.class);
				if (baseResultInfo.getCode() != 0) {
					LmGameLogger.e("校验订单失败 code:" + baseResultInfo.getCode());
					callback.onFailed(1,"");
					return;
				}
				String purchase_token = "";
				try {
					JSONObject jsonObject = new JSONObject(baseResultInfo.getData().getD());
					purchase_token = jsonObject.getString("purchase_token");
					callback.onSuccess(0, purchase_token);
				} catch (JSONException e) {
					e.printStackTrace();
					LmGameLogger.e("googleNewPayCallBack", mContext.getString(PolymerChannelSdk.getStringId(mContext,"jgov_string_user_json_transition_fail")));
				}
			}
		});
	}

	/**
	 * Same flow as googleLogin, but fb_uid is also sent.
	 */
	public String faceBookLogin(int mode,String id_token,String fb_uid) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("mode", mode);
			ob.put("token",id_token);
			ob.put("fb_uid",fb_uid);
			getCommonsdkParms(ob);
			LmGameLogger.d("facebook login params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "login",false);
			LmGameLogger.d("facebook login url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same flow again, with apple_uid as the extra field.
	 */
	public String appleLogin(int mode, String id_token, String apple_uid) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("mode", mode);
			ob.put("token", id_token);
			ob.put("apple_uid", apple_uid);
			getCommonsdkParms(ob);
			LmGameLogger.d("apple login params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "login", false);
			LmGameLogger.d("apple login url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Binds an email to an existing user; the password pair and the code are sent together, and
	 * maskParams hides all three in the log.
	 */
	public String bindAccountByEmail(String userId,String account, String code, String channel, String password,String password_confirm,String codeSign, String codeTimeout) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("user_id", userId);
			ob.put("email",account);
			ob.put("code",code);
			ob.put("code_sign",codeSign);
			ob.put("code_timeout",codeTimeout);
			ob.put("channel",channel);
			ob.put("password", password);
			ob.put("password_confirm", password_confirm);
			getCommonsdkParms(ob);
			LmGameLogger.d("bind account params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "bind_email",false);
			LmGameLogger.d("bind account url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	//注销账号
	public String unsubscribeAccount(String userId) {
		// Builds the account-cancellation URL from the user id alone and, like the other builders,
		// returns an empty string if the JSON cannot be built.
		try {
			JSONObject ob = new JSONObject();
			ob.put("user_id", userId);
			getCommonsdkParms(ob);
			LmGameLogger.d("accountCancellation params: " + ob.toString());
			String url = getDataUrl(ob.toString(), "user", "accountCancellation",false);
			LmGameLogger.d("accountCancellation url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Shares the user/register action with register, but sends the password pair and all code
	 * fields together whatever the mode.
	 */
	public String registerByEmail(int mode,String password, String password_confirm,String account,String code,String codeSign, String codeTimeout) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("mode",mode);
			ob.put("password", password);
			ob.put("password_confirm", password_confirm);
			ob.put("account",account);
			ob.put("code",code);
			ob.put("code_sign",codeSign);
			ob.put("code_timeout",codeTimeout);
			getCommonsdkParms(ob);
			LmGameLogger.d("register params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "register",false);
			LmGameLogger.d("register url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Uses ct "test" with ac unBind; otherwise built like every other request.
	 */
	public String unBind(String user_id) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("user_id", user_id);
			getCommonsdkParms(ob);
			LmGameLogger.d("unBind params: " + ob.toString());
			String url = getDataUrl(ob.toString(), "test", "unBind",false);
			LmGameLogger.d("unBind url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Password login; the mode value is sent as given, so the caller chooses it.
	 */
	public String login(int mode, String userName, String password) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("mode", mode);
			ob.put("account",userName);
			ob.put("password",password);
			getCommonsdkParms(ob);
			LmGameLogger.d("login params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "login",false);
			LmGameLogger.d("login url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Code login; the caller supplies the mode along with the code, signature and timeout.
	 */
	public String login(int mode, String account, String code, String codeSign, String codeTimeout) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("mode", mode);
			ob.put("account",account);
			ob.put("code",code);
			ob.put("code_sign",codeSign);
			ob.put("code_timeout",codeTimeout);
			getCommonsdkParms(ob);
			LmGameLogger.d("login params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "login",false);
			LmGameLogger.d("login url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Shorthands for the seven-argument login that returns a URL: mode 0 with account and
	 * password, or mode 1 with the code fields.
	 */
	public String login(String userName,String password) {
		return login(0,userName,password,"","","","");
	}

	/**
	 * Delegates to the overload that takes an ApiCallBack.
	 */
	public void login(String userName,String password, ApiCallBack apicallback){
		login(0,userName,password,"","","","",apicallback);
	}
	public String login(String account, String code, String codeSign, String codeTimeout) {
		return login(1,"","", account, code, codeSign, codeTimeout);
	}

	public void login(int mode, String userName, String password,String account,String code, String codeSign, String codeTimeout,ApiCallBack apicallback){
		try {
			JSONObject ob = new JSONObject();

			ob.put("mode", mode);
			if(mode==0) {
				ob.put("account", userName);
				ob.put("password", password);
			}else{
				ob.put("account", account);
				ob.put("code", code);
				ob.put("code_sign", codeSign);
				ob.put("code_timeout", codeTimeout);
			}
			getCommonsdkParms(ob);
			LmGameLogger.d("login params: " + maskParams(ob));
			// ct is empty and getDataUrl drops the empty ac, so this URL differs from the one the
			// seven-argument login returns for the same input; it is only logged here.
			String url = getDataUrl(ob.toString(), "", "",false);
			LmGameLogger.d("login url: " + url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//日志输出时隐藏密码、令牌和验证码
	private static String maskParams(JSONObject ob) {
		// Works on a copy made by serializing and reparsing, so the request object keeps its real
		// values. Each listed key that is present is replaced by three asterisks, and if reparsing
		// fails the log gets an empty string instead of the raw parameters.
		try {
			JSONObject copy = new JSONObject(ob.toString());
			String[] keys = {"password", "password_confirm", "new_password", "token", "login_token", "code"};
			for (String key : keys) {
				if (copy.has(key)) {
					copy.put(key, "***");
				}
			}
			return copy.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * Encrypts the JSON with a key derived from the current Unix second: ts is milliseconds
	 * divided by 1000 (12345 ms gives "12"), its MD5 string is doubled and passed through
	 * StrUtil.getEvenStr, and the result keys Encryption.encrypt. ts is sent alongside p, and
	 * replies are decrypted with the same derivation from their own ts in decryptResponseResult
	 * and parseJsonData.
	 */
	public String getDataUrl(String data,String ct,String ac,boolean isRequestLog) {
		String ts  = ""+System.currentTimeMillis()/1000;
		String tsMD5 = MD5Provider.md5string(ts);
		String s = tsMD5 + tsMD5;
		String keyString = StrUtil.getEvenStr(s);
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("ct",ct);
		if(!TextUtils.isEmpty(ac)) {
			params.put("ac", ac);
		}
		params.put("p",Encryption.encrypt(data,keyString));
		params.put("ts",ts);
		return getUrl(params, isRequestLog);
	}

	/**
	 * URL-returning twin of the callback overload: mode 0 sends account and password, any other
	 * mode sends the account with the code fields, and the request goes to user/login.
	 */
	public String login(int mode, String userName, String password,String account,String code, String codeSign, String codeTimeout) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("mode", mode);
			if(mode==0) {
				ob.put("account", userName);
				ob.put("password", password);
			}else{
				ob.put("account", account);
				ob.put("code", code);
				ob.put("code_sign", codeSign);
				ob.put("code_timeout", codeTimeout);
			}
			getCommonsdkParms(ob);
			LmGameLogger.d("login params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "login",false);
			LmGameLogger.d("login url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 手机登陆认证
	 * @param mode
	 * @param userToken
	 * @param mobile
	 * @return
	 */
	public String phoneLoginAuth(String mode,String userToken,String mobile){
		// mode is sent as a string here, unlike the int used by the other logins; the login token
		// is masked in the log.
		try {
			JSONObject ob = new JSONObject();
			ob.put("mode",mode);
			ob.put("login_token",userToken);
			ob.put("operator", mobile);
			getCommonsdkParms(ob);
			LmGameLogger.d("phoneAutoLogin params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "login",false);

			LmGameLogger.d("phoneLoginAuth url: " + url);
			return url;
		}catch (JSONException e){
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Requests a verification code for a phone number; pos carries the mode, and the request uses
	 * ct send_code with no action.
	 */
	public String sendCode(int mode, String account) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("phone",account);
			ob.put("pos", mode);
			getCommonsdkParms(ob);
			LmGameLogger.d("send code params: " + ob.toString());
			String url = getDataUrl(ob.toString(), "send_code", "",false);
			LmGameLogger.d("send code url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Email variant: user_id is included only for modes 3 and 5, so for other modes the third
	 * argument is ignored.
	 */
	public String sendCode(int mode, String account, String user_id) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("email",account);
			ob.put("pos", mode);
			if(mode==5||mode==3)
				ob.put("user_id",user_id);
			getCommonsdkParms(ob);
			LmGameLogger.d("send code params: " + ob.toString());
			String url = getDataUrl(ob.toString(), "send_email", "send_code",false);
			LmGameLogger.d("send code url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}



	/**
	 * Each role or server field from SdkCenterManager's current role data is added only when that
	 * data exists and the value is non-empty. An account bound before any role is set therefore
	 * sends none of them. The request goes to user/bindOauth, shared with bindFaceBookAccount.
	 */
	public String bindGoogleAccount(String userId,int mode, String idToken) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("mode",mode);
			ob.put("user_id",userId);
			if(SdkCenterManager.getInstance().roleData != null && SdkCenterManager.getInstance().roleData.getRoleId() != null && !TextUtils.isEmpty(SdkCenterManager.getInstance().roleData.getRoleId())) {
				ob.put("role_id", SdkCenterManager.getInstance().roleData.getRoleId());
			}

			if(SdkCenterManager.getInstance().roleData != null && SdkCenterManager.getInstance().roleData.getRoleName() != null && !TextUtils.isEmpty(SdkCenterManager.getInstance().roleData.getRoleName())) {
				ob.put("role_name", SdkCenterManager.getInstance().roleData.getRoleName());
			}

			if(SdkCenterManager.getInstance().roleData != null && SdkCenterManager.getInstance().roleData.getServerId() != null && !TextUtils.isEmpty(SdkCenterManager.getInstance().roleData.getServerId())) {
				ob.put("server_id", SdkCenterManager.getInstance().roleData.getServerId());
			}

			if(SdkCenterManager.getInstance().roleData != null && SdkCenterManager.getInstance().roleData.getServerName() != null && !TextUtils.isEmpty(SdkCenterManager.getInstance().roleData.getServerName())) {
				ob.put("server_name", SdkCenterManager.getInstance().roleData.getServerName());
			}

			ob.put("token",idToken);
			getCommonsdkParms(ob);
			LmGameLogger.d("bindGoogleAccount params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "bindOauth",false);
			LmGameLogger.d("bindGoogleAccount url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same as bindGoogleAccount, plus fb_uid.
	 */
	public String bindFaceBookAccount(String userId,int mode, String idToken,String fbUid) {
		try {
			JSONObject ob = new JSONObject();

			ob.put("mode",mode);

			if(SdkCenterManager.getInstance().roleData != null && SdkCenterManager.getInstance().roleData.getRoleId() != null && !TextUtils.isEmpty(SdkCenterManager.getInstance().roleData.getRoleId())) {
				ob.put("role_id", SdkCenterManager.getInstance().roleData.getRoleId());
			}

			if(SdkCenterManager.getInstance().roleData != null && SdkCenterManager.getInstance().roleData.getRoleName() != null && !TextUtils.isEmpty(SdkCenterManager.getInstance().roleData.getRoleName())) {
				ob.put("role_name", SdkCenterManager.getInstance().roleData.getRoleName());
			}

			if(SdkCenterManager.getInstance().roleData != null && SdkCenterManager.getInstance().roleData.getServerId() != null && !TextUtils.isEmpty(SdkCenterManager.getInstance().roleData.getServerId())) {
				ob.put("server_id", SdkCenterManager.getInstance().roleData.getServerId());
			}

			if(SdkCenterManager.getInstance().roleData != null && SdkCenterManager.getInstance().roleData.getServerName() != null && !TextUtils.isEmpty(SdkCenterManager.getInstance().roleData.getServerName())) {
				ob.put("server_name", SdkCenterManager.getInstance().roleData.getServerName());
			}

			ob.put("user_id",userId);
			ob.put("token",idToken);
			ob.put("fb_uid",fbUid);
			getCommonsdkParms(ob);
			LmGameLogger.d("bindFaceBookAccount params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "bindOauth",false);
			LmGameLogger.d("bindFaceBookAccount url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The new password goes under new_password with its confirmation, together with the code
	 * fields, and the request uses user/password.
	 */
	public String modifyPswByCode(int mode,  String user_id,String password, String password_confirm,String code, String code_sign,
	                              String code_timeout) {
        try {
            JSONObject ob = new JSONObject();
            ob.put("mode",mode);
            ob.put("user_id", user_id);
            ob.put("new_password", password);
            ob.put("password_confirm", password_confirm);
            ob.put("code", code);
            ob.put("code_sign", code_sign);
            ob.put("code_timeout", code_timeout);
            getCommonsdkParms(ob);
            LmGameLogger.d("modifypsw by code params: " + maskParams(ob));
			String url = getDataUrl(ob.toString(), "user", "password",false);
            LmGameLogger.d("modifypsw by code url: " + url);
            return url;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

	public String bindPhone(String phone, String code, String code_sign,
	                        String code_timeout) {
		// Takes the user id from the current session rather than from an argument; the broad catch
		// turns a missing session into an empty-string result.
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("user_id", CallbackResultService.mSession.sessionId);
			paramJson.put("phone", phone);
			paramJson.put("code", code);
			paramJson.put("code_sign", code_sign);
			paramJson.put("code_timeout", code_timeout);
			getCommonsdkParms(paramJson);
			// bind_phone
			String url = getDataUrl(paramJson.toString(), "user", "bind_phone",false);

			LmGameLogger.d("bind_phone url = " + url);
			return url;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * pos carries the mode, and is_cp is sent as given.
	 */
	public String addRealName(int mode,String uid,String realName,String idNumber,String is_cp) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("user_id",uid);
			ob.put("real_name",realName);
			ob.put("id_number",idNumber);
			ob.put("pos",mode);
			ob.put("is_cp",is_cp);
			getCommonsdkParms(ob);
			LmGameLogger.d("add real name params: " + ob.toString());
			String url = getDataUrl(ob.toString(), "user", "real_name",false);
			LmGameLogger.d("add real name url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Builds the online-time report URL; the caller performs the request.
	 */
	public String uploadAccountTimes(String user_id, String game_id, long online_time) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("user_id",user_id);
			ob.put("game_id",game_id);
			ob.put("online_time",online_time);
			getCommonsdkParms(ob);
			String url = getDataUrl(ob.toString(), "user", "user_online_time",false);

			LmGameLogger.d("uploadAccountTimes url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sends stored menu statistics to the log server and returns early when LogUtil has none;
	 * user_id is 0 until a session exists. The reply goes to the handler as MENU_LOG, which resets
	 * the statistics only on code 0, so a failed upload leaves them stored for a later call.
	 */
	public void sendMenuLog() {
		try {
			JSONObject ob = new JSONObject();
			Object session_id = 0;
			if(null!=CallbackResultService.mSession){
				session_id = CallbackResultService.mSession.sessionId;
			}
			ob.put("user_id", session_id);
			LmGameLogger.d("send menu log request", "sendLog");
			String statistics = LogUtil.getMenuLog(mContext);
			ob.put("statistics", statistics);
			if(TextUtils.isEmpty(statistics))
				return;
			getCommonsdkParms(ob);
			String url = getDataUrl(ob.toString(), "log", "menu_log",true);
			LmGameLogger.d("send menu log url: " + url, "sendLog");
			getHttpRequest(MENU_LOG, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Same pattern as sendMenuLog, but statistics are generated with firstSend, and the empty
	 * check runs before the field is added.
	 */
	public void sendFloatViewLog() {
		try {
			JSONObject ob = new JSONObject();
			Object session_id = 0;
			if(null!=CallbackResultService.mSession){
				session_id = CallbackResultService.mSession.sessionId;
			}
			ob.put("user_id", session_id);
			LmGameLogger.d("send float view log request", "sendLog");
			String statistics = LogUtil.generateFloatViewLog(firstSend,mContext);
			if(TextUtils.isEmpty(statistics))
				return ;
			ob.put("statistics", statistics);
			getCommonsdkParms(ob);
			LmGameLogger.d("send float view log params: " + ob.toString(), "sendLog");
			String url = getDataUrl(ob.toString(), "log", "buoy_log",true);

			LmGameLogger.d("send float view log url: " + url, "sendLog");
			getHttpRequest(FLOAT_VIEW_LOG, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 用户注册日志
	 */
	public void userRegLog(String userId,int type){
		// Sends the registration log with type 0, which matches no handler case, so the reply is
		// only logged and nothing is reset.
		try {
			JSONObject ob = new JSONObject();
			ob.put("user_id", userId);
			ob.put("type", type);
			getCommonsdkParms(ob);
			String url = getDataUrl(ob.toString(), "log", "sdk_user_reg_log",true);
			LmGameLogger.d("send float view log url: " + url, "lm_sdk");
			getHttpRequest(0, url);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Anonymous event: only name and value are filled, and every user, role and server field is
	 * sent as an empty string. Returns the log-server URL for the caller to request.
	 */
	public String uploadEvent(FusionUploadEventData params, String eventName){
		try {
			JSONObject ob = new JSONObject();
			ob.put("event_name", eventName);
			ob.put("user_id", "");
			ob.put("event_value", params.getEventValue());
			ob.put("server_id", "");
			ob.put("role_id", "");
			ob.put("role_name", "");
			ob.put("server_name", "");
			ob.put("role_level","");
			ob.put("balance","");
			ob.put("vip_level","");
			ob.put("fighting","");
			ob.put("guild_name","");
			ob.put("guild_id","");
			getCommonsdkParms(ob);
			String url = getDataUrl(ob.toString(), "log", "eventReport",true);

			LmGameLogger.d("eventReport log url: " + url, "lm_sdk");

			return url;


		}catch (JSONException e){
			e.printStackTrace();
		}
	return "";
	}


	/**
	 * Full event with the user id and role data copied from params.
	 */
	public String uploadEvent(FusionUploadEventData params, String uid, String eventName){
		try {
			JSONObject ob = new JSONObject();
			ob.put("event_name", eventName);
			ob.put("user_id", uid);
			ob.put("event_value", params.getEventValue());
			ob.put("server_id", params.getServerId());
			ob.put("role_id", params.getRoleId());
			ob.put("role_name", params.getRoleName());
			ob.put("server_name", params.getServerName());
			ob.put("role_level",params.getRoleLevel());
			ob.put("balance",params.getBalance());
			ob.put("vip_level",params.getVipLevel());
			ob.put("fighting",params.getFighting());
			ob.put("guild_name",params.getGuild_name());
			ob.put("guild_id",params.getGuild_id());
			getCommonsdkParms(ob);
			String url = getDataUrl(ob.toString(), "log", "eventReport",true);

			LmGameLogger.d("eventReport log url: " + url, "lm_sdk");

			return url;


		}catch (JSONException e){
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Always sends user_id 0; statistics are reset on code 0 through LOGIN_REGISTER_LOG.
	 */
	public void sendLoginRegisterLog() {
		try {
			JSONObject ob = new JSONObject();
			LmGameLogger.d("send login register log request", "lm_sdk");
			ob.put("user_id", 0);
			String statistics = LogUtil.generateLoginRegisterLog(mContext);
			if(TextUtils.isEmpty(statistics))
				return;
			ob.put("statistics", statistics);

			getCommonsdkParms(ob);
			LmGameLogger.d("send login register log params: " + ob.toString(), "sendLog");
			String url = getDataUrl(ob.toString(), "log", "reg_step_log",true);
			LmGameLogger.d("send login register log url: " + url, "sendLog");
			getHttpRequest(LOGIN_REGISTER_LOG, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sends the notice event right away with type 0, so its reply clears nothing.
	 */
	public void sendNoticeLog(int type, String noticeId, String user_id) {
		try {
			JSONObject ob = new JSONObject();
			LmGameLogger.d("send notice log request", "sendLog");
			ob.put("user_id", user_id);
			ob.put("notice_id",noticeId);
			ob.put("type",type);
			getCommonsdkParms(ob);
			LmGameLogger.d("send notice log params: " + ob.toString(), "sendLog");
			String url = getDataUrl(ob.toString(), "log", "notice_log",true);
			LmGameLogger.d("send notice log url: " + url, "sendLog");
			getHttpRequest(0, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Catches every exception, so any failure yields an empty string.
	 */
	public String getUserInfo(String mUserId) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("user_id", mUserId);
			getCommonsdkParms(ob);
			String url = getDataUrl(ob.toString(), "user", "user_info",false);
			LmGameLogger.d("getUserInfo url: " + url);			return url;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The amount goes under charge_money as an int.
	 */
	public String chargeCheck(int amount,String uid) {
		try {
			JSONObject ob = new JSONObject();
			ob.put("user_id", uid);
			ob.put("charge_money", amount);
			getCommonsdkParms(ob);
			String url = getDataUrl(ob.toString(), "user", "charge_check",false);
			LmGameLogger.d("charge_check url: " + url);
			return url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Parses the server's user JSON into a Session, installs it as the global
	 * CallbackResultService.mSession, then persists it in the background. Type 6 marks the session
	 * for auto login, and gameId comes from the static field set by init. A null json leaves the
	 * current session untouched.
	 */
	public void saveData(int type,String json) {

		if(json!=null){
			User user = User.parseJson(json);
			Session session = new Session();
			session.mobile = user.getPhone();
			session.email = user.getEmail();
			session.sessionId = user.getUid();
			session.sign = user.getSign();
			session.timestamp = user.getTimestamp();
			session.oldId=user.getOld_uid();

			session.userName = user.getName();
			session.password = user.getPassword();
			session.chargeLimit = user.getChargeLimit();
			session.realNameStatus = user.getRealNameStatus();
			session.loginRealNameCfg = user.getLoginRealNameCfg();
			session.riskTipsCfg = user.getRiskTipsCfg();
			session.chargeLimitViewCfg = user.getChargeLimitViewCfg();
			session.gmUrl = user.getGmUrl();
			session.age = user.getAge();
			session.nickName = user.getNickname();
			session.onlineNonageCfg = user.getOnlineNonageCfg();
			session.mode = user.getMode();
			session.realNameUrl = user.getRealNameUrl();
			session.gameId = gameId;
			session.isVisitor = user.getIsVisitor();
			if(type==6)
				session.autoLogin=1;
			CallbackResultService.mSession = session;
			syncSession(session);
		}
	}
	/**
	 * Persists on a ThreadManager task, first to the external user file and then to UserDataBase,
	 * so the caller returns at once.
	 */
	public void syncSession(final Session session) {
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				UserDataBase data = UserDataBase.getInstance(mContext);
				saveUserDataSdcard(session);
				data.update(session);
			}
		});
	}

	private void saveUserDataSdcard(Session session) {
		// Skipped when external storage is not mounted; only name, password and mode are written,
		// to a file under FileUtil.INFO_DIR.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		UserInfo userinfo = new UserInfo(session.userName, session.password);
		userinfo.setMode(session.mode);
		String file = FileUtil.INFO_DIR + "USER.DAT";
		LmGameLogger.d("保存到=" + file);
		UserFileUtil.getInstance(file).saveUser(userinfo, mContext);
	}

	public void getNetBitmap(final String url,final ImageView imageView){

		if(TextUtils.isEmpty(url))return;
		// Created without a Looper, so it binds to the calling thread's looper. This method must
		// therefore be called from a thread that has one, and the ImageView is updated there. what
		// 1 carries a fresh download in the bundle; what 2 is a cache hit, and the bitmap is read
		// from mapBitmaps again.
		final Handler bitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String urls = msg.getData().getString("url");
					Bitmap bitmap = msg.getData().getParcelable("bitmap");
					ImageView img = (ImageView) msg.obj;
					img.setImageBitmap(bitmap);
				}else if(msg.what == 2){
					String urls = msg.getData().getString("url");
					ImageView img = (ImageView) msg.obj;
					if (mapBitmaps.containsKey(urls)) {
						Bitmap bitmap = mapBitmaps.get(urls);
						img.setImageBitmap(bitmap);
					}
				}
			}
		};

		//后台线程加载图片
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				// A cached entry is used first; otherwise the bitmap is downloaded and cached
				// under its URL before being sent, so later calls for the same URL skip the
				// network.
				if(mapBitmaps != null && mapBitmaps.containsKey(url)){
					bitmap = mapBitmaps.get(url);
					message.what = 2;
				}
				if(bitmap == null) {
					bitmap = getNetBitmap(url);
					message.what = 1;
					bundle.putParcelable("bitmap", bitmap);
					mapBitmaps.put(url,bitmap);
				}
				if(bitmap != null) {
					message.setData(bundle);
					message.obj = imageView;
					bitHandler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Loads a normal and a pressed image in two parallel tasks. The handler keeps each bitmap in a
	 * field, so the order of arrival does not matter. what 1 and 3 bring fresh downloads, and 2
	 * and 4 cache hits. An empty URL for either means nothing is loaded.
	 */
	public void getNetBitmap(final String defaultUrl,final String clickUrl,final ImageView imageView){

		if(TextUtils.isEmpty(defaultUrl) || TextUtils.isEmpty(clickUrl))return;
		final Handler bitHandler = new Handler() {
			Bitmap defaultBitmap;
			Bitmap clickBitmap;
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					defaultBitmap = msg.getData().getParcelable("defaultBitmap");
				}else if(msg.what == 2){
					String urls = msg.getData().getString("defaultUrl");
					if (mapBitmaps.containsKey(urls)) {
						defaultBitmap = mapBitmaps.get(urls);
					}
				}else if(msg.what == 3){
					clickBitmap = msg.getData().getParcelable("clickBitmap");
				}else if(msg.what == 4){
					String urls = msg.getData().getString("clickUrl");
					if (mapBitmaps.containsKey(urls)) {
						clickBitmap = mapBitmaps.get(urls);
					}
				}
				// Checked after every message, so the state-list drawable is set as soon as the
				// second bitmap lands.
				if(defaultBitmap != null && clickBitmap != null) {
					ImageView img = (ImageView) msg.obj;
					img.setImageDrawable(Utils.getStateListDrawable(mContext, defaultBitmap, clickBitmap));
				}
			}
		};

		//后台线程加载图片
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("defaultUrl", defaultUrl);
				if(mapBitmaps != null && mapBitmaps.containsKey(defaultUrl)){
					bitmap = mapBitmaps.get(defaultUrl);
					message.what = 2;
				}
				if(bitmap == null) {
					bitmap = getNetBitmap(defaultUrl);
					message.what = 1;
					bundle.putParcelable("defaultBitmap", bitmap);
					mapBitmaps.put(defaultUrl,bitmap);
				}
				if(bitmap != null) {
					message.setData(bundle);
					message.obj = imageView;
					// A task sends nothing when its bitmap is null, and then the drawable is never
					// set.
					bitHandler.sendMessage(message);
				}
			}
		});

		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("clickUrl", clickUrl);
				if(mapBitmaps != null && mapBitmaps.containsKey(clickUrl)){
					bitmap = mapBitmaps.get(clickUrl);
					message.what = 4;
				}
				if(bitmap == null) {
					bitmap = getNetBitmap(clickUrl);
					message.what = 3;
					bundle.putParcelable("clickBitmap", bitmap);
					mapBitmaps.put(clickUrl,bitmap);
				}
				if(bitmap != null) {
					message.setData(bundle);
					message.obj = imageView;
					bitHandler.sendMessage(message);
				}
			}
		});
	}

	/**
	 *  根据url查询网络的bitmap
	 * @param url
	 * @return
	 */
	public Bitmap getNetBitmap(String url){

		// Tries the download at most twice with a five-second read timeout. Once a stream has been
		// obtained and closed the loop stops, so a second attempt happens only when the first
		// failed before that. If decoding yields null, the bundled drawable named lmsdk_cat is
		// returned instead.
		HttpURLConnection connection=null;
		Bitmap bitmap = null;
		InputStream in = null;
		int reconnections = 2;
		for(int i = 0; i < reconnections; i++) {
			try {

				URL urls = new URL(url);
				connection = (HttpURLConnection) urls.openConnection();
				connection.setReadTimeout(5000);
				in = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if(null != connection) {
					connection.disconnect();
				}
				if (in != null) {
					try {
						in.close();
						//已拿到输入流时不再重试，解码失败时用默认图
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(bitmap == null){
			bitmap = drawableToBitmap(mContext.getResources().getDrawable(mContext.getResources().getIdentifier("lmsdk_cat", "drawable", mContext.getPackageName())));
		}
		return bitmap;
	}

	/**
	 * drawable 转bitmap
	 * @param drawable
	 * @return
 	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		// The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		return bitmap;
	}


	/**
	 * Joins all lines with their line breaks removed; a read error returns an empty string and
	 * discards what was read. The reader and the stream are both closed in every case.
	 */
	protected String readJsonData(InputStream in) {
		if (in == null) return "";
		StringBuilder sb = new StringBuilder();
		String line;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			return "";
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 组装请求url,如果传入的params不为空就将参数加到url中
	 * @param params
	 * @return
	 */
	protected String getUrl(HashMap<String, String> params,boolean isRequestLog) {
		// Log requests go to Constants.LOG_SEND_URL and the rest to
		// Constants.BASIC_GAMECENTER_URL. Parameters are appended as key=value in HashMap
		// iteration order, which is unspecified, with ? before the first and & before the rest;
		// null or empty values become key=. getDataUrl always supplies ct, p and ts, so its maps
		// are never empty.
		String url    = "";
		if(isRequestLog){
			url = Constants.LOG_SEND_URL;
		}else{
			url = Constants.BASIC_GAMECENTER_URL;
		}
		if (params != null) {
			StringBuffer pValue = null;
			Iterator<String> it = params.keySet().iterator();

			while (it.hasNext()) {
				String key = it.next();
				String value = params.get(key);
				if(TextUtils.isEmpty(value)){
					value="";
				}
				if (pValue == null) {
					pValue = new StringBuffer();
					pValue.append("?");
				} else {
					pValue.append("&");
				}


				pValue.append(key);
				pValue.append("=");
				pValue.append(value);
			}
			url += pValue.toString();
		}
		return url;
	}



	/**
	 * Returns false when there is no active network.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnectedOrConnecting();
		}
		return false;
	}


	/**
	 * Compares the active network's extra info, ignoring case, with three WAP access point names;
	 * no extra info means false.
	 */
	private static boolean isCmwapType(Context ctx) {
		boolean is_cmwap = false;
		ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		String extra = info.getExtraInfo();
		if (extra == null) {
			return false;
		}
		if ("cmwap".equalsIgnoreCase(extra) || "3gwap".equalsIgnoreCase(extra) || "uniwap".equalsIgnoreCase(extra)) {
			is_cmwap = true;
		}
		 return is_cmwap;
	}

	/**
	 * Returns null without an active network, otherwise the extra info when it is non-empty, else
	 * the type name such as WIFI or MOBILE.
	 */
	public static String getNetworkTypeName(Context ctx) {
		ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		if (info == null) {
			return null;
		}
		String extra = info.getExtraInfo();
		if (extra == null || extra.length() <= 0) {
			return info.getTypeName();
		} else {
			return extra;
		}
	}

	/**
	 * Issues a GET and posts a non-empty reply to handler with what set to type; empty replies and
	 * errors are dropped, so the handler never sees a failed request.
	 */
	private void getHttpRequest(final int type, String url) {
		HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.GET, url,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							return;
						}
						final Message msg = new Message();
						msg.obj = response;
						msg.what = type;
						handler.sendMessage(msg);
					}

				},new ResponseErrorListener(){

					@Override
					public void onErrorResponse(Exception error) {
					}
				});
	}

	/**
	 * Reverses getDataUrl: data.d is decrypted with the key derived from data.ts. Missing data, d
	 * or ts throws JSONException to the caller.
	 */
	public String decryptResponseResult(String result) throws JSONException {
		JSONObject resultJson = new JSONObject(result);
		String p = resultJson.getJSONObject("data").getString("d");
		String ts = resultJson.getJSONObject("data").getString("ts");
		String tsMD5 = MD5Provider.md5string(ts);
		String s = tsMD5 + tsMD5;
		String keyString = StrUtil.getEvenStr(s);
		String deResult = Encryption.decrypt(p, keyString);
		LmGameLogger.d("decrypt result: " + deResult);
		return deResult;
	}

	/**
	 * code is read with getString, which also turns a numeric 0 into "0", so {"code":0} and
	 * {"code":"0"} both count as accepted. Any other code, or unparsable JSON, keeps the stored
	 * statistics, and an accepted float-view upload also clears firstSend.
	 */
	private void dealLogSendResult(int type, String result) {
		if (TextUtils.isEmpty(result)) {
			return;
		}
		try {
			LmGameLogger.d(result, "sendLog");
			JSONObject object = new JSONObject(result);
			String code = object.getString("code");
			if ("0".equals(code)) {
				if (type == FLOAT_VIEW_LOG) {
					LogUtil.resetFloatViewLog(mContext);
					firstSend = false;
				} else if (type == LOGIN_REGISTER_LOG) {
					LogUtil.resetLoginRegisterLog(mContext);
				} else if (type == MENU_LOG) {
					LogUtil.resetMenuLog(mContext);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same decryption as decryptResponseResult, but it catches every error and returns null when
	 * there is no data object or anything fails before decryption completes.
	 */
	public String parseJsonData(String result){
		String result_decrypt = null ;
		String result_d = "";
		String result_ts = "";
		try{
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.has("data")){
				result_d = jsonObject.getJSONObject("data").getString("d");
				result_ts = jsonObject.getJSONObject("data").getString("ts");
				String tsMD5 = MD5Provider.md5string(result_ts);
				String decryptkey = StrUtil.getEvenStr(tsMD5 + tsMD5);
				result_decrypt = Encryption.decrypt(result_d, decryptkey);
				LmGameLogger.d("parseJsonData = "+result_decrypt);
			}
		}catch (JSONException e){
			LmGameLogger.d("parseJsonData exception ");
			e.printStackTrace();
		}catch (Throwable e){
			//其他异常忽略，返回已得到的结果
		}
		return result_decrypt;
	}


}
