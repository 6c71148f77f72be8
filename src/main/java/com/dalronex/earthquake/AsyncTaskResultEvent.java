/*
 * Carries one string result, set in the constructor and read back unchanged.
 */
package com.dalronex.earthquake;

public class AsyncTaskResultEvent {
    private String result;

    public AsyncTaskResultEvent(String data) {
        result = data;
    }

    public String getResult() {
        return result;
    }
}
