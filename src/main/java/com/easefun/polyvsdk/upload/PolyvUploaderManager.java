/*
 * Keeps one PolyvUploader per vid in a process-wide concurrent map and lets callers start or pause
 * every registered uploader at once. Uploaders enter the map only through getPolyvUploader and
 * leave only through removePolyvUpload, which pauses and detaches the listener first.
 */
package com.easefun.polyvsdk.upload;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 上传管理器，来管理Uploader
 */
public class PolyvUploaderManager {
 
	//Uploader列表的Map
	private static final Map<String, PolyvUploader> polyvUploaderMap= new ConcurrentHashMap<String, PolyvUploader>();
 
	/**
	 * 获取某个Uploader，若不存在则新建
	 * 
	 * @param vid
	 * @param filePath
	 * @param infoFilePath
	 */
	public static PolyvUploader getPolyvUploader(String vid, String filePath, String infoFilePath) {
		// If the vid is already registered, the existing uploader is returned and the filePath and
		// infoFilePath given here are ignored.
		PolyvUploader polyvUploader= polyvUploaderMap.get(vid);
		if (polyvUploader == null) {
			polyvUploader= new PolyvUploader(vid, filePath, infoFilePath);
			polyvUploaderMap.put(vid, polyvUploader);
		}
		return polyvUploader;
	}
	/**
	 * 获取Uploader列表的大小
	 * 
	 * @return
	 */
	public static int getSize() {
		return polyvUploaderMap.size();
	}
	/**
	 * 删除某个Uploader，首先判断是否存在，再执行pause（）,再从列表中删除
	 * 
	 * @param vid
	 * @return
	 */
	public static IPolyvUploader removePolyvUpload(String vid) {
		// The uploader is paused and its listener cleared before removal, so it stops and stops
		// reporting once dropped from the map. An unknown vid returns null.
		if (polyvUploaderMap.containsKey(vid)) {
			polyvUploaderMap.get(vid).pause();
			polyvUploaderMap.get(vid).setUploadListener(null);
			return polyvUploaderMap.remove(vid);
		}
		return null;
	}
 
	/**
	 * 开始所有的上传任务
	 */
	public static void startAll(Context context) {
		Set<Entry<String, PolyvUploader>> entrySet= polyvUploaderMap.entrySet();
		for (Entry<String, PolyvUploader> entry : entrySet) {
			IPolyvUploader polyvUploader= entry.getValue();
			// Each uploader receives the context before start is called on it.
			polyvUploader.setContext(context);
			polyvUploader.start();
		}
	}

	/**
	 * 开始所有的上传任务
	 */
	public static void startAll() {
		Set<Entry<String, PolyvUploader>> entrySet= polyvUploaderMap.entrySet();
		for (Entry<String, PolyvUploader> entry : entrySet) {
			entry.getValue().start();
		}
	}
	
	/**
	 * 开始所有的列表中不包含的上传任务，若在列表中，则不开启上传任务
	 *
	 * @param vids 不开启的Vid列表
	 */
	public static void startUnfinished(List<String> vids) {
		Set<Entry<String, PolyvUploader>> entrySet= polyvUploaderMap.entrySet();
		for (Entry<String, PolyvUploader> entry : entrySet) {
			// The vids list is scanned linearly for each entry. A null or empty list excludes
			// nothing, so every uploader is started.
			boolean excluded = false;
			if(vids != null && !vids.isEmpty()) {
				for(String vid : vids){
					if(vid.equals(entry.getKey())){
						excluded = true;
						break;
					}
				}
			}
			if(!excluded) {
				entry.getValue().start();
			}
		}
	}
 
	/**
	 * 停止所有上传任务
	 */
	public static void stopAll() {
		Set<Entry<String, PolyvUploader>> entrySet= polyvUploaderMap.entrySet();
		for (Entry<String, PolyvUploader> entry : entrySet) {
			// Only pauses each uploader. The uploaders stay registered and can be started again.
			entry.getValue().pause();
		}
	}
	
}
