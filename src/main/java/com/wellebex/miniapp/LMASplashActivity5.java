package com.wellebex.miniapp;

/**
 * 小程序启动页的第 5 个槽位(见 LMASplashActivity)。
 */
public class LMASplashActivity5 extends LMASplashActivity {
}
