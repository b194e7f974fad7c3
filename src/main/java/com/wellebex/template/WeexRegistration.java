/*
 * Registers native component and module classes with WXSDKEngine under fixed string names, in one
 * static call made at application start.
 */
package com.wellebex.template;

import com.wellebex.jsnative.extend.component.WXWebEx;
import com.wellebex.jsnative.extend.component.multiPicker.MultiPickerComponent;
import com.wellebex.jsnative.extend.module.LightJSBridge;
import com.wellebex.jsnquotation.component.WxChartViewComponent;
import com.wellebex.jsnquotation.component.WxFocusInfoComponent;
import com.wellebex.jsnquotation.component.WxKlineViewComponent;
import com.wellebex.jsnquotation.component.WxNetValueComponent;
import com.wellebex.jsnquotation.component.WxQuoteBarComponent;
import com.wellebex.jsnquotation.component.WxRealTimeComponent;
import com.wellebex.jsnquotation.component.WxTrendViewComponent;
import com.wellebex.jsnquotation.module.DataCenterModule;

import org.apache.weex.WXSDKEngine;

/**
 * 应用启动时向 Weex 注册的组件与模块：页面 JS 按这里的名字使用它们(组件为标签名，模块为 requireModule 的名字)。
 */
public class WeexRegistration {

    public static void register() {
        // 组件
        WXSDKEngine.registerComponent("web", WXWebEx.class);
        WXSDKEngine.registerComponent("multiPicker", MultiPickerComponent.class);
        // 行情组件(jsnquotation.component.Wx*Component)在此注册
        WXSDKEngine.registerComponent("trendView", WxTrendViewComponent.class);
        WXSDKEngine.registerComponent("netValueView", WxNetValueComponent.class);
        WXSDKEngine.registerComponent("focusInfo", WxFocusInfoComponent.class);
        WXSDKEngine.registerComponent("realTime", WxRealTimeComponent.class);
        WXSDKEngine.registerComponent("quoteBar", WxQuoteBarComponent.class);
        WXSDKEngine.registerComponent("klineView", WxKlineViewComponent.class);
        WXSDKEngine.registerComponent("chartView", WxChartViewComponent.class);

        // 模块
        WXSDKEngine.registerModule("LightJSBridge", LightJSBridge.class);
        WXSDKEngine.registerModule("dataCenter", DataCenterModule.class);
    }
}
