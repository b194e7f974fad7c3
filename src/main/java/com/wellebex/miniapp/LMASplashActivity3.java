package com.wellebex.miniapp;

/**
 * 小程序启动页的第 3 个槽位(见 LMASplashActivity)。
 */
public class LMASplashActivity3 extends LMASplashActivity {
}
