/*
 * Static helpers that make new Bitmaps, either from existing ones or drawn from scratch: scaling,
 * subsampled decoding from a file, rotation, rasterizing a Drawable, rounded-corner masking,
 * progress-bar and rounded-rectangle fills, and a mirrored reflection. Transforms build their
 * result with Bitmap.createBitmap and a Matrix, or by drawing onto a Canvas. When destroyOldBitmap
 * is set, a method recycles the input and some intermediates after the result is drawn, so the
 * caller must drop its reference to the input. Rounded corners use a mask: draw the rounded shape,
 * then draw the source with SRC_IN so only pixels inside the shape survive. The two-argument
 * getRoundRectBitmap works out a radius and delegates to the four-argument one.
 */
package android.enhance.wzlong.utils;

import android.enhance.wzlong.app.BaseApplication;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ImageUtil {
    /**
     * The private constructor keeps the class static-only.
     */
    private ImageUtil() {}
    
    /**
     * 缩放图像
     * @param destroyOldBitmap 是否销毁原图（一次操作后下面的可以重用）
     */
    public static final Bitmap zoomBitmap(Bitmap bitmap , int zoomWidth , int zoomHeight , boolean destroyOldBitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scale factors are ratios of target to source size, e.g. 200x100 to 100x100 gives sx 0.5
        // and sy 1.0; the float cast avoids integer division, which would give 0.
        matrix.postScale(((float)zoomWidth) / width, ((float)zoomHeight) / height);
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // The source is recycled only when the result is a separate bitmap.
        // Callers must not touch it afterwards.
        if (destroyOldBitmap && resultBitmap != bitmap) {
            bitmap.recycle();
        }
        return resultBitmap;
    }
    
    /**
     * 根据路径缩小图像尺寸（文件大小不变）
     */
    public static final Bitmap getBitMapSmall(String bigImagePath , int scale) {
        Bitmap bitmap = null;
        // A null or empty path returns null without decoding, and BitmapFactory.decodeFile also
        // returns null when the file cannot be decoded.
        if (bigImagePath != null && !bigImagePath.equals("")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize divides each side, e.g. 4 decodes a 400x400 image at about 100x100;
            // values of 1 or less decode at full size.
            options.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(bigImagePath , options);
        }
        return bitmap;
    }
    
    /**
     * 对图像进行旋转操作
     * @param destroyOldBitmap 是否销毁原图（一次操作后下面的可以重用）
     */
    public static final Bitmap setRotateBitmap(Bitmap bitmap , float degrees , float px , float py , boolean destroyOldBitmap) {
        Matrix matrix = new Matrix();
        // The rotated result is sized to the rotated bounds, e.g. 90 degrees on a 200x100 bitmap
        // gives 100x200.
        matrix.setRotate(degrees, px, py);
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (destroyOldBitmap && resultBitmap != bitmap) {
            bitmap.recycle();
        }
        return resultBitmap;
    }
    
    /**
     * 将Drawable转化为Bitmap
     */
    public static final Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables get RGB_565 at 2 bytes per pixel, and the rest get ARGB_8888 to keep
        // alpha; a drawable with no intrinsic size reports -1, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // A Drawable paints only inside its bounds, which start empty, so without this call
        // nothing would be drawn.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
    
    /**
     * Corner type codes for getRoundRectBitmap: UP rounds the top corners, DOWN the bottom corners
     * and ALL every corner; 0 leaves the bitmap unchanged.
     */
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int ALL = 3;
    /**
     * 获取圆角矩形的图片
     * @param roundRect 圆角半径
     * @param type 圆角类型（UP , DOWN , ALL）
     * @param destroyOldBitmap 是否销毁原图（一次操作后下面的可以重用）
     */
    public static final Bitmap getRoundRectBitmap(Bitmap bitmap , float roundRect , int type , boolean destroyOldBitmap){
        // Type 0 returns the input as is and recycles nothing.
        if (type != 0) {
            // With ALL the mask covers the whole image; with UP or DOWN only a strip 2 * radius
            // tall is masked, e.g. radius 10 gives a 20-pixel strip.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), type == ALL ? bitmap.getHeight() : ((int)(roundRect * 2)), Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // Clearing to transparent makes the area outside the rounded shape stay transparent
            // after the SRC_IN draw.
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xff424242); // 将Color定义为其他色值也可以实现不同的颜色显示
            canvas.drawRoundRect(new RectF(new Rect(0, 0, bitmap.getWidth(), type == ALL ? bitmap.getHeight() : ((int)(roundRect * 2)))) , roundRect, roundRect, paint);
            // SRC_IN keeps source pixels only where the already drawn shape has alpha, so the grey
            // colour never shows and only supplies coverage.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            if (type == ALL) {
                canvas.drawBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight()), 0, 0, paint);
                if (destroyOldBitmap) {
                    bitmap.recycle();
                }
                bitmap = output;
            }else {
                if (type == UP) { // 裁剪原始图片
                    // UP masks the top 2 * radius rows of the source.
                    canvas.drawBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int)(roundRect * 2)), 0, 0, paint);
                }else if (type == DOWN) {
                    // DOWN masks the bottom strip, e.g. height 100 and radius 10 take rows 80 to
                    // 99.
                    canvas.drawBitmap(Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - (int)(roundRect * 2), bitmap.getWidth(), (int) (roundRect * 2)), 0, 0, paint);
                }
                // The full-size result is composed from the rounded strip plus the unmasked rest
                // of the source.
                Bitmap output_1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
                Canvas canvas_1 = new Canvas(output_1);
                if (type == UP) {
                    canvas_1.drawBitmap(output, 0, 0, null);
                    // The strip goes first, then the source from row radius down is drawn at y =
                    // radius, e.g. radius 10 covers rows 10 to 99; this overwrites the strip's
                    // straight lower half and leaves only the top corners rounded.
                    canvas_1.drawBitmap(Bitmap.createBitmap(bitmap, 0, (int)roundRect, bitmap.getWidth(), bitmap.getHeight() - (int)roundRect), 0, roundRect, null);
                }else if (type == DOWN) {
                    canvas_1.drawBitmap(output, 0, bitmap.getHeight() - roundRect * 2, null);
                    // The strip sits at height - 2 * radius, then source rows from 0 to height -
                    // radius are drawn over it, e.g. height 100 and radius 10 repaint rows 0 to 89
                    // and keep only the strip's rounded bottom.
                    canvas_1.drawBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() - (int)roundRect), 0, 0, null);
                }
                // The intermediate strip and the source are recycled only after both draws onto
                // output_1 are done.
                if (destroyOldBitmap) {
                    output.recycle();
                    bitmap.recycle();
                }
                bitmap = output_1;
            }
        }
        return bitmap;
    }
    /**
     * 获取圆形图片
     * @param roundRectPercentage 大于0时圆角半径为短边乘以该值，否则圆角半径为长边
     */
    public static final Bitmap getRoundRectBitmap(Bitmap bitmap , float roundRectPercentage){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundRect;
        // The radius is the shorter side times the percentage, e.g. 100x200 with 0.5 gives 50;
        // otherwise it is the longer side.
        if (roundRectPercentage > 0) {
            roundRect = (width < height ? width : height) * roundRectPercentage;
        }else {
            roundRect = (width > height ? width : height);
        }
        // This overload always recycles the input bitmap.
        return getRoundRectBitmap(bitmap, roundRect, ALL, true);
    }
    
    /**
     * 获取进度条图片
     */
    public static final Bitmap getProgressBarBitmap(float length_dp , float height_dp , float progress , int progressColor , int bgColor){
        int width = BaseApplication.getWidth(length_dp);
        int progressWidth = width;
        // Full progress reuses the bar width; otherwise the scaled width is taken from progress *
        // length_dp, e.g. length 100 and progress 0.3 pass 30.
        if (progress != 1.0f) {
            progressWidth = BaseApplication.getWidth(progress * length_dp);
        }
        int height = BaseApplication.getWidth(height_dp);
        Paint paint = new Paint();
        paint.setColor(bgColor);
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The corner radius is a third of the height, e.g. height 30 gives 10.
        int rectVal = height / 3;
        RectF rectF_down = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF_down , rectVal , rectVal , paint);
        paint.setColor(progressColor);
        RectF rectF_up = new RectF(0,0,progressWidth , height);
        canvas.drawRoundRect(rectF_up , rectVal , rectVal , paint);
        // When the progress end lies strictly between radius and width - radius, a square-cornered
        // rect from x = radius is painted over it, e.g. width 300, radius 10 and progress 150 fill
        // 10 to 150, so the fill keeps its rounded left end but ends in a straight right edge.
        if (progressWidth > rectVal && progressWidth < width - rectVal) {
            RectF rectF_replease = new RectF(rectVal, 0, progressWidth , height);
            canvas.drawRoundRect(rectF_replease , 0 , 0 , paint);
        }
        return output;
    }
    /**
     * 获取矩形图片
     * @param persent 矩形形状(0~1），0为直角矩形，1为最大圆角矩形
     */
    public static final Bitmap getRoundRectBitmap(float length_dp , float height_dp , int bgColor , float persent){
        int width = BaseApplication.getWidth(length_dp);
        int height = BaseApplication.getWidth(height_dp);
        Paint paint = new Paint();
        paint.setColor(bgColor);
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The radius comes from height_dp * persent with the same scaling, so 0.5 gives half the
        // height (fully rounded ends) and 0 gives square corners.
        int rectVal = BaseApplication.getWidth(height_dp * persent);
        RectF rectF_down = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF_down , rectVal , rectVal , paint);
        return output;
    }
    
    /**
     * 获取原图+镜像
     * @param destroyOldBitmap 是否销毁原图（一次操作后下面的可以重用）
     */
    public static final Bitmap getReflectionImageWithOrigin(Bitmap bitmap , boolean destroyOldBitmap) {
        // The output is twice as tall, with the original in the top half and the faded mirror in
        // the bottom half.
        Bitmap bitmapWithReflection = Bitmap.createBitmap(bitmap.getWidth() , (bitmap.getHeight() * 2), Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Bitmap reflectionbBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas_1 = new Canvas(reflectionbBitmap);
        Matrix matrix = new Matrix();
        // Scaling by (1, -1) flips vertically, and createBitmap shifts the flipped image back into
        // positive coordinates.
        matrix.postScale(1, -1);
        Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        canvas_1.drawBitmap(reflectionImage, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(0x30ffffff);
        // DST_IN with alpha 0x30 scales the existing pixels' alpha to about 19 percent and keeps
        // their colour, which fades the whole reflection evenly.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas_1.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        // The reflection is drawn at y = height, directly below the original.
        canvas.drawBitmap(reflectionbBitmap, 0, bitmap.getHeight(), null);
        // The temporary reflection buffer and the source are recycled only when asked.
        if (destroyOldBitmap) {
            reflectionbBitmap.recycle();
            bitmap.recycle();
        }
        return bitmapWithReflection;
    }
}
