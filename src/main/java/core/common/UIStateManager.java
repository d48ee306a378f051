/*
 * Defines three integer codes for network loading states and holds a MutableLiveData field meant
 * to carry the current code.
 */
package core.common;

import androidx.lifecycle.MutableLiveData;

/**
 * @description ui状态控制器
 */

public class UIStateManager {

    public static final int NET_LOADING = 1;
    public static final int NET_LOADED = 2;
    public static final int NET_LOAD_ERROR = 3;

    /**
     * 网络状态 1：正在加载 2：加载完成  3：加载出错
     */
    private MutableLiveData<Integer> netWorkState = new MutableLiveData<>();


}
