package com.galmetra.qmsd.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字工具类
 */
public class NumberUtil {

    /**
     * 四舍五入保留指定位数小数
     *
     * @param value 数值
     * @param scale 小数位数
     */
    public static double roundHalfUp(double value, int scale) {
        // 用十进制字符串构造，避免2.675这类二进制误差
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
