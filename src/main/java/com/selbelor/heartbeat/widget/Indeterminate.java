/*
 * Contract for views whose running animation speed callers can change.
 */
package com.selbelor.heartbeat.widget;

/**
 * 可设置动画速度的控件
 */
public interface Indeterminate {
    void setAnimationSpeed(float speed);
}
