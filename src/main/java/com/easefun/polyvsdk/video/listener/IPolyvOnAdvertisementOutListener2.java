package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.vo.PolyvADMatterVO;

/**
 * 告知广告完成的监听
 *
 */
public interface IPolyvOnAdvertisementOutListener2 {

	/**
	 * 告知广告已完成
	 * @param adMatterVO
	 */
	void onOut(PolyvADMatterVO adMatterVO);
}
