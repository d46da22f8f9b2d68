package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.Video;

/**
 * 广告显示到屏幕和点击的监听
 *
 * @deprecated 请使用 {@link IPolyvOnAdvertisementEventListener2}
 */
@Deprecated
public interface IPolyvOnAdvertisementEventListener {
	/**
	 * Takes the older Video.ADMatter type; the replacement interface passes PolyvADMatterVO
	 * instead.
	 */
	void onShow(Video.ADMatter adMatter);

	/**
	 * 告知广告被点击
	 * @param adMatter
	 */
	void onClick(Video.ADMatter adMatter);
}
