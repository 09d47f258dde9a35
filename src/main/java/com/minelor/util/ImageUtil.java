/*
 * Prepares a photo for storage. saveCompressedPng decodes a downsampled copy of the file, rotates
 * it upright using the EXIF orientation tag, encodes it as PNG and writes the bytes to the
 * destination. Errors along the way are printed, not thrown, so callers learn of a failure only
 * through a null return. Both intermediate bitmaps are recycled before returning, so the caller
 * gets only the File.
 */
package com.minelor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * 查询图片被拍摄时的角度
     *
     * @param path 图片路径
     * @return 旋转角度
     */
    public static int getRotationDegree(String path) {
        int exifRotateDegree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to angles. Mirrored orientations, a missing tag
            // (read as normal) and an unreadable file all leave 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    exifRotateDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    exifRotateDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    exifRotateDegree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();

        }

        return exifRotateDegree;
    }

    /**
     * 旋转图片
     *
     * @param angle  旋转角度
     * @param bitmap 原始图
     * @return Bitmap
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // 旋转图片
        Matrix matrix = new Matrix();
        // createBitmap maps the source through this matrix and sizes the result to the rotated
        // bounds, so a 90 or 270 degree turn swaps width and height.
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 根据Exif获取被拍摄时的方向角度并旋转图片
     *
     * @param bm           原始图
     * @param absolutePath 路径
     */
    private static Bitmap rotateByExif(String absolutePath, Bitmap bm) {
        int vDegree = getRotationDegree(absolutePath);
        return rotateBitmap(vDegree, bm);
    }

    /**
     * 存储压缩之后的图像
     *
     * @param path 图片读取路径
     * @param dest 图片存储路径
     */
    public static File saveCompressedPng(String path, String dest) {
        Bitmap bitmap;
        Bitmap resizedBmp;
        bitmap = ImageUtil.decodeSampledBitmap(path);
        if (bitmap == null) {
            return null;
        }
        resizedBmp = rotateByExif(path, bitmap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        resizedBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] pngBytes = baos.toByteArray();// 转为byte数组
        File file = null;
        try {
            //create a file to write bitmap data
            file = writeBytesToFile(pngBytes, dest);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resizedBmp != null && !resizedBmp.isRecycled()) {
                resizedBmp.recycle();
            }
            // For a 0 degree rotation createBitmap can return the source itself, so resizedBmp and
            // bitmap may be the same object; the isRecycled check stops it from being recycled
            // twice.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return file;
    }


    /**
     * Writes the bytes to dest, replacing any existing file. Returns the File, or null if opening,
     * writing or closing failed; close() also flushes the buffer, so a failure there can leave the
     * file incomplete.
     */
    public static File writeBytesToFile(byte[] bytes, String dest) {
        File file = null;
        BufferedOutputStream bos = null;
        try {
            file = new File(dest);
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
            }
        }
        return file;
    }

    /**
     * 按约200像素的边长缩小解码图片
     *
     * @param path 图片路径
     */
    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight and returns no bitmap, so the sample
        // size can be chosen before any pixels are loaded.
        options.inJustDecodeBounds = true;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        // Scale is the smaller of the two sides' rounded ratios to 200. A 3000 x 1000 image gives
        // widthRatio 15 and heightRatio 5, so scale is 5. A side under 100 rounds to 0, and a
        // sample size below 1 is treated as 1.
        if (options.outHeight > 200 || options.outWidth > 200) {
            int heightRatio = Math.round((float) options.outHeight
                    / 200);
            int widthRatio = Math
                    .round((float) options.outWidth / 200);
            scale = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        Log.i("scale", "scale =" + scale);
        options.inJustDecodeBounds = false;
        // The decoder rounds inSampleSize down to a power of two, so a scale of 5 decodes at a
        // quarter size: 3000 x 1000 becomes 750 x 250.
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Returns an immutable ARGB_8888 copy whatever config the decoder chose; a missing or
        // undecodable file gives null.
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
