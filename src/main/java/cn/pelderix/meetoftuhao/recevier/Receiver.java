package cn.pelderix.meetoftuhao.recevier;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.service.NewsService;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.ApkUtils;
import cn.pelderix.meetoftuhao.utils.Logger;

import frame.analytics.AppEventTracker;

import java.io.File;

/**
 * Turns custom broadcast actions into explicit NewsService intents, each with a distinct action
 * for the service to tell them apart, and handles download-complete and package-added events.
 */
public class Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("startNewsService")) {
			Intent service = new Intent(context, NewsService.class);
			service.setAction("cn.pelderix.meetoftuhao.service.NewsService");
			context.startService(service);
		} else if (intent.getAction().equals("stopNewsService")) {
			Intent service = new Intent(context, NewsService.class);
			service.setAction("cn.pelderix.meetoftuhao.service.NewsService");
			context.stopService(service);
		} else if (intent.getAction().equals("fromNewsService")) {
			Intent service = new Intent(context, NewsService.class);
			service.setAction("cn.pelderix.meetoftuhao.service.NewsService");
			// In the background the service is stopped rather than started.
			if (!MyApplication.isBackstage) {
				context.startService(service);
			} else {
				context.stopService(service);
			}
		} else if (TextUtils.equals(intent.getAction(),"startDataConfigService")){//后台自定义配置
				Logger.d("xxx","Receiver 接收到广播");
				Intent service = new Intent(context,NewsService.class);
				service.setAction("cn.pelderix.meetoftuhao.service.NewsService.MyDataConfig");
				context.startService(service);
		} else if (TextUtils.equals(intent.getAction(),"startShowDialogTimer")){
				Intent service = new Intent(context,NewsService.class);
				service.setAction("cn.pelderix.meetoftuhao.service.NewsService.ShowDialogTimer");
				context.startService(service);
		} else if (TextUtils.equals(intent.getAction(),"startAppActivateService")){//应用激活
			Logger.d("xxx","Receiver 接收到广播");
				Intent service = new Intent(context,NewsService.class);
				service.setAction("cn.pelderix.meetoftuhao.service.NewsService.appActivateService");
				context.startService(service);
		} else if (TextUtils.equals(intent.getAction(),"showOrderException")){
			Logger.d("xxx","Receiver 接收到广播");
			Intent service = new Intent(context,NewsService.class);
			service.setAction("cn.pelderix.meetoftuhao.service.NewsService.showOrderException");
			context.startService(service);
		} else if(TextUtils.equals(intent.getAction(),DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
			// -1 when the extra is missing; it is passed on unchanged.
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			File file = ApkUtils.getDownloadedFile(context, downloadId);
			if (file != null) {
				String packageName = ApkUtils.getArchivePackageName(context, file.getPath());
				// A whitelisted package is installed and its ad download recorded.
				if(!TextUtils.isEmpty(packageName) && ApkUtils.isInWhiteList(packageName)){
					ApkUtils.installApk(context,Uri.fromFile(file));
					AppEventTracker.adDownloadComplete(packageName);
				}else if(!TextUtils.isEmpty(packageName) && ApkUtils.isInBlackList(file.getName())){
					ApkUtils.installApk(context,Uri.fromFile(file));
					ApkUtils.addToWhiteList(packageName);
					ApkUtils.removeFromBlackList(file.getName());
				}
			}
		}else if(TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)){
			// The data string has the form "package:<name>"; the part after the colon is the
			// package name.
			String packageName = intent.getDataString();
			String mPackageName = null;
			if(packageName != null){
				String[] finalPackageName = packageName.split(":");
				mPackageName = finalPackageName[1];

				if(ApkUtils.isInWhiteList(mPackageName)){
					//自动打开安装的应用
					ApkUtils.launchApp(context,mPackageName);
					// Removed after launching, so each whitelist entry triggers at most one
					// automatic launch.
					ApkUtils.removeFromWhiteList(mPackageName);
				}
			}
		}
	}
}
