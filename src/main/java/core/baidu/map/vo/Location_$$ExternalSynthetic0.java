package core.baidu.map.vo;

/**
 * Has no fields or methods, so it holds no state.
 */
public class Location_$$ExternalSynthetic0 { }
