/*
 * Deprecated mirror of PolyvBitRate: each of its four constants takes its number from the
 * PolyvBitRate constant of the same name and its display name from PolyvBitRate's public name
 * fields. Every static method forwards to the PolyvBitRate method of the same name, so results
 * come back as PolyvBitRate values. getPolyvBitRate converts a constant of this type into its
 * PolyvBitRate twin.
 */
package com.easefun.polyvsdk;

import java.util.List;

/**
 * 视频清晰度设置 <strong>注：该类已弃用，使用PolyvBitRate枚举类</strong>
 */
@Deprecated
public enum BitRateEnum {
    /**
     * 1.自动
     */
    ziDong(PolyvBitRate.ziDong.getNum()){
        @Override
        public String getName() {
            return PolyvBitRate.ziDongName;
        }
    },
    /**
     * 2.流畅
     */
    liuChang(PolyvBitRate.liuChang.getNum()){
        @Override
        public String getName() {
            return PolyvBitRate.liuChangName;
        }
    },
    /**
     * 3.高清
     */
    gaoQing(PolyvBitRate.gaoQing.getNum()){
        @Override
        public String getName() {
            return PolyvBitRate.gaoQingName;
        }
    },
    /**
     * 4.超清
     */
    chaoQing(PolyvBitRate.chaoQing.getNum()){
        @Override
        public String getName() {
            return PolyvBitRate.chaoQingName;
        }
    };

    private final int num;

    BitRateEnum(int num) {
        this.num = num;
    }

    /**
     * 返回清晰度枚举值
     */
    public int getNum() {
        return num;
    }

    /**
     * Each constant's getName reads the matching public name field of PolyvBitRate at call time,
     * so reassigning that field changes the result here too.
     */
    public abstract String getName();

    public static PolyvBitRate getMinBitRate() {
        return PolyvBitRate.getMinBitRate();
    }

    public static PolyvBitRate getMinBitRateFromAll() {
        return PolyvBitRate.getMinBitRateFromAll();
    }

    public static PolyvBitRate getMaxBitRate() {
        return PolyvBitRate.getMaxBitRate();
    }

    public static PolyvBitRate getMaxBitRate(int size) {
        return PolyvBitRate.getMaxBitRate(size);
    }

    public static String[] getBitRateNameArray(int videoUrlCount) {
        return PolyvBitRate.getBitRateNameArray(videoUrlCount);
    }

    public static List<PolyvBitRate> getBitRateList(int videoUrlCount) {
        return PolyvBitRate.getBitRateList(videoUrlCount);
    }

    public static PolyvBitRate getBitRate(int position) {
        return PolyvBitRate.getBitRate(position);
    }

    public static String getBitRateName(int position) {
        return PolyvBitRate.getBitRateName(position);
    }

    public static List<PolyvBitRate> getDescBitRateList() {
        return PolyvBitRate.getDescBitRateList();
    }

    /**
     * 转换清晰度枚举
     * @param bre 清晰度枚举
     * @return 返回清晰度枚举标识
     */
    public static PolyvBitRate getPolyvBitRate(BitRateEnum bre) {
        PolyvBitRate pbr = null;
        // Matches by constant, not by num; all four constants have a case, so a non-null argument
        // always yields a non-null result, while a null argument makes the switch throw
        // NullPointerException.
        switch (bre) {
            case ziDong:
                pbr = PolyvBitRate.ziDong;
                break;
            case liuChang:
                pbr = PolyvBitRate.liuChang;
                break;
            case gaoQing:
                pbr = PolyvBitRate.gaoQing;
                break;
            case chaoQing:
                pbr = PolyvBitRate.chaoQing;
                break;
        }
        return pbr;
    }

}
