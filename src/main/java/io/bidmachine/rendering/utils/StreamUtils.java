package io.bidmachine.rendering.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtils {

    /**
     * This method can be used to parse the String to integer, without try-catch blocks
     *
     * @param in - String that contains the integer
     * @return the parsed integer, or return null if the input string is not a integer
     */
    @Nullable
    public static Integer parseInteger(String in) {
        // A null or empty string returns null without attempting to parse.
        if (TextUtils.isEmpty(in)) {
            return null;
        }
        try {
            // Overflowing values such as "99999999999" also fail to parse and return null.
            return Integer.parseInt(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the total number of bytes copied. Neither stream is closed here.
     */
    public static long copy(@NonNull InputStream inputStream, @NonNull OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        long size = 0;
        int byteCount;
        // Stops on -1 at end of stream, and also on a 0-byte read.
        while ((byteCount = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, byteCount);
            size += byteCount;
        }
        return size;
    }
}
