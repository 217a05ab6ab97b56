package vn.welvorio.lvtdtalkevc;

/**
 * Class config
 */
public class AppConfig {
}
