/*
 * Reads playback progress through the video progress service held by PolyvSDKClient. When the
 * service or a record is missing, it falls back to 0 or to an empty list instead of null.
 */
package com.easefun.polyvsdk.util;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.database.progress.PolyvVideoProgressService;
import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;

import java.util.ArrayList;

public class PolyvVideoProgressDatabaseUtil {
	
	/**
	 * 根据视频vid，查找相应的播放进度
	 * 
	 * @param vid 视频的唯一标识
	 * @return  vid相应的视频播放进度，若不存在则为0        
	 */
	public static int getVideoProgress(String vid) {
		int progress= 0;
		
		// A null service or a missing record for the vid both yield 0.
		PolyvVideoProgressService videoProgressService= PolyvSDKClient.getInstance().getVideoProgressService();
		if (videoProgressService != null) {
			PolyvVideoProgressVO videoProgressVO= videoProgressService.queryProgress(vid);
			if (videoProgressVO != null) {
				progress= videoProgressVO.getProgress();
			}
		}
		
		return progress;
	}
	
	/**
	 * 查看所有的视频播放进度信息列表
	 * 
	 * @return 所有的视频播放进度信息列表   
	 */
	public static ArrayList<PolyvVideoProgressVO> listVideoProgress() {
		PolyvVideoProgressService videoProgressService= PolyvSDKClient.getInstance().getVideoProgressService();
		if (videoProgressService != null) {
			return videoProgressService.queryAllProgress();
		}
		// A new empty list is returned on each call when there is no service.
		return new ArrayList<PolyvVideoProgressVO>(0);
	}
	
}
