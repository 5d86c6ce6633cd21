/*
 * Sets up the process-wide application object. onCreate registers it with ApplicationContextUtil,
 * configures the image loader, starts push messaging in debug mode and starts crash reporting.
 * Static fields hold shared app state that other classes read and write directly.
 */
package com.talveto.penzai;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.bean.ProductPpAttrBean;
import com.talveto.penzai.tools.ApplicationContextUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class PenzaiApplication extends Application {
	public static String mobile;							//手机号码
	public static boolean isChangeTab;				//是否切换tab
	private static PenzaiApplication mApplication;	//application实例
	public static boolean isCopy;						//问题是否复制
	public static List<ProductPpAttrBean> ppAttrList;		//品牌品质 全局变量
	
	/**
	 * The constructor records every new instance, so this returns the last one constructed. Only
	 * if none exists does it build one, rechecking for null inside the class lock so two threads
	 * cannot both construct one.
	 */
	public static PenzaiApplication getInstance() {
		if (mApplication == null) {
			synchronized (PenzaiApplication.class) {
				if (mApplication == null) {
					mApplication = new PenzaiApplication();
				}
			}
		}
		return mApplication;
	}
	
	public PenzaiApplication() {
		mApplication = this;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		ApplicationContextUtil.setActivityHandler(this);
		initImageLoader(getApplicationContext());
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); //初始化JPush
		// The two branches differ only in the boolean third argument passed to initCrashReport.
		if(GlobalVariableBean.APIRoot.contains("")){
			CrashReport.initCrashReport(getApplicationContext(), "", false); //测试环境软件编号
		}else{
			CrashReport.initCrashReport(getApplicationContext(), "", true); //生产环境软件编号
		}
	}
	
	public static void initImageLoader(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.ic_default_adimage)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
}
