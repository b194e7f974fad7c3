package com.wellebex.gmubase.Interface;

/**
 * App 预览日志模块的接口；模块(com.wellebex.lightview.apppreview.AppPreviewLogManager)由 HybridCore 反射查找，可以没有。
 */
public interface IAppPreviewLogManager {
}
