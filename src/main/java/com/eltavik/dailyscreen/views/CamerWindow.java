package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.eltavik.dailyscreen.R;

import java.io.IOException;

/**
 * Floating view that shows a live front-camera preview in its TextureView. The camera is opened
 * when the surface appears and released when it goes away.
 */
public class CamerWindow extends LinearLayout implements TextureView.SurfaceTextureListener {

    Context context;
    private TextureView textureView;
    private Camera myCamera;//摄像头

    private WindowManager mWindowManager = null;

    public CamerWindow(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.camer_window, this);
        this.context = context;
        initView();
    }

    private void initView() {
        textureView = (TextureView) findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);//添加监听
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // This guard keeps a repeated availability callback from opening a second camera while one
        // is still held.
        if (myCamera == null) {
            // 打开前置摄像头
            Camera.CameraInfo info = new  Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for ( int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                   try{
                       // open throws RuntimeException when the camera is busy or disabled. The
                       // exception is ignored, so myCamera can stay null while the loop moves on
                       // to the next camera; the first one that opens is kept.
                       myCamera = Camera.open( i);
                       break;
                   }catch (RuntimeException e){


                   }
                }
            }
            // With no front camera, or with every open failing, no preview is started.
            if (myCamera != null) {
                try {
                    myCamera.setPreviewTexture(surfaceTexture); //设置预览
                    // Orientation is taken from the current display rotation and must be set
                    // before the preview starts.
                    int  rotation = SetDegree(this);
                    myCamera.setDisplayOrientation(rotation);
                    myCamera.startPreview();  //开始预览
                } catch (IOException e) {
                    e.printStackTrace();  //打印错误信息
                }
            }
        }
    }

    /**
     * 正确设置屏幕角度
     *
     * @param mFloatView
     */
    private int SetDegree(CamerWindow mFloatView) {
        // Maps display rotation to the value passed to setDisplayOrientation. For example,
        // ROTATION_0 (portrait) gives 90 and ROTATION_180 gives 270.
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        int degree = 0;
        // 获取设备位置
        switch (rotation) {
            // 竖屏
            case Surface.ROTATION_0:
                degree = 90;
                break;
            // 左横屏
            case Surface.ROTATION_90:
                degree = 0;
                break;
            // 反向竖屏
            case Surface.ROTATION_180:
                degree = 270;
                break;
            // 右横屏
            case Surface.ROTATION_270:
                degree = 180;
                break;
        }
        return degree;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Preview is stopped before release. Clearing the field lets the next
        // onSurfaceTextureAvailable open the camera again. Returning true lets the view release
        // the SurfaceTexture.
        if (myCamera != null) {
            myCamera.stopPreview();
            myCamera.release();
            myCamera = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
