package com.wellebex.miniapp;

/**
 * 小程序启动页的第 2 个槽位(见 LMASplashActivity)。
 */
public class LMASplashActivity2 extends LMASplashActivity {
}
