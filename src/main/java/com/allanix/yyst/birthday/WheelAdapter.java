package com.allanix.yyst.birthday;

/**
 * 为小时盘标签的接口
 */
public interface WheelAdapter {

    /**
     * 获得小时盘上年份的个数
     */
    public int getItemsCount();
    
    /**
     * 获取小时盘的item，如"1984年6月10日"
     */
    public String getItem(int index);
    
    /**
     * 回调所选item中的最大宽度
     */
    public int getMaximumLength();
}
