/*
 * Callback that receives the new boolean check state after it changes.
 */
package com.allanix.yyst.common;

public interface OnChangedListener {
    public void OnChanged(boolean CheckState);   //CheckState参数用于接收改变后的状态
 
  }
