/*
 * Builds server URLs from an API tag and a request type, sends them through the inherited
 * httpClient, and routes every response through printLogHandler before it reaches the caller's
 * handler. The request method saves the caller's tag, type, params, handler and map in instance
 * fields, and printLogHandler reads them back when it forwards callbacks. When the server reports
 * an invalid token, printLogHandler clears the stored token, records the failed tag in
 * request_code and opens login. A later LOGIN response on this same instance saves the new token
 * and sends the saved request again. Downloads skip the network check and this handler.
 */
package com.galberio.citymanager.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.LoginActivity;
import com.galberio.citymanager.beans.Resp;
import com.galberio.easyandroid.FFActivity;
import com.galberio.easyandroid.FFApplication;
import com.galberio.easyandroid.helpers.BaseHttpHelper;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.views.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class HttpHelper extends BaseHttpHelper {

	public static final String SERVER_IP_PROT_DEV = "http://203.0.113.10:8080";
    public static final String SERVER_IP_PROT_REL = "http://203.0.113.20:8080";

	/**
	 * Resolved once, when the class loads: isDevMode in config 1, which defaults to false, selects
	 * the development server; otherwise the release server is used.
	 */
	public static final String HTTP_PRIX_IP_PROT = FFApplication.getApplication().getConfig(1)
			.getBoolean("isDevMode", false) ? SERVER_IP_PROT_DEV : SERVER_IP_PROT_REL;
	public static final String HTTP_PRIX = HTTP_PRIX_IP_PROT + "/jncg-api";
	
	/**
	 * Base URL for downloadQiNiuFile; unlike HTTP_PRIX, it already ends in a slash.
	 */
	public static final String DOMAIN_NORMAL = "http://files.example/";

	/**
	 * A value of 100 means no resend is pending; any other value is the ordinal of the request
	 * that failed on an invalid token. The enum has far fewer than 100 constants, so the two
	 * meanings never collide.
	 */
	private int request_code = 100;
	private ReqAPI request_tag;
	private ReqType reqType;
	private FFRequestParams request_params;
	private FFHttpRespHandler handler;
	private Map<String, String> map;
	private Activity activity;
	/**
	 * Static, so every instance shares it: it is true from any request's start until that
	 * request's finish, and it is read only to hide the no-network toast.
	 */
	private static boolean isRequesting = false;

	/**
	 * Each tag's ordinal is the request tag handed to httpClient and returned to the callbacks, so
	 * reordering the constants changes those numbers.
	 */
	public enum ReqAPI {
		// 登陆
		LOGIN,
		// 注册
		REGISTER,
		// 获取验证码
		GETCODE,
		// 完善信息
		PROFILE,
		// 找回密码
		FORGOT,
		// 重设密码
		RESET,
		// 检举投诉
		COMPLAIN,
		// 认证类别
		CATEGORY,
		// 实名认证
		CERT,
		// 实名认证资料
		CERTMAIN,
		// 地区
		DISTRICT,
		// 便民服务
		CONVENIENCE,
		// 提交建议
		SUGGEST,
		// 文章列表
		ARTICLE,
		// 文章详情
		ARTICLEDETAIL,
		// 奖惩名单
		PUNISH,
		// 奖惩详情
		PUNISHDETAIL,
		// 消息列表
		MESSAGE,
		// 消息详情
		MESSAGEDETAIL,
		// 新版本
		USERNEW,
		// 下载文件
		DOWNLOADFILE,
		// 获取用户信息
		USER,
		// 编辑用户信息
		EDITUSER,
		//获取七牛token
        UPTOKEN
	}

	public enum ReqType {
		// put
		PUT,
		// get请求
		GET,
		// post
		POST,
		// download方式
		DOWNLOAD,
		// delete
		DELETE
	}

	public HttpHelper(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * These short overloads fill in POST, an empty params object and no map.
	 */
	public void request(ReqAPI requestTag, FFHttpRespHandler handler) {
		request(requestTag, ReqType.POST, new FFRequestParams(), handler, null);
	}

	public void request(ReqAPI requestTag, ReqType reqType, FFHttpRespHandler handler) {
		request(requestTag, reqType, new FFRequestParams(), handler, null);
	}

	public void request(ReqAPI requestTag, FFRequestParams params, FFHttpRespHandler handler) {
		request(requestTag, ReqType.POST, params, handler, null);
	}

	public void requestWithMap(ReqAPI requestCode, FFRequestParams params, FFHttpRespHandler handler,
			Map<String, String> map) {
		request(requestCode, ReqType.POST, params, handler, map);
	}

	public void request(ReqAPI requestTag, ReqType reqType, FFRequestParams params, FFHttpRespHandler handler,
			Map<String, String> map) {
		if (isNetWorkAvailable(this.context)) {

			// 重新登录后重发时保留原请求；其他新请求不再等待重发
			if (request_code == 100 || requestTag != ReqAPI.LOGIN && handler != printLogHandler) {
				request_code = 100;
				this.request_tag = requestTag;
				this.reqType = reqType;
				this.request_params = params;
				this.handler = handler;
				this.map = map;
			}
			String url = HTTP_PRIX;

			// The URL is fully built during this call, and the map is read only for the id or
			// categoryCode path segment. For example, ARTICLE with categoryCode 06 becomes
			// HTTP_PRIX + /article/06, and a tag with no GET branch is sent to HTTP_PRIX itself.
			if (reqType == ReqType.GET) {
				if (requestTag == ReqAPI.COMPLAIN) {
					// 检举投诉
					url += "/complaint";
					if (map != null && map.containsKey("id")) {
						url += "/" + map.get("id");
					}
				} else if (requestTag == ReqAPI.CATEGORY) {
					// 认证类别
					url += "/cert/category";
				} else if (requestTag == ReqAPI.DISTRICT) {
					// 地区
					url += "/district";
				} else if (requestTag == ReqAPI.CONVENIENCE) {
					// 便民服务
					url += "/convenience";
					if (map != null && map.containsKey("categoryCode")) {
						url += "/" + map.get("categoryCode");
					}
				} else if (requestTag == ReqAPI.ARTICLE) {
					// 文章列表
					url += "/article";
					if (map != null && map.containsKey("categoryCode")) {
						url += "/" + map.get("categoryCode");
					}
				} else if (requestTag == ReqAPI.ARTICLEDETAIL) {
					// 文章详情
					url += "/article/detail";
					if (map != null && map.containsKey("id")) {
						url += "/" + map.get("id");
					}
				} else if (requestTag == ReqAPI.CERT) {
					// 实名认证
					url += "/cert";
					if (map != null && map.containsKey("id")) {
						url += "/" + map.get("id");
					}
				} else if (requestTag == ReqAPI.CERTMAIN) {
					// 实名认证资料
					url += "/cert/matinf";
				} else if (requestTag == ReqAPI.PUNISH) {
					// 奖惩名单
					url += "/penalty/list";
				} else if (requestTag == ReqAPI.PUNISHDETAIL) {
					// 奖惩详情
					url += "/penalty";
					if (map != null && map.containsKey("id")) {
						url += "/" + map.get("id");
					}
				} else if (requestTag == ReqAPI.MESSAGE) {
					// 消息列表
					url += "/message/list";
				} else if (requestTag == ReqAPI.MESSAGEDETAIL) {
					// 消息详情
					url += "/message";
					if (map != null && map.containsKey("id")) {
						url += "/" + map.get("id");
					}
				} else if (requestTag == ReqAPI.USERNEW) {
					// 新版本
					url += "/user/new";
				} else if (requestTag == ReqAPI.USER) {
					// 用户信息
					url += "/user/profile";
				} else if (requestTag == ReqAPI.UPTOKEN) {
                    // 上传token
                    url += "/user/uptoken";
                }

				// The caller's handler never receives the response directly; printLogHandler
				// filters it and forwards it to the saved handler.
				httpClient.get(this.context, requestTag.ordinal(), url, params, printLogHandler);
			} else if (reqType == ReqType.POST) {
				if (requestTag == ReqAPI.LOGIN) {
					// 登陆
					url += "/auth/login";
				} else if (requestTag == ReqAPI.REGISTER) {
					// 注册
					url += "/auth/register";
				} else if (requestTag == ReqAPI.GETCODE) {
					// 获取验证码
					url += "/auth/captcha/sms";
				} else if (requestTag == ReqAPI.PROFILE) {
					// 完善信息
					url += "/user/profile";
				} else if (requestTag == ReqAPI.FORGOT) {
					// 找回密码
					url += "/user/password/reset";
				} else if (requestTag == ReqAPI.RESET) {
					// 重设密码
					url += "/user/password";
				} else if (requestTag == ReqAPI.COMPLAIN) {
					// 检举投诉
					url += "/complaint";
				} else if (requestTag == ReqAPI.CERT) {
					// 实名认证
					url += "/cert";
                } else if (requestTag == ReqAPI.SUGGEST) {
					// 意见建议
					url += "/feedback";
                } else if (requestTag == ReqAPI.EDITUSER) {
					// 编辑用户名和头像地址
					url += "/user/profile/other";
                }

				// PUT, DOWNLOAD and DELETE match neither branch, so for them nothing is sent and
				// no callback runs.
				httpClient.post(this.context, requestTag.ordinal(), url, params, printLogHandler);
			}
		} else {
			// With no active network, the toast appears only while no request is in flight; the
			// handler gets no callback in either case.
			if (!isRequesting) {
				CustomToast.toast(this.context, "请先连接网络");
			}
		}
	}

	private FFStringRespHandler printLogHandler = new FFStringRespHandler() {

		@Override
		public void onStart(int requestTag, String requestUrl) {
			if (activity != null && !activity.isFinishing()) {
				isRequesting = true;
				// Callbacks are forwarded in every case except a LOGIN response while a resend is
				// pending; that response is handled here instead.
				if (requestTag != ReqAPI.LOGIN.ordinal() || request_code == 100) {
					FFLogger.i(this, "onstart request tag=" + requestTag + " request url=" + requestUrl);

					handler.sendStartMsg(requestTag, requestUrl);
				}
			}
		}

		@Override
		public void onFailure(Throwable error, int requestTag, String requestUrl) {
			if (activity != null && !activity.isFinishing()) {
				if (requestTag != ReqAPI.LOGIN.ordinal() || request_code == 100) {
					handler.sendFailureMsg(error, requestTag, requestUrl);
				}
			}
		}

		@Override
		public void onSuccess(String content, int requestTag, String requestUrl) {
			if (activity != null && !activity.isFinishing()) {
				// 登录返回的内容含有token，不写入日志
				FFLogger.i(this, "onSuccess request tag=" + requestTag + " request url =" + requestUrl
						+ (requestTag == ReqAPI.LOGIN.ordinal() ? "" : " content=" + content));
				try {
					JSONObject json = new JSONObject(content);
					// getBoolean throws if success is missing or is not a boolean; that lands in
					// the catch and shows the bad-data toast instead of notifying the handler.
					boolean success = json.getBoolean("success");
					String msg = "";
					if (json.has("msg")) {
						msg = json.getString("msg");
					}
					// The invalid-token message must match exactly. The response is then not
					// forwarded, the stored token is cleared, login starts, and request_code is
					// left holding this tag.
					if (!success && msg.equals("token无效")) {
						request_code = requestTag;
						MainApp.prefer.setString(PreferHelper.STR_ACCESS_TOKEN, "");

						login();
						return;
					}
					// A failure that has a message ends with a toast alone, while a failure with
					// no msg is still forwarded below as success content.
					if (!success && !msg.equals("")) {
						CustomToast.toast(context, msg);
						return;
					}
					if (requestTag != ReqAPI.LOGIN.ordinal() || request_code == 100) {
						handler.sendSuccMsg(content, requestTag, requestUrl);
					} else {
						// Reached only for a LOGIN response while a resend is pending: the new
						// token is saved and added to the saved params, and the saved request is
						// sent again through printLogHandler, which leaves the saved state
						// untouched.
						Resp resp = Resp.fromJson(content);
						if (resp.success) {
							MainApp.prefer.setString(PreferHelper.STR_ACCESS_TOKEN, resp.data.accessToken);

							request_params.put("accessToken", MainApp.prefer.getString(PreferHelper.STR_ACCESS_TOKEN, ""));

							request(request_tag, reqType, request_params, printLogHandler, map);
						} else {
							// If the login fails, the next line casts context to FFActivity to
							// open LoginActivity; a failed cast is caught below and ends in the
							// bad-data toast.
							CustomToast.toast(context, "请先登录");
							((FFActivity) context).doActivity(LoginActivity.class.getName(), R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomToast.toast(context, "服务器返回异常数据");
				}

			}
		}

		@Override
		public void onFinish(int requestTag, String requestUrl) {
			// The flag is cleared before the activity check, so a finishing activity cannot leave
			// it set.
			isRequesting = false;
			if (activity != null && !activity.isFinishing()) {

				FFLogger.i(this, "onfinish request tag=" + requestTag + " request url=" + requestUrl);
				if (requestTag != ReqAPI.LOGIN.ordinal() || request_code == 100) {
					handler.sendFinishMsg(requestTag, requestUrl);
				}

			}
		}
	};

	/**
	 * 判断网络是否可用
	 * 
	 * @param ctx
	 * @return boolean
	 */
	public boolean isNetWorkAvailable(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// No active network, or one reported as unavailable, counts as offline.
		return networkInfo != null && networkInfo.isAvailable();
	}

	/** 文件下载 */
	public void download(ReqAPI requestTag, FFRequestParams params, FFHttpRespHandler handler) {
		String url = HTTP_PRIX + "/file/download";
		httpClient.download(requestTag.ordinal(), url, params, handler);
	}

	public void downloadFile(ReqAPI requestTag, FFRequestParams params, FFHttpRespHandler handler) {
		String url = HTTP_PRIX + "/file/";
		httpClient.download(requestTag.ordinal(), url, params, handler);
	}

	public void downloadQiNiuFile(ReqAPI requestTag, String filePath, String fileName, FFHttpRespHandler handler) {
		// Example: filePath docs/a.pdf and fileName a.pdf give DOMAIN_NORMAL +
		// docs/a.pdf?download/a.pdf, sent with no params.
		String url = DOMAIN_NORMAL + filePath + "?download/" + fileName;
		httpClient.download(requestTag.ordinal(), url, null, handler);
	}

	/**
	 * 登录
	 */
	private void login() {

		((BaseActivity) context).doActivity(LoginActivity.class.getName());
		// Follows the LoginActivity launch above, which requires context to be a BaseActivity.
		CustomToast.toast(context, "登录已失效，请重新登录");
	}

}
