/*
 * Receives a provider's push token after registration, or an error code and message.
 */
package valvozo.push.base;

public interface IRegisterCall {
    void success(String token);

    void error(long errorCode, String errorMsg);
}
