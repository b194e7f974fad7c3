/*
 * Holds the module version string as a public static field.
 */
package com.wellebex.gmubase.manager;

/**
 * lightGMU模块版本号
 */

public class ModuleVersion {
    public static String version = "2.27.16.20200731";
}
