/*
 * Turns a hex-encoded sleep packet from the device into sleep stages and stage durations.
 * suanfaSleep cuts out the payload, getNumDatas splits it into samples, getThreshold trims the
 * edges and derives a threshold, and suanfaSleep then classifies each sample and scores each
 * adjacent pair. Results go to the static arrays realState and statesTime, which are shared across
 * calls and replaced only when suanfaSleep returns 1. getSleepDataEndByDataSize separately adds
 * half-hour steps to a start time.
 */
package com.mibevik.nextone.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 睡眠算法
 */
public class CommonSleep {
    /**
     * One entry per adjacent sample pair: 25, 55 or 20 for a scored pair, -4 where either sample
     * is invalid; left untouched when suanfaSleep fails.
     */
    public static int[] realState;
    /**
     * Durations for the pair groups: index 0 for pairs scored 25, index 1 for 55, index 2 for 20
     * plus the time of invalid pairs.
     */
    public static int[] statesTime = new int[3];

    /**
     * 睡眠算法，结果写入 realState 和 statesTime
     *
     * @param my 设备发过来的原始数据
     * @return 小于0 为错误，1 为成功
     */
    public static int suanfaSleep(String my) {
        // 数据长度 byte
        String realDataLength_str;
        int realDataLength_byte = 0;
        // 使用与睡眠、心率时的真实数据
        String realData;
        // 真实数据转换成整型
        int[] nums;
        // 有效的睡眠数据
        float yuzhi = 0;

        int returnTime = -1;

        // Chars 10 to 13 hold the payload length in bytes as four hex digits; the payload starts
        // at char 18 with two hex chars per byte, and a packet too short for these offsets throws
        // StringIndexOutOfBoundsException.
        realDataLength_str = my.substring(10, 14);
        realDataLength_byte = Common.fromHexStrToInt(realDataLength_str);
        // 真实睡眠数据
        realData = my.substring(18, (realDataLength_byte * 2) + 18);

        // A null result gives -1; an empty payload gives an empty array, which getThreshold
        // answers with -2, so the call returns -3.
        nums = getNumDatas(realData);
        if (nums == null) {
            returnTime = -1;
        } else {
            yuzhi = getThreshold(nums);
            if (yuzhi == -1) {
                returnTime = -2;
            } else if (yuzhi == -2) {
                returnTime = -3;
            } else {
                float bigyuzhi = yuzhi * 2;
                // states:-3 错误/ 1浅睡/2中睡/3深睡
                int[] states = new int[nums.length];
                boolean InOneState = true;
                int TUOPIBegin = -1;
                for (int i = 0; i < nums.length; i++) {
                    if (nums[i] < 0) {
                        states[i] = -3;
                    } else if (nums[i] <= yuzhi) {
                        states[i] = 1;
                    } else if (nums[i] <= bigyuzhi) {
                        states[i] = 2;
                    } else {
                        states[i] = 3;
                    }
                    if (states[i] > 0 && i == 0) {
                        TUOPIBegin = i;
                    } else if (i > 0 && states[i - 1] < 0 && states[i] > 0) {
                        TUOPIBegin = i;
                    }
                    // TUOPIBegin marks the start of each run of valid samples, so InOneState turns
                    // false only when two adjacent valid samples differ; states -3, 3, 2 clear it
                    // at index 2.
                    if (TUOPIBegin != -1 && InOneState && TUOPIBegin != i && states[i] > 0) {
                        if (states[i - 1] != states[i]) {
                            InOneState = false;
                        }
                    }
                }
                // 整个睡眠阶段 是同一阶段，错误
                if (InOneState) {
                    returnTime = -4;
                } else {
                    // 对每个阶段计算评分，总数,用于计时
                    // 获取状态示意图数据
                    realState = new int[states.length - 1];
                    int[] typesNum = new int[3];
                    int scores = 0;
                    for (int i = 0; i < states.length - 1; i++) {
                        // states
                        int saveStates = 0;
                        // 当前状态大于等于0 && 下一个状态 大于等于0 计算
                        if (states[i] >= 0 && states[i + 1] >= 0) {
                            // Code current*4-next: 1 to 1 and 2 to 1 score 25; 1 to 3, 1 to 2, 2
                            // to 2, 3 to 2 and 3 to 1 score 55; 2 to 3 and 3 to 3 score 20.
                            saveStates = (states[i]) * 4 - states[i + 1];
                            switch (saveStates) {
                                case 3:
                                    realState[i] = 25;
                                    typesNum[0]++;
                                    break;
                                case 7:
                                    realState[i] = 25;
                                    typesNum[0]++;
                                    break;
                                case 1:
                                    realState[i] = 55;
                                    typesNum[1]++;
                                    break;
                                case 2:
                                    realState[i] = 55;
                                    typesNum[1]++;
                                    break;
                                case 6:
                                    realState[i] = 55;
                                    typesNum[1]++;
                                    break;
                                case 10:
                                    realState[i] = 55;
                                    typesNum[1]++;
                                    break;
                                case 11:
                                    realState[i] = 55;
                                    typesNum[1]++;
                                    break;
                                case 5:
                                    realState[i] = 20;
                                    typesNum[2]++;
                                    break;
                                case 9:
                                    realState[i] = 20;
                                    typesNum[2]++;
                                    break;
                                default:
                                    realState[i] = 20;
                                    typesNum[2]++;
                                    break;
                            }
                            scores = scores + realState[i];
                        } else {
                            realState[i] = -4;
                        }
                    }
                    float[] typesLevel = new float[3];

                    // scores is above zero here, since InOneState falls only on an adjacent valid
                    // pair. The division is integer before the float store: counts 1, 2, 0 with
                    // scores 135 give 2500/135=18 and 11000/135=81, leaving 1.
                    typesLevel[0] = typesNum[0] * 25 * 100 / scores;
                    typesLevel[1] = typesNum[1] * 55 * 100 / scores;
                    typesLevel[2] = 100 - typesLevel[0] - typesLevel[1];
                    int times = typesNum[0] + typesNum[1] + typesNum[2];
                    // 每个数据按 30 计时
                    int allTime = times * 30;
                    int allDataTime = realState.length * 30;
                    // Continuing the example, 3 scored pairs give allTime 90 and 5 pairs give
                    // allDataTime 150, so statesTime is 16, 72 and 62; index 2 absorbs truncation
                    // and the 60 of invalid pairs.
                    statesTime[0] = (int) (allTime * typesLevel[0] / 100);
                    statesTime[1] = (int) (allTime * typesLevel[1] / 100);
                    statesTime[2] = allDataTime - statesTime[0] - statesTime[1];
                    returnTime = 1;
                }
            }
        }

        return returnTime;

    }

    /**
     * 睡眠起始时间+ dataSize 半小时，得到睡眠结束时间
     *
     * @param lastStartSleepTime
     * @param dataSize
     * @return
     */
    public static String getSleepDataEndByDataSize(String lastStartSleepTime, int dataSize) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = new Date();
        Date endDate = new Date();
        try {
            // On an unparseable start the error is printed and startDate keeps the current time.
            startDate = sdf.parse(lastStartSleepTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // With dataSize 0 the result is the current time, not the start, because endDate keeps its
        // initial value.
        if (dataSize == 0) {
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            long time1 = cal.getTimeInMillis();
            // Each unit adds 30 minutes, so dataSize 3 adds 5,400,000 ms; the product is formed in
            // int, which holds it only up to dataSize 1193.
            long time2 = (dataSize * 30 * 60 * 1000);
            long newTime = time1 + time2;
            endDate = new Date(newTime);
        }
        return sdf.format(endDate);
    }

    /**
     * 计算阀值
     *
     * @param nums
     * @return
     */
    private static float getThreshold(int[] nums) {
        // 去除0部分
        float threshold = 0;
        int realLength = nums.length;
        boolean isCheckOk = false;
        // Leading samples are marked -1 and dropped from realLength until one exceeds its next
        // sample by at least 4; that sample and the rest stay. With 3,9,4,6,0,0 only 3 is marked.
        for (int i = 0; i < nums.length - 1 && !isCheckOk; i++) {
            if (nums[i] == 0) {
                nums[i] = -1;
                realLength--;
                if (i == (nums.length - 1)) {
                    threshold = -1;
                    return threshold;
                }
            } else if (i == (nums.length - 1)) {
                if (nums[i] - nums[i + 1] < 4) {
                    nums[i] = -1;
                    threshold = -1;
                    return threshold;
                }
            } else if (nums[i] - nums[i + 1] < 4) {
                nums[i] = -1;
                realLength--;
            } else {
                isCheckOk = true;
            }
        }

        // 求平均值
        isCheckOk = false;
        // Trailing zeros become -2 and leave realLength, the zero right after the last nonzero is
        // reset to 0 and counted again, and positive samples are summed: the example becomes
        // -1,9,4,6,0,-2 with sum 19 and realLength 4.
        for (int i = nums.length - 1; i >= 0; i--) {
            if (!isCheckOk) {
                if (nums[i] == 0) {
                    nums[i] = -2;
                    realLength--;
                } else {
                    if (i < nums.length - 1) {
                        nums[i + 1] = 0;
                        realLength++;
                        threshold += nums[i];
                    } else {
                        threshold += nums[i];
                    }
                    isCheckOk = true;
                }
            } else {
                if (nums[i] > 0) {
                    threshold += nums[i];
                }
            }
        }
        if (realLength >= 2) {
            // Two thirds of the mean, where zeros still counted add to the length but not to the
            // sum: 19/4*2/3 is about 3.17.
            return threshold / realLength * 2 / 3;
        } else {
            return -2;
        }
    }

    /**
     * 得到十进制整型数据
     *
     * @param realData
     * @return
     */
    private static int[] getNumDatas(String realData) {
        // Four hex chars per sample, with chars past the last full group ignored; values above 15
        // are capped at 15, and any negative value discards the whole array.
        int[] nums = new int[realData.length() / 4];
        for (int i = 0; i < nums.length; i++) {
            nums[i] = Common.fromHexStrToInt(realData.substring(i * 4, (i * 4) + 4));
            if (nums[i] > 15) {
                nums[i] = 15;
            }
            if (nums[i] < 0) {
                nums = null;
                break;
            }
        }
        return nums;
    }

}
