/*
 * Callback for an advertisement being shown and being clicked; both methods receive the same
 * PolyvADMatterVO type.
 */
package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.vo.PolyvADMatterVO;

/**
 * 广告显示到屏幕和点击的监听
 *
 */
public interface IPolyvOnAdvertisementEventListener2 {
	void onShow(PolyvADMatterVO adMatterVO);

	/**
	 * 告知广告被点击
	 * @param adMatterVO
	 */
	void onClick(PolyvADMatterVO adMatterVO);
}
