package com.mivatia.ecg;

/**
 * 数据分析监听器
 */
public interface DetectHandler {

    /**
     * 分析QRS检测结果回调
     */
    void onDetectQRS(QrsInfo qrsInfo);

    /**
     * 事件开始标记回调
     */
    void onDetectEventBegin(EventInfo eventInfo);

    /**
     * 事件结束标记回调
     */
    void onDetectEventEnd(EventInfo eventInfo);

    /**
     * 趋势数据回调
     */
    void onGetTrend(TrendElement trendElement);

    /**
     * 总心率直方图回调
     */
    void onGetTotalHRHist(TrendElement.StrHRhist hrHist);

    /**
     * 分析区间统计结果回调
     */
    void onGetIntervalStatistic(StatisticElement statisticElement);

    /**
     * 分析完毕总结回调
     */
    void onGetTotalStatistic(StatisticElement statisticElement);
}
