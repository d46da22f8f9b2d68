/*
 * Defines the four video definition levels, auto plus three fixed ones declared lowest first, each
 * with a number, a display name and an index. A static initializer, run once at class load, builds
 * tables from the fixed levels in declaration order: name arrays and level lists keyed by how many
 * levels are available, the lowest and highest fixed level, and a descending list ending with
 * auto. The static lookups read those tables, except getBitRate, which scans the constants by
 * number.
 */
package com.easefun.polyvsdk;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 视频清晰度设置
 */
public enum PolyvBitRate {
    /**
     * 1.自动
     */
    ziDong(0) {
        @Override
        public String getName() {
            return ziDongName;
        }

        @Override
        public int getIndexByVideoUrlList() {
            return 0;
        }
    },
    /**
     * 2.流畅
     */
    liuChang(1) {
        @Override
        public String getName() {
            return liuChangName;
        }

        @Override
        public int getIndexByVideoUrlList() {
            return 0;
        }
    },
    /**
     * 3.高清
     */
    gaoQing(2) {
        @Override
        public String getName() {
            return gaoQingName;
        }

        @Override
        public int getIndexByVideoUrlList() {
            return 1;
        }
    },
    /**
     * 4.超清
     */
    chaoQing(3) {
        @Override
        public String getName() {
            return chaoQingName;
        }

        @Override
        public int getIndexByVideoUrlList() {
            return 2;
        }
    };

    /**
     * getName reads these at call time, but the static block copies them into nameArray once, so a
     * later reassignment changes getName but not getBitRateNameArray. They must stay above the
     * static block, which runs after them in textual order and would otherwise store nulls.
     */
    public static String ziDongName = "自动";
    public static String liuChangName = "流畅";
    public static String gaoQingName = "高清";
    public static String chaoQingName = "超清";

    private static final SparseArray<String[]> nameArray;// key为清晰度个数,value为清晰度名称数组
    private static final SparseArray<List<PolyvBitRate>> bitRateArray;// key为清晰度个数,value为清晰度数组
    private static final PolyvBitRate minBitRate;// 不含自动的最低清晰度
    private static final PolyvBitRate maxBitRate;// 不含自动的最高清晰度
    private static final List<PolyvBitRate> descBitRateList;// 降序的清晰度数组

    /**
     * 转换清晰度枚举标识
     *
     * @param position 清晰度枚举值
     * @return 返回清晰度枚举标识
     * @see #getBitRate(int, PolyvBitRate)
     */
    public static PolyvBitRate getBitRate(int position) {
        return getBitRate(position, null);
    }

    /**
     * Linear scan by num; with no match the given default comes back, e.g. position 2 gives
     * gaoQing, position 7 gives defBitRate (null through the one-argument overload).
     */
    public static PolyvBitRate getBitRate(int position, PolyvBitRate defBitRate) {
        PolyvBitRate pbr = defBitRate;
        for (PolyvBitRate polyvBitRate : PolyvBitRate.values()) {
            if (polyvBitRate.getNum() == position) {
                pbr = polyvBitRate;
                break;
            }
        }
        return pbr;
    }

    /**
     * 转换清晰度枚举标识
     *
     * @param position 清晰度枚举值
     * @return 返回清晰度枚举标识对应的字符串
     */
    public static String getBitRateName(int position) {
        PolyvBitRate bitRate = getBitRate(position);
        return bitRate == null ? "" : bitRate.getName();
    }

    public static List<PolyvBitRate> getDescBitRateList() {
        return getDescBitRateList(true);
    }

    /**
     * With includeAuto true the shared static list itself is returned, so a change a caller makes
     * to it shows in every later call; with false a new list of the three fixed levels, highest
     * first, is built.
     */
    public static List<PolyvBitRate> getDescBitRateList(boolean includeAuto) {
        List<PolyvBitRate> list;
        if (includeAuto) {
            list = descBitRateList;
        } else {
            list = new ArrayList<>();
            for (PolyvBitRate polyvBitRate : descBitRateList) {
                if (polyvBitRate != PolyvBitRate.ziDong) {
                    list.add(polyvBitRate);
                }
            }
        }
        return list;
    }

    private final int num;

    PolyvBitRate(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    /**
     * Unlike getNum, this index leaves no slot for auto: ziDong and liuChang both give 0, gaoQing
     * 1 and chaoQing 2.
     */
    public abstract int getIndexByVideoUrlList();

    public abstract String getName();

    public static PolyvBitRate getMinBitRate() {
        return minBitRate;
    }

    public static PolyvBitRate getMinBitRateFromAll() {
        return ziDong;
    }

    public static PolyvBitRate getMaxBitRate() {
        return maxBitRate;
    }

    /**
     * Only sizes 1 to 3 have a list; its last element is the highest level available at that
     * count, e.g. size 2 gives gaoQing. Other sizes find no list.
     */
    public static PolyvBitRate getMaxBitRate(int size) {
        List<PolyvBitRate> list = bitRateArray.get(size);
        return list.get(list.size() - 1);
    }

    public static String[] getBitRateNameArray(int videoUrlCount) {
        return nameArray.get(videoUrlCount);
    }

    public static List<PolyvBitRate> getBitRateList(int videoUrlCount) {
        return bitRateArray.get(videoUrlCount);
    }

    static {
        nameArray = new SparseArray<>();
        bitRateArray = new SparseArray<>();

        PolyvBitRate[] polyvBitRates = PolyvBitRate.values();
        // Drops index 0 (ziDong) and relies on the rest being declared lowest first, giving
        // [liuChang, gaoQing, chaoQing] with size 3.
        List<PolyvBitRate> polyvBitRateList = Arrays.asList(Arrays.copyOfRange(polyvBitRates, 1, polyvBitRates.length));
        int size = polyvBitRateList.size();

        // 填充个数为key的name、bitrate
        for (int i = 1; i <= size; i++) {
            String[] nameArr = new String[i];
            List<PolyvBitRate> bitRateList = new ArrayList<>(i);
            for (int j = 0; j < i; j++) {
                PolyvBitRate bitRate = polyvBitRateList.get(j);
                nameArr[j] = bitRate.getName();
                bitRateList.add(bitRate);
            }
            nameArray.append(i, nameArr);
            bitRateArray.append(i, bitRateList);
        }

        minBitRate = polyvBitRateList.get(0);
        maxBitRate = polyvBitRateList.get(size - 1);

        // Descending order afterwards: chaoQing, gaoQing, liuChang, then ziDong, the lowest of all.
        Collections.reverse(polyvBitRateList);
        descBitRateList = new ArrayList<>(polyvBitRateList);
        descBitRateList.add(ziDong);
    }
}
