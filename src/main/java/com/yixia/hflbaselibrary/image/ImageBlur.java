/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur. It first shrinks the input to 40% of
 * its size, runs the blur from one Allocation into another, copies the result into a new bitmap
 * and frees the RenderScript objects. The returned bitmap keeps the reduced size.
 */
package com.yixia.hflbaselibrary.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 毛玻璃高斯模糊
 */
public class ImageBlur {

  public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
    // The result is null below API 17, so callers must handle a null result.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return null;
    // For example, a 1000x500 input becomes 400x200. The blur works on fewer pixels, and the
    // caller gets the smaller bitmap back. The caller's original bitmap is not recycled.
    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * 0.4f),
        Math.round(bitmap.getHeight() * 0.4f), false); // 指定系数的缩小
    Bitmap retBitmap = Bitmap.createBitmap(bitmap); // 创建与缩小后位图大小相同的位图
    RenderScript renderScript = RenderScript.create(context); // 初始化RenderScript
    ScriptIntrinsicBlur scriptIntrinsicBlur =
        ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
    // Input and output need separate Allocations, because the intrinsic blur reads one while it
    // writes the other.
    Allocation tmpOut = Allocation.createFromBitmap(renderScript, retBitmap);
    //设置渲染的模糊程度
    scriptIntrinsicBlur.setRadius(radius);
    // 设置进行滤波处理的输入Allocation
    scriptIntrinsicBlur.setInput(tmpIn);
    // 对Allocation进行处理
    scriptIntrinsicBlur.forEach(tmpOut);
    // 将处理后的结果复制到目标位图
    tmpOut.copyTo(retBitmap);
    // Native RenderScript resources are released at once, not left for garbage collection. After
    // this point none of them may be used again.
    tmpIn.destroy();
    tmpOut.destroy();
    scriptIntrinsicBlur.destroy();
    renderScript.destroy();
    bitmap.recycle(); // 缩小的位图不再使用
    return retBitmap;
  }
}
