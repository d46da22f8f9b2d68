package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

/**
 * 告知选择题出现的监听
 *
 */
public interface IPolyvOnQuestionOutListener2 {
	/**
	 * 告知选择题已出现
	 * @param questionVO
	 */
	void onOut(PolyvQuestionVO questionVO);
}
