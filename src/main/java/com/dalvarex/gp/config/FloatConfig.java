/*
 * Screen position that FloatViewService copies into the floating icon's window offsets.
 */
package com.dalvarex.gp.config;

/** 悬浮窗的位置 */
public class FloatConfig {
    public int x;
    public int y;
}
