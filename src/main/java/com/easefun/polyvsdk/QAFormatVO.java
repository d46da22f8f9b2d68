/*
 * Deprecated alias of PolyvQAFormatVO; its constructor forwards both arguments unchanged.
 */
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvQAFormatVO;

@Deprecated
public class QAFormatVO extends PolyvQAFormatVO {
    public QAFormatVO(StringType stringType, String questionText) {
        super(stringType, questionText);
    }
}
