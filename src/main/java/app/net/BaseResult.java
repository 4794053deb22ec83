package app.net;

/**
 * The outcome of a request: resultCode 0 is success, a positive code is the HTTP status of a
 * failed reply, a negative one is HttpExecutor's own error code.
 */
public class BaseResult {
    public int resultCode;
    public byte[] data;
}
