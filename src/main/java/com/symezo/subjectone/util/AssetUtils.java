/*
 * Loads images and text from assets and copies raw resources into files. loadAssetBitmap decodes
 * an image and rescales it to 150dp high, capping the width at the screen width minus 16dp on each
 * side, using AppHelper's pixel conversions. copyRawResource replaces whatever is at the
 * destination path with the resource's bytes. readAssetText returns a file's lines joined with
 * newlines, or "" on failure.
 */
package com.symezo.subjectone.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class AssetUtils {

    /**
     * 根据图片名称加载 assets 文件夹中的图片
     */
    public static Bitmap loadAssetBitmap(Context context, String imgName) {
        Bitmap image = null;
        // An empty name, a failed open or an undecodable stream leaves image null, and null is
        // returned without scaling.
        if (!TextUtils.isEmpty(imgName)) {
            AssetManager am = context.getResources().getAssets();
            try {
                InputStream is = am.open(imgName);
                image = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (null != image) {
            int bmWidth = image.getWidth();
            int bmHeight = image.getHeight();

            // 按 150dp 高度等比缩放，宽度不超过屏幕宽度减去两侧边距
            float targetHeight = AppHelper.dpToPx(context, 150);
            float horizontalPadding = AppHelper.dpToPx(context, 16);

            // Example at density 2 with a 400x200 bitmap: targetHeight is 300 and scaledWidth is
            // 600; a 1080px screen gives maxWidth 1080-64=1016, so 600 is kept.
            int scaledWidth = (int) (targetHeight * ((double) bmWidth / bmHeight));
            float maxWidth = AppHelper.getScreenWidth(context) - horizontalPadding * 2;
            if (scaledWidth > maxWidth) {
                scaledWidth = (int) maxWidth;
            }

            Matrix matrix = new Matrix();
            // The same factor is applied on both axes to keep the aspect ratio, so when the width
            // is capped the height also ends up below 150dp.
            float scale = scaledWidth / (1f * bmWidth);
            matrix.postScale(scale, scale);
            Bitmap outBitmap = Bitmap.createBitmap(
                    image,
                    0,
                    0,
                    image.getWidth(),
                    image.getHeight(),
                    matrix, true);

            // createBitmap can return the source itself when no scaling is needed, so the source
            // is recycled only when it differs from the returned bitmap.
            if (outBitmap != image) {
                image.recycle();
            }

            image = outBitmap;
        }

        return image;
    }


    /**
     * 将raw资源写入文件
     */
    public static void copyRawResource(Context context, String destPath, int srcId) throws IOException {

        // An empty path returns quietly and nothing is written.
        if (TextUtils.isEmpty(destPath)) {
            return;
        }

        File file = new File(destPath);

        if (file == null) {
            return;
        }

        // For a new file, missing parent directories are created first; an existing file is
        // deleted so that it is rewritten from scratch.
        if (!file.exists()) {
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
        } else {
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            // Failure to create the file goes to the caller, which then keeps its old version.
            throw e;
        }

        OutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            inputStream = context.getApplicationContext().getResources().openRawResource(srcId);
            outputStream = new FileOutputStream(destPath);
            int len;
            byte[] buffer = new byte[1024];
            // Copies in 1KB chunks until read signals end of stream.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            // Both streams are closed even when the copy throws; the IOException then reaches the
            // caller, and the file may be left partly written.
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * 将assets资源信息读取为字符串
     */
    public static String readAssetText(Context context, String fileName) {
        String result = "";
        InputStream ins = null;
        try {
            ins = context.getAssets().open(fileName);
            // With no charset given, the reader uses the platform default charset.
            InputStreamReader inputReader = new InputStreamReader(ins);
            BufferedReader bufReader = new BufferedReader(inputReader);
            StringBuffer buffer = new StringBuffer("");
            String line = "";
            // readLine strips line terminators and each line gets "\n" appended, so the result
            // always ends with a newline and CRLF becomes LF.
            while ((line = bufReader.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }

            result = buffer.toString();

            bufReader.close();
            inputReader.close();
        } catch (Exception ex) {
            // 读取失败时返回空字符串
        } finally {
            if (ins != null) {
                try {
                    ins.close();

                } catch (IOException e) {
                    e.printStackTrace();

                }

            }
        }

        return result;
    }

}
