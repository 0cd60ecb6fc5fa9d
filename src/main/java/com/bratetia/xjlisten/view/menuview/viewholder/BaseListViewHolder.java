package com.bratetia.xjlisten.view.menuview.viewholder;

/**
 * 菜单列表行的ViewHolder基类
 */
public class BaseListViewHolder {
}
