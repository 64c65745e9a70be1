/*
 * Provides two flatness checks that decide whether a signal is a straight line. Both return false
 * at once when the static EXPERIMENT switch is off, and the switch starts on. Each takes a central
 * value of all samples and counts samples that differ from it by at least 2% of the AD level 9333.
 * It returns true when no more than 1% of the samples deviate. The LTS check decodes 24-bit
 * samples from raw byte arrays, while the PLUS check uses the stored point arrays of channel 2 in
 * a DataProvider.
 */
package com.torvovik.device;

import android.util.SparseArray;

import com.torvovik.util.Averages;
import com.torvovik.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证方法
 */
public class ExperimentUtils {

    // 实验开关，默认打开
    private static boolean EXPERIMENT = true;

    /**
     * A single static switch shared by all callers in the process.
     */
    public static boolean isEXPERIMENT() {
        return EXPERIMENT;
    }

    public static void setEXPERIMENT(boolean EXPERIMENT) {
        ExperimentUtils.EXPERIMENT = EXPERIMENT;
    }

    /**
     * 验证 lts 直线的方法
     *
     * @param sources 通道数据
     *
     * @return true 为直线
     */
    public static boolean isStraightForLTS(SparseArray<byte[]> sources) {

        // 实验开关关闭时不检测
        if(!EXPERIMENT)
            return false;

        // 实例化方波数据
        List<Integer> datas_p_c = new ArrayList<>();
        // ADC水平
        int ad = 9333;

        // Each array is read in 6-byte groups, and only the first three bytes of each group form a
        // sample. Arrays are expected in whole groups, because a trailing group shorter than 3
        // bytes would index past the end.
        for(int a = 0; a < sources.size(); a++) {

            // 拿到通道数据
            byte[] values = sources.get(sources.keyAt(a));
            // 处理方波数据 6字节是一个通道
            for(int b = 0; b < values.length; b += 6)
                datas_p_c.add(ByteUtils.bytesToInt24BE(values[b], values[b + 1], values[b + 2]));
        }

        // 求取最接近预估的点
        float now_spo_2 = Averages.trimmedAverage(datas_p_c, datas_p_c.size() * 2 / 3);

        // 统计偏离点数
        int lineNumber = 0;

        // A sample counts as deviating when it is at least 0.02 × 9333 ≈ 186.7 away from the
        // trimmed average. With 1000 samples, up to 10 may deviate and the result is still true.
        for(int b = 0; b < datas_p_c.size(); b++) {
            float now_spo_error = Math.abs(datas_p_c.get(b) - now_spo_2) / ad;
            if (now_spo_error >= 0.02f) { // 超过2%
                lineNumber = lineNumber + 1;
            }
        }

        // 偏离点数量不超过总体的1%时视为直线
        return !(lineNumber > datas_p_c.size() * 0.01f);
    }

    /**
     * 验证 plus 直线的方法
     *
     * @param torvovikDevice 数据提供者，取索引为 2 的通道数据
     *
     * @return true 为直线
     */
    public static boolean isStraightForPlus(DataProvider torvovikDevice) {

        // 实验开关关闭时不检测
        if(!EXPERIMENT)
            return false;

        // 获取索引为 2 的通道
        List<int[]> datas_p_c = torvovikDevice.getPointsByChannel().get(2);

        // 实例化方波数据
        float now_spo_sum = 0;
        // ADC水平
        int ad = 9333;

        // 处理方波数据
        for(int index = 0; index < datas_p_c.size(); index++) {
            // Channel 2 must have stored points, or get(2) returns null. The mean divides by size
            // × 3, so it assumes each stored array holds 3 values.
            for(int value : datas_p_c.get(index))
                now_spo_sum += value;
        }

        // 求取最接近预估的点
        float now_spo = now_spo_sum / (datas_p_c.size() * 3);

        // 统计偏离点数
        int lineNumber = 0;

        // Uses the same 2% test as the LTS check, against the mean. The 1% limit is taken of size
        // × 3, and an empty list gives no deviations and therefore returns true.
        for(int a = 0; a < datas_p_c.size(); a++) {
            int[] now_spo_e = datas_p_c.get(a);
            for(int b = 0; b < now_spo_e.length; b++) {
                float now_spo_error = Math.abs(now_spo_e[b] - now_spo) / ad;
                if(now_spo_error >= 0.02f) { // 超过2%
                    lineNumber = lineNumber + 1;
                }
            }
        }

        // 偏离点数量不超过总体的1%时视为直线
        return !(lineNumber > datas_p_c.size() * 3 * 0.01f);
    }

}
