/*
 * Shows a popup anchored at the bottom offering camera capture or gallery pick, then sends the
 * chosen image off as PNG bytes. ShowUploadPic fills the three static text fields from string
 * resources, then builds and shows the popup on the UI thread. The shared click listener dismisses
 * it and asks BaseTakePhotoActivity.takePhotoUtil for an image. On success the compressed file is
 * decoded to a bitmap, and SavePic is queued onto the GL surface view's thread, where it is
 * encoded and passed to CommonTools.UploadCustomizedPortrait. toRoundBitmap is a standalone helper
 * that crops a bitmap to a circle.
 */
package com.utils.uploadpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;

import com.utils.tools.CommonTools;

import java.io.ByteArrayOutputStream;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.R;

import org.devio.takephoto.model.TResult;

/**
 * 说明：点击导航栏后的头像功能，调用该类。
 */
public class ControlSelectedPic {
    /**
     * 返回上个页面
     */
    protected static String cancle_text = "";
    // 呼出拍照弹框
    private static SelectPicPopupWindow menuWindow;
    /**
     * 从相册中选取照片
     */
    protected static String pickPhoto_text = "";
    /**
     * 调起拍照功能
     */
    protected static String takePhoto_text = "";

    public static void ShowUploadPic() {
        // The three text fields are filled on the calling thread before the popup is built on the
        // UI thread, so they already hold the resource strings when the popup is created.
        takePhoto_text = AppActivity.instance.getString(R.string.fromPhoto);
        pickPhoto_text = AppActivity.instance.getString(R.string.fromPicture);
        cancle_text = AppActivity.instance.getString(R.string.cancle);
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new popup is built on each call and kept in menuWindow so the click listener
                // can dismiss it; it is anchored to the gameLayout view at bottom centre.
                menuWindow = new SelectPicPopupWindow(AppActivity.instance, itemsOnClick);
                //这里修改gameLayout这个View的id可以控制popUp的位置。
                menuWindow.showAtLocation((View) AppActivity.instance.findViewById(R.id.gameLayout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

    }

    /**
     * 为弹出窗口实现监听类
     */
    private static View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup is dismissed before the switch, so any click closes it, including one on
            // an id not matched below.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.takePhotoBtn://拍照
                    // Uses the static takePhotoUtil, which belongs to the most recently created
                    // BaseTakePhotoActivity; the two cases differ only in the selection type
                    // passed, and their success handling is identical.
                    BaseTakePhotoActivity.takePhotoUtil.takePhoto(TakePhotoUtil.Select_type.PICK_BY_TAKE, new TakePhotoUtil.
                            SimpleTakePhotoListener() {

                        @Override
                        public void takeSuccess(TResult result) {
                            // Decoding runs on the thread that delivers takeSuccess; only SavePic
                            // is moved onto the GL thread through queueEvent.
                            Bitmap bitmap = BitmapFactory.decodeFile(result.getImage().getCompressPath());
                            AppActivity.instance.glSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    SavePic(bitmap);
                                }
                            });
                        }
                    });
                    break;
                case R.id.pickPhotoBtn://选择照片
                    BaseTakePhotoActivity.takePhotoUtil.takePhoto(TakePhotoUtil.Select_type.PICK_BY_SELECT, new TakePhotoUtil.
                            SimpleTakePhotoListener() {

                        @Override
                        public void takeSuccess(TResult result) {
                            Bitmap bitmap = BitmapFactory.decodeFile(result.getImage().getCompressPath());
                            AppActivity.instance.glSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    SavePic(bitmap);
                                }
                            });
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Crops to the shorter side, then masks with a circle: the circle is drawn first and SRC_IN
     * keeps only the bitmap pixels that land inside it. Example: a 300x200 bitmap gives roundPx
     * 100 and clip 50, so source rect (50,0,250,200) is drawn into a 200x200 output.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // A portrait or square bitmap keeps its top width-by-width square (top 0, bottom width),
        // not a vertically centred one.
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;

            float clip = (width - height) / 2;

            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;

            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Alpha is 0, so the new bitmap stays transparent, and pixels outside the circle are never
        // painted.
        canvas.drawARGB(0, 255, 255, 255);
        paint.setColor(color);

        canvas.drawCircle(roundPx, roundPx, roundPx, paint);

        // SRC_IN keeps the source bitmap only where the circle already has alpha, so the grey
        // circle colour itself never shows in the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * PNG ignores the quality value of 100; the whole image is encoded into memory and the
     * resulting byte array is handed to the upload call.
     */
    private static void SavePic(Bitmap bitmap) {
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, dataStream);
        CommonTools.UploadCustomizedPortrait(dataStream.toByteArray());
    }
}
