/*
 * Holds the callback interface that StickyHeaderDecoraton uses to get each log entry's date label.
 */
package com.landera.smartlife.view;

/**
 * 开锁记录按日期分组：回调给出某一条记录的日期
 */
public class MyLockLogsDecoration {

    public interface DecorationCallBack {
        String getDate(int position);
    }
}
