/*
 * Holds app-wide settings: a static tablet flag set by the host activity, and the skip-guide mode
 * kept on one eagerly created shared instance.
 */
package config;

/**
 * 应用配置：是否平板，跳过引导的模式
 */
public class AppConfig {
    /**
     * 是否平板，由应用按设备配置设置
     */
    public static boolean isTablet = false;

    private static final AppConfig instance = new AppConfig();

    /**
     * 跳过引导：0 仅第一次显示，1 不跳过，2 跳过
     */
    private int skipMode = 0;

    public static AppConfig getInstance() {
        return instance;
    }

    public int getSkipMode() {
        return skipMode;
    }

    /**
     * Any int is stored as is, with no range check.
     */
    public void setSkipMode(int skipMode) {
        this.skipMode = skipMode;
    }
}
