/*
 * Reads a text file from the app's assets into a single String, adding a newline after each line.
 * Any failure is printed and yields an empty string instead of an exception.
 */
package com.la.garage.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtil {

    private final int BUFF_SIZE = 1024;
    private byte[] buffer = new byte[BUFF_SIZE];

    /**
     * 读取asset 文件 返回 String
     * @param mContext
     * @param pathname
     * @return java.lang.String
     */
    public static String readFromAssets(Context mContext,
                                        String pathname) {
        // Stays empty if opening or reading throws, so callers get "" rather than null.
        String readText = "";
        try {
            // 打开文件
            InputStream is = mContext.getAssets().open(pathname);
            // 读取文件内容
            readText = readTextFromSDcard(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readText;
    }

    /**
     * 读取字符串流
     *
     * @param is
     * @return
     * @throws Exception
     */
    private static String readTextFromSDcard(InputStream is)
            throws Exception {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        // readLine strips each line terminator, including "\r\n", and a "\n" is appended after
        // every line. A non-empty file therefore always ends in a newline, and CRLF line endings
        // become LF.
        while ((str = bufferedReader.readLine()) != null) {
            buffer.append(str);
            buffer.append("\n");
        }
        return buffer.toString();
    }
}
