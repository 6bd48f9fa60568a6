package com.vellara.ysj.widget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 签到日历的日期工具
 */
public final class SignInDateUtil {

    private SignInDateUtil() {}

    /**
     * 今天的日期，如 2024-01-31
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * 本月的天数
     */
    public static int getCurrentMonthLastDay() {
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 本月 1 号是星期几（1 = 星期日 … 7 = 星期六）
     */
    public static int getFirstDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
