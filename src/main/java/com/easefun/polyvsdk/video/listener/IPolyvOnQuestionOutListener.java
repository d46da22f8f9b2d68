package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.QuestionVO;

/**
 * 告知选择题出现的监听
 *
 * @deprecated 请使用 {@link IPolyvOnQuestionOutListener2}
 */
@Deprecated
public interface IPolyvOnQuestionOutListener {
	/**
	 * 告知选择题已出现
	 * @param questionVo
	 */
	void onOut(QuestionVO questionVo);
}
