package com.talvetro.ad.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片工具类
 */
public class BitmapUtil {

  public static Bitmap drawable2Bitmap(Drawable pDrawable) {
    if (pDrawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) pDrawable).getBitmap();
    }
    int width = Math.max(1, pDrawable.getIntrinsicWidth());
    int height = Math.max(1, pDrawable.getIntrinsicHeight());
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    pDrawable.setBounds(0, 0, width, height);
    pDrawable.draw(canvas);
    return bitmap;
  }

  /**
   * {width, height} of the image file; -1 each when it cannot be read as an image.
   */
  public static int[] getImageDimenByPathName(String pPath) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(pPath, options);
    return new int[]{options.outWidth, options.outHeight};
  }

  /**
   * Decodes the file sampled down to about the requested size; null when it cannot be read.
   */
  public static Bitmap getBitmapFromFile(String pPath, int pReqWidth, int pReqHeight) {
    int[] dimen = getImageDimenByPathName(pPath);
    if (dimen[0] <= 0 || dimen[1] <= 0) {
      return null;
    }
    int sample = 1;
    while (dimen[0] / (sample * 2) >= pReqWidth && dimen[1] / (sample * 2) >= pReqHeight) {
      sample *= 2;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = sample;
    return BitmapFactory.decodeFile(pPath, options);
  }
}
