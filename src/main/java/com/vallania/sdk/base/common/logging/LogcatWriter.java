/*
 * Writes a message to logcat at info level under one fixed tag. Each line is prefixed with the
 * current thread name and two or three bracketed tags. Long messages are split into 3072-character
 * chunks, and each chunk is logged as its own entry carrying the full prefix.
 */
package com.vallania.sdk.base.common.logging;

import android.util.Log;

public final class LogcatWriter implements LogPrinter {

    private static final int MAX_LOG_LEN = 3072;

    @Override
    public void print(String tag, String tag2, String tag3, String message) {
        String threadName = Thread.currentThread().getName();
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(threadName).append("][").append(tag).append("][").append(tag2).append("]");
        if (tag3 != null) {
            sb.append("[").append(tag3).append("]");
        }

        String content = message;
        String[] chunks;
        if (content != null) {
            // Example: a 7000-character message gives 7000 / 3072 + 1 = 3 chunks, covering 0–3072,
            // 3072–6144 and 6144–7000.
            int count = (content.length() / MAX_LOG_LEN) + 1;
            String[] result = new String[count];
            for (int i = 0; i < count; i++) {
                int start = i * MAX_LOG_LEN;
                int end = Math.min((i + 1) * MAX_LOG_LEN, content.length());
                result[i] = content.substring(start, end);
            }
            chunks = result;
        } else {
            // A null message yields one null element, which string concatenation prints as "null"
            // after the prefix.
            chunks = new String[1];
        }

        for (String chunk : chunks) {
            Log.i("VallaniaTAG", sb + chunk);
        }
    }
}
