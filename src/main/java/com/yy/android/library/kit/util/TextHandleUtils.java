/*
 * Text helpers that read bundled assets and files as UTF-8 strings, write strings to files, and
 * URL-encode or decode. These methods catch exceptions and signal failure through null, false, an
 * empty string or the unchanged input. readAssetAsync runs readAssetAsString on the
 * FixedSchedulers scheduler and delivers on the Android main thread, turning a null result into an
 * IOException error.
 */
package com.yy.android.library.kit.util;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.android.library.kit.util.rxjava.FixedSchedulers;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * 文本处理工具：读取资产文件、读写文本文件、URL编解码
 */

public class TextHandleUtils {

    public static Observable<String> readAssetAsync(Context context, String assetFileName) {
        // Pairs context and name so the single emitted value carries both into map.
        return Observable.just(new Pair<>(context, assetFileName))
                .subscribeOn(FixedSchedulers.getScheduler())
                .observeOn(FixedSchedulers.getScheduler())
                .map(commonString -> {
                    String s = readAssetAsString(commonString.first , commonString.second);
                    // Turns the null failure signal of readAssetAsString into an Rx error for
                    // subscribers.
                    if (s == null) throw (new IOException());
                    return s;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * If the asset cannot be opened, inputStream stays null; readStreamToString then catches the
     * NullPointerException from read and returns null, so this returns null too.
     */
    @Nullable
    public static String readAssetAsString(Context context, String assetFileName){
        InputStream inputStream = null;
        try {
            inputStream = context.getApplicationContext().getAssets().open(assetFileName);
        }catch (Exception e){
            e.printStackTrace();
        }
        String result = readStreamToString(inputStream);
        if(inputStream != null) {
            try {
                inputStream.close();
            }catch (Exception e){e.printStackTrace();}
        }
        return result;
    }

    /**
     * Returns true only if the delete and the write complete without an exception; a missing
     * parent directory makes FileWriter throw, giving false.
     */
    public static boolean writeTextToFile(String fileName, String content){
        try{
            //文件已存在则先删除再写入
            File file = new File(fileName);
            if(file.exists()) {
                file.delete();
            }
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
                bw.write(content);
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any decoding failure returns the input unchanged; "a%20b" decodes to "a b".
     */
    public static String urlDecode(String s){
        try {
            s = URLDecoder.decode(s, "utf-8");
        }catch (Exception e){

        }
        return s;
    }

    /**
     * URLEncoder turns spaces into "+", so the replace turns "a b" into "a%20b"; literal plus
     * signs were already encoded as %2B and are left alone.
     */
    public static String urlEncode(String s){
        try {
            s = URLEncoder.encode(s, "utf-8");
            s = s.replace("+", "%20");
        }catch (Exception e){

        }
        return s;
    }

    public static String readFileToString(String fileName) {
        try {
            File file = new File(fileName);
            // A missing file and a read error both yield "".
            if(!file.exists()) return "";
            try (FileInputStream fIn = new FileInputStream(file);
                 InputStreamReader isr = new InputStreamReader(fIn, Charset.forName("UTF-8"));
                 BufferedReader buffreader = new BufferedReader(isr)) {
                String line = "";
                // Line endings are normalised: content "a\r\nb" comes back as "a\nb\n".
                StringBuilder sb = new StringBuilder();
                while ((line = buffreader.readLine()) != null) {
                    // readLine strips the line terminator, so each line gets its "\n" back.
                    sb.append(line).append('\n');
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Reads 1024-byte chunks into memory until end of stream, then decodes as UTF-8; the caller
     * owns and closes the stream. Any exception, including a null stream, returns null.
     */
    @Nullable
    public static String readStreamToString(InputStream inputStream){
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            return result.toString("UTF-8");
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
