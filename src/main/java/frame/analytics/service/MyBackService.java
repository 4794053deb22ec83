/*
 * Background service that handles three intent actions: a device log with the IMEI (which 110), a
 * batch of stored buried points (114), and an ad conversion whose which code, 115 to 118, follows
 * its conversion type. Each action builds a request through EventReporter and sends it with
 * runRequest on the service's worker thread. Replies are handled by which code in onRetryResponse.
 * For the point batch, LocalMicrospotUtil.pendingMode is raised before sending and lowered on a
 * reply or in onRequestError.
 */
package frame.analytics.service;

import android.content.Intent;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.LocalMicrospot;
import frame.analytics.LocalMicrospotUtil;
import frame.analytics.config.AppInfo;
import frame.analytics.config.ConversionIds;
import frame.analytics.report.EventReporter;
import frame.callback.TaskManager;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;
import frame.cache.SharedPrefsUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class MyBackService extends BaseService {
	
	private final String tag = "MyBackService";

	//系统创建服务时需要空参数的构造方法
	public MyBackService() {
		super(MyBackService.class.getName());
		Logger.d(tag, "is constructed");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.d(tag, "begin onHandleIntent");
		if (intent == null) {
			// 无 intent 时不做处理
		} else if (TextUtils.equals(intent.getAction(), "frame.analytics.service.MyBackService.AppActivateData")) {
			String imei = MyApplication.phoneInfo.imei;
			HttpRequest req = EventReporter.buildImeiRequest(imei);
			runRequest(req, 110, "submitDeviceLog");
		} else if (TextUtils.equals(intent.getAction(), "frame.analytics.service.MyBackService.SubmitMicrospot")) {
			User reUser = (User) intent.getSerializableExtra("loggedUser");
			// isNewUser defaults to true when the extra is missing.
			boolean isNewUser = intent.getBooleanExtra("isNewUser", true);
			LocalMicrospot microspot = LocalMicrospotUtil.loadMicrospot();
			// When no points are stored, or the count is zero, nothing is sent and pendingMode is
			// left unchanged.
			if (microspot != null && microspot.getTotalCount() > 0) {
				LocalMicrospotUtil.pendingMode = true;
				HttpRequest req = EventReporter.buildMicrospotRequest(reUser, isNewUser, microspot.toJson());
				runRequest(req, 114, "submitMicrospot");
			} else {
				Logger.d(tag, "暂无埋点记录");
			}
		} else if (TextUtils.equals(intent.getAction(), "frame.analytics.service.MyBackService.OCPAConversion")) {

			// Conversions need an IMEI because buildConversionRequest derives muid from it;
			// without one, only a log line is written.
			if (!TextUtils.isEmpty(MyApplication.phoneInfo.imei)) {
				//MOBILEAPP_ACTIVITE（激活）  MOBILEAPP_REGISTER(注册)  MOBILEAPP_ADDTOCART(下单)  MOBILEAPP_COST(付费)
				String conversionType = intent.getStringExtra("conversionType");
				String priceString = intent.getStringExtra("price");
				Double price = null;
				// A missing or unparsable price becomes null, which buildConversionRequest treats
				// as no value; for example "12.5" gives 12.5 and "abc" gives null.
				if(!TextUtils.isEmpty(priceString)) {
					try {
						price =  Double.parseDouble(priceString);
					} catch (NumberFormatException ex) {
						price = null;
					}
				}
	
				HttpRequest req = null;
				// The flavor branch is chosen by substring tests on a fixed string; within that
				// branch the current channel selects the credential set, and a channel in none of
				// the flavor's lists leaves req null, so nothing is sent.
				if ("lsazhuo_bnluzp".contains("company")) {
					
					if (Arrays.asList(ConversionIds.companyEmptyChannels).contains(AppInfo.channel))
						req = EventReporter.buildConversionRequest("", "", "", conversionType, MyApplication.phoneInfo.imei, ImageUrlUtils.getIpAddress(this), price);
					else if (Arrays.asList(ConversionIds.companyPrimaryChannels).contains(AppInfo.channel))
						req = EventReporter.buildConversionRequest("COMPANY_GDT_APP_ID", "COMPANY_GDT_ADVERTISER_ID", "COMPANY_GDT_SIGN_KEY", conversionType, MyApplication.phoneInfo.imei, ImageUrlUtils.getIpAddress(this), price);
	
				} else if ("lsazhuo_bnluzp".contains("skinPeeler")) {
					
					if (Arrays.asList(ConversionIds.skinPeelerPrimaryChannels).contains(AppInfo.channel))
						req = EventReporter.buildConversionRequest("SKIN_PEELER_GDT_APP_ID", "SKIN_PEELER_GDT_ADVERTISER_ID_1", "SKIN_PEELER_GDT_SIGN_KEY_1", conversionType, MyApplication.phoneInfo.imei, ImageUrlUtils.getIpAddress(this), price);
					else if (Arrays.asList(ConversionIds.skinPeelerSecondaryChannels).contains(AppInfo.channel))
						req = EventReporter.buildConversionRequest("SKIN_PEELER_GDT_APP_ID", "SKIN_PEELER_GDT_ADVERTISER_ID_2", "SKIN_PEELER_GDT_SIGN_KEY_2", conversionType, MyApplication.phoneInfo.imei, ImageUrlUtils.getIpAddress(this), price);
	
				} else if ("lsazhuo_bnluzp".contains("bjmeet_pretty")) {
					
					if (Arrays.asList(ConversionIds.prettyPrimaryChannels).contains(AppInfo.channel))
						req = EventReporter.buildConversionRequest("PRETTY_GDT_APP_ID", "PRETTY_GDT_ADVERTISER_ID_1", "PRETTY_GDT_SIGN_KEY_1", conversionType, MyApplication.phoneInfo.imei, ImageUrlUtils.getIpAddress(this), price);
					else if (Arrays.asList(ConversionIds.prettySecondaryChannels).contains(AppInfo.channel))
						req = EventReporter.buildConversionRequest("PRETTY_GDT_APP_ID", "PRETTY_GDT_ADVERTISER_ID_2", "PRETTY_GDT_SIGN_KEY_2", conversionType, MyApplication.phoneInfo.imei, ImageUrlUtils.getIpAddress(this), price);
	
				} else if ("lsazhuo_bnluzp".contains("yuanju_night")) {
					
					if (Arrays.asList(ConversionIds.yuanjuNightChannels).contains(AppInfo.channel))
						req = EventReporter.buildConversionRequest("YUANJU_NIGHT_GDT_APP_ID", "YUANJU_NIGHT_GDT_ADVERTISER_ID", "YUANJU_NIGHT_GDT_SIGN_KEY", conversionType, MyApplication.phoneInfo.imei, ImageUrlUtils.getIpAddress(this), price);
	
				} else if ("lsazhuo_bnluzp".contains("meimei_yulove")) {
					
					if (Arrays.asList(ConversionIds.meimeiYuloveChannels).contains(AppInfo.channel))
						req = EventReporter.buildConversionRequest("MEIMEI_YULOVE_GDT_APP_ID", "MEIMEI_YULOVE_GDT_ADVERTISER_ID", "MEIMEI_YULOVE_GDT_SIGN_KEY", conversionType, MyApplication.phoneInfo.imei, ImageUrlUtils.getIpAddress(this), price);
	
				} else if ("lsazhuo_bnluzp".contains("lingai_gaybar")) {
					
					if (Arrays.asList(ConversionIds.lingaiGaybarChannels).contains(AppInfo.channel))
						req = EventReporter.buildConversionRequest("LINGAI_GAYBAR_GDT_APP_ID", "LINGAI_GAYBAR_GDT_ADVERTISER_ID", "LINGAI_GAYBAR_GDT_SIGN_KEY", conversionType, MyApplication.phoneInfo.imei, ImageUrlUtils.getIpAddress(this), price);
	
				}
	
				// A conversion type outside the four names below still builds a request, but none
				// of these checks runs it.
				if (req != null) {
					if (TextUtils.equals(conversionType, "MOBILEAPP_ACTIVITE")) {
						runRequest(req, 115, "OCPADataReport");
					}
					if (TextUtils.equals(conversionType, "MOBILEAPP_REGISTER")) {
						runRequest(req, 116, "OCPADataReport");
					}
					if (TextUtils.equals(conversionType, "MOBILEAPP_ADDTOCART")) {
						runRequest(req, 117, "OCPADataReport");
					}
					if (TextUtils.equals(conversionType, "MOBILEAPP_COST")) {
						runRequest(req, 118, "OCPADataReport");
					}
				}
			} else {
				Logger.d(tag, "IMEI为空");
			}
		}
		Logger.d(tag, "end onHandleIntent");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the tasks this service started through TaskManager, so no callbacks reach a
		// destroyed service.
		TaskManager.cancelAll(this);
		Logger.d(tag, "onDestroy");
	}

	@Override
	public void onRetryResponse(ApiResponse response, int which) {
		// Device-log and point replies report status in code, where 200 means success; conversion
		// replies use ret, where 0 means success. optInt returns 0 for a missing key, so a
		// conversion reply without ret counts as success.
		JSONObject jo = response.getJson();
		int code = jo.optInt("code");
		switch (which) {
		case 110:
			if (code == 200) {
				Logger.d(tag, "激活记录提交成功");
				SharedPrefsUtil.saveAppBoolean("isSystemDeviceLogOK", true);
			} else {
				Logger.d(tag, "激活记录提交失败");
			}
			break;

		case 114:
			if (code == 200) {
				Logger.d(tag, "埋点记录提交成功");
				LocalMicrospotUtil.pendingMode = false;
				// On success the stored points are flushed and the submit time recorded; on
				// failure flushPendingEvents runs instead, as in onRequestError.
				LocalMicrospotUtil.flushMicrospot();
				LocalMicrospotUtil.setLastSubmitTime();
			} else {
				Logger.d(tag, "埋点记录提交失败");
				LocalMicrospotUtil.pendingMode = false;
				LocalMicrospotUtil.flushPendingEvents();
			}
			break;

		case 115:
			code = jo.optInt("ret");
			if (code == 0) {
				// Only activation success is saved; register, add-to-cart and cost results are
				// just logged.
				SharedPrefsUtil.saveAppBoolean("isOCPAActivateOK", true);
				Logger.d(tag, "OCPA激活转化上报成功");
			} else {
				Logger.d(tag, "OCPA激活转化上报失败：ret=" + code);
			}
			break;

		case 116:
			code = jo.optInt("ret");
			if (code == 0) {
				Logger.d(tag, "OCPA注册转化上报成功");
			} else {
				Logger.d(tag, "OCPA注册转化上报失败：ret=" + code);
			}
			break;

		case 117:
			code = jo.optInt("ret");
			if (code == 0) {
				Logger.d(tag, "OCPA下单转化上报成功");
			} else {
				Logger.d(tag, "OCPA下单转化上报失败：ret=" + code);
			}
			break;

		case 118:
			code = jo.optInt("ret");
			if (code == 0) {
				Logger.d(tag, "OCPA付费转化上报成功");
			} else {
				Logger.d(tag, "OCPA付费转化上报失败：ret=" + code);
			}
			break;
		}
	}

	@Override
	public void onRequestError(int which) {
		// Only the point batch handles errors here, so pendingMode is lowered even when no reply
		// arrives; errors for other which codes are ignored.
		switch (which) {
		case 114:
			Logger.d(tag, "埋点记录提交失败");
			LocalMicrospotUtil.pendingMode = false;
			LocalMicrospotUtil.flushPendingEvents();
			break;
		}
	}
}
