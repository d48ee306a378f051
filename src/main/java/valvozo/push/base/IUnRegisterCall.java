/*
 * Told whether unregistering succeeded, with an error code and message on failure.
 */
package valvozo.push.base;

public interface IUnRegisterCall {
    void success();

    void error(long errorCode, String errorMsg);
}
