/*
 * Empty interface; SmsLoginDialog only stores it and hands it on to PhoneLoginDialog.
 */
package com.dalvarex.gp.listener;

public interface OnFloatLintener {
}
