/*
 * Three recording states: NORMAL, RECORDING and PAUSE, carrying no other data.
 */
package com.cn.welvalor.screenrecord.bean;

public enum RecordStatus {
    NORMAL,RECORDING,PAUSE
}
