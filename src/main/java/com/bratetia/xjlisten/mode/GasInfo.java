package com.bratetia.xjlisten.mode;

/**
 * 警报信息(GasJsonBean 的列表元素)
 */
public class GasInfo {
}
