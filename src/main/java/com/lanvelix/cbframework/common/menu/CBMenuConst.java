package com.lanvelix.cbframework.common.menu;

/**
 * 菜单常量
 */
public interface CBMenuConst {
}
