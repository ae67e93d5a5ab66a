/*
 * Sets up process-wide state when the app starts and keeps it in static fields that other screens
 * read and write directly, such as the contact lists, the refresh flags and the token. onCreate
 * registers the instance, measures the screen, starts a location request, configures the shared
 * image loader, installs itself as the default crash handler, and then restores location, mobile
 * number and token from local files. The push methods start, resume or stop JPush. On an uncaught
 * exception it logs, exits through ScreenManager, passes the crash to the previous handler and
 * then ends the process.
 */
package com.obderio.application;

import android.app.ActivityManager;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileKeyGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obderio.bean.ContactBean;
import com.obderio.bean.FirstPageDataBean;
import com.obderio.bean.UserConfig;
import com.obderio.location.MyLocation;
import com.obderio.screen.ScreenManager;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.StringUtil;
import com.obderio.util.TelephoneManageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 应用入口（Application）
 */
public class MyApplication extends Application implements Thread.UncaughtExceptionHandler{
	
	/**
	 * Set in onCreate, so getApplication returns null if it is called before the Application has
	 * been created.
	 */
	public static MyApplication myApplication;
	/**
	 * Only token gets an initial value of ""; phoneNumber and userAlias start as null until
	 * onCreate or other code assigns them.
	 */
	public static String phoneNumber,userAlias,token = "";
	public static String location;
	public static UserConfig userConfigBean;
	public static int mobileDensity; // 用户设备的用户DPI
	public static int screenHeight, screenWidth; // 设备屏幕的分辨率
	public static HashMap<String, FirstPageDataBean> map;
	public static ContactBean ownerInfo = new ContactBean(); // 用户信息Bean
	public static LinkedList<ContactBean> contactList = new LinkedList<ContactBean>(); // 好友列表
	public static LinkedList<ContactBean> topContactList = new LinkedList<ContactBean>(); // 置顶好友列表
	public static LinkedList<ContactBean> newFriendsList = new LinkedList<ContactBean>(); // 新的好友
	public static int contactNumber = 50; // 联系人最大数量
	public static HashMap<String, Integer> commentMap;
	public static boolean isUpgradeFlag = false;
	public static Boolean isRefreshHome = false; // 是否需要刷新首页
	public static Boolean isUpdateAvator = false; // 是否需要刷用户头像
	ActivityManager activityManager;
	public static final int SYSTEM_OS_VERSION = Build.VERSION.SDK_INT; 
	public static byte[] bitmapByte = null; // 用户获取从调用相机返回的图片存放数组
	public static boolean isNeedRefreshFriendList = false; // 判断是否需要刷新好友列表
	public static boolean isChangeToFriend = false; // 从新的朋友页面跳转到好友页面，按返回键时，判断要如何处理
	
	private String url = "";
	public Bitmap photoBitmap;
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		myApplication = this;
		TelephoneManageUtil.getScreenSize(this);
		MyLocation myLocation = new MyLocation(this);
		myLocation.getMyLocation();
		initImageLoader();
		// The old handler must be read before this object replaces it; done in the other order,
		// defaultHandler would point back at this and uncaughtException would call itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		LocalFileUtil localFileUtil = LocalFileUtil.getInstance().setContext(this); // local file util
		// A location already held in the static field is kept, and the saved one is read from file
		// only while the field is still null.
		if (location == null)
			MyApplication.location = localFileUtil.readUserLocation();
		// The stored mobile replaces phoneNumber only when it is non-empty, so an empty file value
		// never clears a number that is already set.
		if (!StringUtil.isNullOrEmpty(localFileUtil.readUserMobile()))
			phoneNumber = localFileUtil.readUserMobile();
		// Unlike location and phoneNumber, the token is overwritten unconditionally with whatever
		// the file read returns.
		token = localFileUtil.readTokenFromLocalFile();
	}

	// 获得MyApplication的当前对象
	public static MyApplication getApplication() {
		return myApplication;
	}

	/**
	 * 开启消息推送服务
	 */
	public void startPushService() {
		// A stopped push service is resumed rather than initialised again; in every other state
		// init is called.
		if (JPushInterface.isPushStopped(this) == true)
			JPushInterface.resumePush(this);
		else
			JPushInterface.init(this);
	}

	/**
	 * 关闭消息推送服务
	 */
	public void stoptPushService() {
		JPushInterface.stopPush(this);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Memory cache is an LRU of 40 * 1024 * 1024 = 41,943,040 bytes; files go to an imageCache
	 * folder under the app's own cache directory, with a 80 MB size and 100-file setting and names
	 * built by FileKeyGenerator.
	 */
	void initImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "/imageCache/");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCache(new LruMemoryCache(40 * 1024 * 1024))
				.memoryCacheSize(40 * 1024 * 1024)
				.diskCache(new UnlimitedDiskCache(cacheDir))//自定义缓存路径
				.diskCacheSize(80 * 1024 * 1024)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new FileKeyGenerator())
				.build();
		// The singleton must be initialised here before any screen asks ImageLoader to load an
		// image.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ScreenManager.exit(this, true);
	}

	@Override
	public void uncaughtException(Thread arg0, Throwable arg1) {
		Log.e("MyApplication", "Uncaught exception in thread " + arg0.getName(), arg1);
		// exit(..., true) would not return, so the process is ended here after the default handler.
		ScreenManager.exit(this, false);
		// The handler is null when none was installed before onCreate, and the process then goes
		// straight to System.exit.
		if (defaultHandler != null)
			defaultHandler.uncaughtException(arg0, arg1);
		System.exit(0);
	}
}
