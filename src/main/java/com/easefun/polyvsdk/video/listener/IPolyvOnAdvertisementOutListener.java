package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.Video;

/**
 * 告知广告完成的监听
 *
 * @deprecated 请使用 {@link IPolyvOnAdvertisementOutListener2}
 */
@Deprecated
public interface IPolyvOnAdvertisementOutListener {

	/**
	 * 告知广告已完成
	 * @param adMatter
	 */
	void onOut(Video.ADMatter adMatter);
}
