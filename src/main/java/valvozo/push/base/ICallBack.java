/*
 * Generic callback reporting either a typed result or an integer response code.
 */
package valvozo.push.base;

/**
 * 内部调用接口
 */
public interface ICallBack<T> {

    void success(T data);

    void error(int responseCode);

}
