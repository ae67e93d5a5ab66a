/*
 * Loads an image from the "image-path" extra, shows it in a CropImageView and writes the chosen
 * region to a fixed JPEG file, then opens VideoActivity on that file. onCreate reads the extras,
 * loads and rotates the bitmap, wires the discard and confirm buttons and starts a background
 * ProcessingTask. Confirm calls cropAndSave, which draws the highlighted rectangle from
 * sourceBitmap into a new bitmap. When both outputX and outputY are set, it fits that bitmap to
 * the requested size, and a background SaveOutputTask then receives the result. CropImageView
 * reads and writes cropStarted, multiSelect and cropHighlight directly, so these fields are state
 * shared between the activity and the view.
 */
package com.obderio.dapian;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.obderio.activity.VideoActivity;
import com.obderio.application.MyApplication;
import com.obderio.config.AppConfig;
import com.obderio.util.BitmapLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends MonitoredActivity {
    final Handler handler = new Handler();
    private String sourcePath;
    Uri outputUri = null;
    ContentResolver contentResolver;
    CropImageView cropImageView;
    /**
     * cropAndSave reads this field, and while it is null confirm does nothing. In multi-select
     * mode CropImageView sets it when the finger lifts.
     */
    CropHighlight cropHighlight;
    int aspectX;
    int aspectY;
    int outputX;
    int outputY;
    boolean scale;
    boolean scaleUpIfNeeded = true;
    Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    boolean outputEnabled = true;
    boolean circleCrop = false;
    int rotation = 0;
    Bitmap sourceBitmap;
    /**
     * Set once cropAndSave begins. Further confirm taps are then ignored, and CropImageView stops
     * handling touches.
     */
    boolean cropStarted;
    boolean multiSelect;
    private final ScreenListener screenListener = new ScreenListener();
    Runnable finishRunnable = new CropRunnable(this);
    /**
     * Uses external storage when it is mounted and the app's files directory otherwise. The
     * blocks-by-size product is formed in float so that large volumes do not overflow int. The
     * quotient is truncated, so a result below one unit becomes 0, and onCreate treats 0 as not
     * enough storage.
     */
    private static int getAvailableSpaceMb(final Activity activity) {
        try {
            final File dir;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                dir = Environment.getExternalStorageDirectory();
            else
                dir = activity.getFilesDir();

            final StatFs statFs = new StatFs(dir.toString());
            return (int) (((float) statFs.getAvailableBlocks() * (float) statFs.getBlockSize()) / (400000f));
        } catch (final Exception e) {
        }
        // -2 means the free space could not be read
        return -2;
    }

    /**
     * Writes the bitmap to outputUri in outputFormat at quality 90. The stream is closed in
     * finally on both the success path and the IOException path. On IOException the bitmap is
     * recycled and the activity finishes without opening VideoActivity. Every path that returns
     * normally recycles the bitmap and finishes the activity.
     */
    static void saveOutput(final CropImage image, final Bitmap bitmap) {
        if (image.outputUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = image.contentResolver.openOutputStream(image.outputUri);
                // A null stream skips compress, and the flow still goes on to start VideoActivity.
                if (outputStream != null) {
                    bitmap.compress(image.outputFormat, 90, outputStream);
                }
            } catch (final IOException e) {
                bitmap.recycle();
                image.finish();
                image.overridePendingTransition(R.anim.enter_static, R.anim.exit_static);
                return;
            } finally {
                CropUtils.closeSilently(outputStream);
            }
            Intent intent = new Intent(image, VideoActivity.class);
            // Uses the same "image-path" key that onCreate reads for its input.
            intent.putExtra("image-path", image.outputUri.getPath());
            image.startActivity(intent);
        } else {
            Log.e("CropImage", "not defined image url");
        }
        bitmap.recycle();
        image.finish();
        image.overridePendingTransition(2130968588, 2130968590);
    }

    /**
     * Does nothing unless a highlight exists and no crop has started yet. The crop rectangle is
     * copied pixel for pixel from sourceBitmap, and the resizing below runs only when both outputX
     * and outputY are nonzero. Each replaced intermediate bitmap is recycled, and only the final
     * bitmap goes to SaveOutputTask.
     */
    static void cropAndSave(final CropImage image) {
        Matrix matrix = null;
        if (!image.cropStarted && image.cropHighlight != null) {
            image.cropStarted = true;
            Rect cropRect = image.cropHighlight.getCropRect();
            int width = cropRect.width();
            int height = cropRect.height();
            Bitmap croppedBitmap;
            try {
                // A circle crop needs ARGB_8888 so that the cleared corners can be transparent.
                // RGB_565 has no alpha channel.
                croppedBitmap = Bitmap.createBitmap(width, height,
                        image.circleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            } catch (Exception e) {
                throw e;
            }
            if (croppedBitmap != null) {
                Canvas canvas = new Canvas(croppedBitmap);
                Rect destRect = new Rect(0, 0, width, height);
                canvas.drawBitmap(image.sourceBitmap, cropRect, destRect, null);
                if (image.circleCrop) {
                    // Clear everything outside the inscribed circle
                    Canvas circleCanvas = new Canvas(croppedBitmap);
                    Path path = new Path();
                    path.addCircle(width / 2.0F, height / 2.0F, width / 2.0F, Path.Direction.CW);
                    circleCanvas.clipPath(path, Region.Op.DIFFERENCE);
                    circleCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                }
                if (image.outputX != 0 && image.outputY != 0) {
                    if (image.scale) {
                        Matrix scaleMatrix = new Matrix();
                        int targetWidth = image.outputX;
                        int targetHeight = image.outputY;
                        boolean scaleUp = image.scaleUpIfNeeded;
                        int deltaX = croppedBitmap.getWidth() - targetWidth;
                        int deltaY = croppedBitmap.getHeight() - targetHeight;
                        Bitmap scaledBitmap;
                        // For example, a 500x200 crop with a 400x400 target and no upscaling gives
                        // left 50 and top 0. The source becomes (50,0,450,200) and is drawn at
                        // (0,100,400,300), trimming the wide side and padding the short side, both
                        // centered.
                        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
                            // Smaller than the target and no upscaling: center it on a blank bitmap
                            scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                            Canvas scaledCanvas = new Canvas(scaledBitmap);
                            int left = Math.max(0, deltaX / 2);
                            int top = Math.max(0, deltaY / 2);
                            Rect srcRect = new Rect(left, top, Math.min(targetWidth, croppedBitmap.getWidth()) + left,
                                    Math.min(targetHeight, croppedBitmap.getHeight()) + top);
                            int dstX = (targetWidth - srcRect.width()) / 2;
                            int dstY = (targetHeight - srcRect.height()) / 2;
                            scaledCanvas.drawBitmap(croppedBitmap, srcRect,
                                    new Rect(dstX, dstY, targetWidth - dstX, targetHeight - dstY), null);
                        } else {
                            float bitmapWidth = croppedBitmap.getWidth();
                            float bitmapHeight = croppedBitmap.getHeight();
                            // Scales the side that is too short for the target aspect, then
                            // center-trims the other side. For example, an 800x400 crop and a
                            // 200x200 target give ratio 0.5 and a 400x200 bitmap, which is trimmed
                            // to 200x200 from x = 100. Ratios from 0.9 to 1.0 skip scaling and
                            // only trim.
                            if (bitmapWidth / bitmapHeight > (float) targetWidth / targetHeight) {
                                float ratio = targetHeight / bitmapHeight;
                                if (ratio < 0.9F || ratio > 1.0F) {
                                    scaleMatrix.setScale(ratio, ratio);
                                    matrix = scaleMatrix;
                                }
                            } else {
                                float ratio = targetWidth / bitmapWidth;
                                if (ratio < 0.9F || ratio > 1.0F) {
                                    scaleMatrix.setScale(ratio, ratio);
                                    matrix = scaleMatrix;
                                }
                            }
                            Bitmap resizedBitmap;
                            if (matrix != null) {
                                resizedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(),
                                        croppedBitmap.getHeight(), matrix, true);
                            } else {
                                resizedBitmap = croppedBitmap;
                            }
                            int extraWidth = Math.max(0, resizedBitmap.getWidth() - targetWidth);
                            int extraHeight = Math.max(0, resizedBitmap.getHeight() - targetHeight);
                            scaledBitmap = Bitmap.createBitmap(resizedBitmap, extraWidth / 2, extraHeight / 2,
                                    targetWidth, targetHeight);
                            // The intermediate is recycled only when it is neither the crop nor
                            // the result. Bitmap.createBitmap can return its input unchanged.
                            if (resizedBitmap != croppedBitmap && resizedBitmap != scaledBitmap) {
                                resizedBitmap.recycle();
                            }
                        }
                        if (croppedBitmap != scaledBitmap) {
                            croppedBitmap.recycle();
                            croppedBitmap = scaledBitmap;
                        } else {
                            croppedBitmap = scaledBitmap;
                        }
                    } else {
                        // Redraws from sourceBitmap at the exact output size, trimming or padding
                        // on each axis. For example, a 300-wide crop rectangle with outputX 200
                        // gives insetX 50, which trims 50 from each source side. With outputX 400,
                        // insetX is -50 instead, so the destination is inset 50 on each side and
                        // those margins stay unpainted.
                        Bitmap outputBitmap = Bitmap.createBitmap(image.outputX, image.outputY, Bitmap.Config.RGB_565);
                        Canvas outputCanvas = new Canvas(outputBitmap);
                        Rect srcRect = image.cropHighlight.getCropRect();
                        Rect dstRect = new Rect(0, 0, image.outputX, image.outputY);
                        int insetX = (srcRect.width() - dstRect.width()) / 2;
                        int insetY = (srcRect.height() - dstRect.height()) / 2;
                        srcRect.inset(Math.max(0, insetX), Math.max(0, insetY));
                        dstRect.inset(Math.max(0, -insetX), Math.max(0, -insetY));
                        outputCanvas.drawBitmap(image.sourceBitmap, srcRect, dstRect, null);
                        croppedBitmap.recycle();
                        croppedBitmap = outputBitmap;
                    }
                }
                // Saving runs as a background job. The handler is passed so that the job can post
                // back to the UI thread.
                CropUtils.runBackgroundJob(image, image.getString(2131230806),
                        new SaveOutputTask(image, croppedBitmap), image.handler);
            }
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        contentResolver = getContentResolver();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop_image);
        cropImageView = (CropImageView) findViewById(R.id.crop_image);

        // The storage check only produces a toast. Loading continues whatever the result.
        final int storageSpaceMb = getAvailableSpaceMb(this);
        String message = null;

        if (storageSpaceMb == -1) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING))
                message = getString(R.string.crop__wait);
            else
                message = getString(R.string.crop__checking_storage);
        } else if (storageSpaceMb <= 0) {
            message = getString(R.string.crop__not_enough_storage);
        }
        if (message != null)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        Bundle extras =getIntent().getExtras();
        if (extras != null) {
            sourcePath=extras.getString("image-path");
            File f=new File(AppConfig.IMAGE_DIR);
            if(!f.exists())f.mkdirs();
            // The output is always the same file name in IMAGE_DIR, so each crop overwrites the
            // one before.
            String newpath = AppConfig.IMAGE_DIR + "dapian.jpg";
            outputUri=Uri.fromFile(new File(newpath));
          
            // An explicit Integer rotation extra takes priority. Otherwise BitmapLoader reads the
            // rotation from the source file.
            if(extras.containsKey("rotation") && extras.get("rotation") instanceof Integer) {
                rotation = extras.getInt("rotation");
            }
            else{
            	rotation=BitmapLoader.readRotation(sourcePath);
            }
            sourceBitmap=BitmapLoader.loadBitmap(this, sourcePath,MyApplication.screenWidth,rotation);
            
            // When extras are present, aspectX and aspectY are required. A missing or non-Integer
            // value throws from onCreate, after the bitmap has already been loaded.
            if (extras.containsKey("aspectX") && extras.get("aspectX") instanceof Integer) {
                aspectX = extras.getInt("aspectX");
            } else {
                throw new IllegalArgumentException("aspect_x must be integer");
            }
            if (extras.containsKey("aspectY") && extras.get("aspectY") instanceof Integer) {
                aspectY = extras.getInt("aspectY");
            } else {
                throw new IllegalArgumentException("aspect_y must be integer");
            }
            
            // Absent values default to 0, which makes cropAndSave keep the crop at its own size.
            outputX = extras.getInt("outputX");
            outputY = extras.getInt("outputY");
            scale = extras.getBoolean("scale", true);
            scaleUpIfNeeded=extras.getBoolean("scaleUpIfNeeded",true);
            
        }

        // This also covers an intent with no extras, since sourceBitmap is assigned only inside
        // that branch.
        if (sourceBitmap == null) {
        	Log.d("CropImage", "finish!!!");
            finish();
            overridePendingTransition(R.anim.enter_static, R.anim.exit_static);
            return;
        }

        findViewById(R.id.discard).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                        overridePendingTransition(R.anim.enter_static, R.anim.exit_static);
                    }
                });
        findViewById(R.id.confirm).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        cropAndSave(CropImage.this);
                    }
                });
        
        // Skipped when the activity is already finishing, so no background job starts for a
        // closing screen.
        if (!isFinishing()) {
            cropImageView.setBitmap(sourceBitmap);
            CropUtils.runBackgroundJob(this,
                    "图片处理中…", new ProcessingTask(this), handler);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The source bitmap is recycled here. saveOutput recycles only the cropped output.
        if (sourceBitmap != null)
            sourceBitmap.recycle();
    }
    @Override
    protected void onPause() {
        super.onPause();
        ScreenManager.getInstance().release(screenListener);
    }
}
