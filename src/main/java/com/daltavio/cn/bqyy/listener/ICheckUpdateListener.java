/*
 * One-method callback handed a single boolean through onCheckFinish.
 */
package com.daltavio.cn.bqyy.listener;

public interface ICheckUpdateListener {
    void onCheckFinish(boolean finish);
}
