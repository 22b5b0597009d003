/*
 * Meant for the intent a camera activity returns. Null tells the caller there is no photo: no
 * intent, neither a bitmap nor a Uri, or a failed write.
 */
package com.pridanex.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.pridanex.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraUtil {
    /**
     * 拍照结果的图片路径：结果中的 "data" 图片存为 folder 下的 JPEG；带文件 Uri 的结果取其路径
     */
    public static String getResultPhotoPath(Activity activity, Intent data, String folder) {
        if (data == null) return null;
        Bitmap bitmap = data.getParcelableExtra("data");
        if (bitmap == null) return data.getData() == null ? null : data.getData().getPath();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        // Creates the folder first; if that fails, opening the stream throws and the method
        // returns null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality is 90 on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(AppHelper.appTag, "camera photo not saved: " + e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
