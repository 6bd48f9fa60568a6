/*
 * Tracks request and response counts as two volatile ints that other threads can read; only the
 * setters and reset change them. Each write is a plain volatile store rather than an atomic
 * read-modify-write, so callers do any incrementing themselves.
 */
package app.media.state;

public class RequestCounter {
    private volatile int requestCount = 0;
    private volatile int responseCount = 0;

    public void setCapacity(int capacity) {
    }

    public void setThreshold(int length) {
    }

    public void setDelay(int delay) {
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void reset() {
        this.requestCount = 0;
        this.responseCount = 0;
    }

    public int getResponseCount() {
        return responseCount;
    }
}
