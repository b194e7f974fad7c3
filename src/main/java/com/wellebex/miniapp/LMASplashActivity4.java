package com.wellebex.miniapp;

/**
 * 小程序启动页的第 4 个槽位(见 LMASplashActivity)。
 */
public class LMASplashActivity4 extends LMASplashActivity {
}
