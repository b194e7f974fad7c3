/*
 * Starts the application: the hybrid framework is initialised right after the base onCreate, and
 * the module start-up calls follow it in sequence.
 */
package com.wellebex.template;

import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.hybrid.app.SingletonManagerApplication;
import com.wellebex.message.net.H5Application;
import com.wellebex.servicegmu.UpdateStarter;

import standin.PushService;

/**
 * 应用入口：启动混合框架。各模块在应用启动时要做的事依次加在 initHybridFramework 之后。
 */
public class TemplateApplication extends SingletonManagerApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes before the module calls, as UpdateStarter.start registers its callback on
        // HybridCore.getInstance().
        HybridCore.initHybridFramework(this);
        // 以下依次启动各模块(消息层、Weex 注册、推送、更新检查)
        H5Application.getInstance().setApplicationContext(this);
        WeexRegistration.register();
        AbstractPushManager.setInstance(new PushService(), 0);
        UpdateStarter.start(this);
    }
}
