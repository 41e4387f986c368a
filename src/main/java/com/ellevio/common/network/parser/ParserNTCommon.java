/*
 * Base for response parsers: a subclass reads a response stream in doParser, reports success as a
 * boolean, and exposes what it built through getResult, with a shared helper that turns a whole
 * stream into a string.
 */
package com.ellevio.common.network.parser;

import android.content.Context;

import com.ellevio.common.MzLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public abstract class ParserNTCommon {

    public abstract boolean doParser(Context context, InputStream is) throws Exception;
    public abstract Object getResult();

    /**
     * Reads one byte at a time until read returns -1, then decodes the buffered bytes with the
     * platform default charset; the stream is closed in every case, a read failure is logged and
     * rethrown, and a close failure is only logged.
     */
    @NotNull
    protected static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i;
        try {
            i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }

        } catch (IOException e) {
            e.printStackTrace();
            MzLog.e("convertStreamToString : " + e);
            throw e;
        } finally{
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                MzLog.e("convertStreamToString finally : " + e);
            }
        }
        return bo.toString();
    }

}
