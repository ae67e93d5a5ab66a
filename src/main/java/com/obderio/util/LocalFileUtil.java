/*
 * Persists small pieces of app state in two ways: string and int values in two private
 * SharedPreferences files, and JSON text in files at either an absolute path or a per-mobile
 * folder under the app's internal files directory. The "user" file holds the token and the "uyan"
 * file holds every other setting. Callers get the single shared instance from getInstance and must
 * call setContext before any other instance method, because each one reads the static mContext.
 * When nothing has been stored, the read methods return an empty string, null or zero.
 */
package com.obderio.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LocalFileUtil {

	/**
	 * Created on the first getInstance call and returned unchanged by every later call.
	 */
	private static LocalFileUtil fileUtil;
	/**
	 * Static, so a context set through any reference is the one every method uses; it stays null
	 * until setContext runs.
	 */
	private static Context mContext;

	private LocalFileUtil() {
	}

	/**
	 * 初始化
	 * 
	 * @return
	 */
	public static LocalFileUtil getInstance() {
		if (fileUtil == null) {
			fileUtil = new LocalFileUtil();
		}
		return fileUtil;
	}

	/**
	 * 初始化Context
	 * 
	 * @return
	 */
	public LocalFileUtil setContext(Context context) {
		mContext = context;
		// Returns the shared instance so calls can chain, as in
		// getInstance().setContext(ctx).saveUserAliases(alias).
		return fileUtil;
	}

	/**
	 * 保存token值到本地SharedPref文件
	 * 
	 * @param token
	 *            需要保存的token数据
	 */
	public void saveTokenToLocalFile(String token) {
		// The token goes in the "user" preferences file, apart from the "uyan" file used by the
		// other save methods; commit writes synchronously before returning.
		SharedPreferences spf = mContext.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("token", token);
		editor.commit();
	}

	/**
	 * 从本地SharePref文件读取Token值
	 * 
	 * @return 本地保存Token值
	 */
	public String readTokenFromLocalFile() {
		SharedPreferences spf = mContext.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Returns an empty string when no token has been saved.
		String token = spf.getString("token", "");
		return token;
	}

	/**
	 * 将服务器端返回的json数据保存到本地文件中
	 * 
	 * @param filePath
	 *            文件路径
	 * @param jsonData
	 *            服务器端返回的json数据
	 */
	public void saveJsonDataToLocalSDcard(String filePath, String jsonData) {
		File file;
		try {
			// Any existing file is deleted and recreated, so the new content replaces the old
			// text; an IOException is only printed and the caller gets no result.
			file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileWriter fw = new FileWriter(file);
			BufferedWriter writer = new BufferedWriter(fw);
			try {
				writer.write(jsonData, 0, jsonData.length());
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将服务器端返回的json数据保存到本地手机内存文件中
	 * 
	 * @param mobile
	 *            用户手机号码，用作目录名
	 * @param fileNmae
	 *            文件名
	 * @param jsonData
	 *            服务器端返回的json数据
	 * @return int：1表示保存JSON数据成功,-1表示保存JSON数据失败
	 */
	public int saveJsonDataToLocalMobile(String mobile, String fileNmae,
			String jsonData) {
		BufferedWriter writer = null;
		int ret = -1;
		try {
			// The file path is <filesDir>/<mobile>/<fileName>, so each mobile number gets its own
			// folder; readJsonDataFromLocalMobile builds the same path.
			File dir = new File(mContext.getFilesDir() + "/" + mobile);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String absolutePath = dir.getAbsolutePath();
			
			File file = new File(absolutePath + "/" + fileNmae);
			if(!file.exists()) {
				file.createNewFile();
			} 
			// FileOutputStream truncates an existing file, so the new JSON replaces the old
			// content rather than appending to it.
			FileOutputStream mOutputStream = new FileOutputStream(file);
			writer = new BufferedWriter(new OutputStreamWriter(mOutputStream));
			writer.write(jsonData);
			writer.flush();
			// ret becomes 1 only after write and flush both succeed. An exception before that
			// point leaves -1, while a failure in close afterwards still returns 1.
			ret = 1;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 从本地SD卡中读取存储的Json数据
	 * 
	 * @param filePath
	 *            文件路径
	 * @return Json数据
	 */
	public String readJsonDataFromLocalSDcard(String filePath) {
		StringBuffer buffer = new StringBuffer();
		File file;
		try {
			file = new File(filePath);
			// A missing file yields an empty string, the same result as an empty file.
			if (!file.exists()) {
				return "";
			}
			FileReader fr = new FileReader(file);
			BufferedReader reader = new BufferedReader(fr);
			String line = null;
			try {
				// readLine drops line terminators, so a file holding the two lines {"a": and 1}
				// comes back as {"a":1}. JSON still parses, but multi-line text loses its breaks.
				while ((line = reader.readLine()) != null) {
					buffer.append(line, 0, line.length());
				}
			} finally {
				reader.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * 从本地手机内存中读取存储的Json数据
	 * 
	 * @param mobile
	 *            用户手机号码，用作目录名
	 * @param fileName
	 *            文件名
	 * @return Json数据
	 */
	public String readJsonDataFromLocalMobile(String mobile,String fileName) {
		BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer();
		// 读文件
		File dir = mContext.getFilesDir();
		File file = new File(dir.getAbsoluteFile() + "/" + mobile +"/"+ fileName);
		// Returns an empty string when the file is absent; on a read error it returns the lines
		// read up to that point.
		if (file.exists()) {
			try {
				InputStreamReader mInputStreamReader = new InputStreamReader(
						new FileInputStream(file));
				reader = new BufferedReader(mInputStreamReader);
				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * 存储用户选择的昵称账户
	 * 
	 * @param userAliases
	 *            用户选择的昵称账户
	 */
	public void saveUserAliases(String userAliases) {
		// The remaining settings share the "uyan" preferences file, each stored under its own key.
		SharedPreferences spf = mContext.getSharedPreferences("uyan",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("userAliases", userAliases);
		editor.commit();
	}

	/**
	 * 获取用户昵称账户
	 * 
	 * @return 用户昵称账户
	 */
	public String readUserAliases() {
		SharedPreferences spf = mContext.getSharedPreferences("uyan",
				Context.MODE_PRIVATE);
		String userAlias = spf.getString("userAliases", "");
		return userAlias;
	}

	/**
	 * 存储用户选择的位置信息
	 * 
	 * @param location
	 *            用户选中位置
	 */
	public void saveUserLocation(String location) {
		SharedPreferences spf = mContext.getSharedPreferences("uyan",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("location", location);
		editor.commit();
	}

	/**
	 * 获取用户选中位置信息
	 * 
	 * @return 用户选中位置信息
	 */
	public String readUserLocation() {
		SharedPreferences spf = mContext.getSharedPreferences("uyan",
				Context.MODE_PRIVATE);
		// Unlike the other readers, this one returns null rather than an empty string when no
		// location is stored.
		String userLocation = spf.getString("location", null);
		return userLocation;
	}

	/**
	 * 存储用户手机号码值
	 * 
	 * @param mobile
	 *            手机号码值
	 */
	public void saveUserMobile(String mobile) {
		SharedPreferences spf = mContext.getSharedPreferences("uyan",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("userMobile", mobile);
		editor.commit();
	}

	/**
	 * 获取用户手机号码
	 * 
	 * @return 用户手机号码
	 */
	public String readUserMobile() {
		SharedPreferences spf = mContext.getSharedPreferences("uyan",
				Context.MODE_PRIVATE);
		String mobile = spf.getString("userMobile", "");
		return mobile;
	}

	/**
	 * 存储快捷方式按钮
	 * 
	 */
	public void saveShortCut() {
		SharedPreferences spf = mContext.getSharedPreferences("uyan",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Only the value 1 is ever written, and readShortCut returns 0 until then, so a 0 means
		// this method has never run.
		editor.putInt("shortCut", 1);
		editor.commit();
	}

	/**
	 * 获取快捷方式按钮，该方法主要用于判断是否需要创建桌面快捷方式
	 * 
	 * @return
	 */
	public int readShortCut() {
		SharedPreferences spf = mContext.getSharedPreferences("uyan",
				Context.MODE_PRIVATE);
		int result = spf.getInt("shortCut", 0);
		return result;
	}

	/**
	 * 存储DeviceId
	 * 
	 */
	public void saveDeviceId(String deviceId) {
		SharedPreferences spf = mContext.getSharedPreferences("uyan",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("deviceId", deviceId);
		editor.commit();
	}

	/**
	 * 获取DeviceId
	 * 
	 * @return
	 */
	public String readDeviceId() {
		SharedPreferences spf = mContext.getSharedPreferences("uyan",
				Context.MODE_PRIVATE);
		String deviceId = spf.getString("deviceId", "");
		return deviceId;
	}

	/**
	 * 删除用户目录
	 * 
	 * @param dir
	 */
	public static void deleteDir(File dir) {
		if (dir == null)
			return;
		// Children are deleted first because File.delete removes a directory only when it is
		// empty; a plain file goes straight to the delete.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				deleteDir(new File(dir, children[i]));
			}
		}
		dir.delete();
	}
}
