// Stand-in for the QR-code library's camera scanner view, written for this project. This machine
// has no camera: getCamera() is null and there is no preview to start or stop. A decoded code reaches
// the listener through onResult(Result), as the camera's decoder would deliver it.
package com.dordazo.qrcodeview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.Result;

public class QRCodeView extends FrameLayout {
    private OnQRCodeRecognitionListener listener;

    public interface OnQRCodeRecognitionListener {
        void onQRCodeRecognition(Result result);
    }

    public QRCodeView(Context context) {
        super(context);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The opened camera; null, as no camera is opened by this stand-in. */
    public Camera getCamera() {
        return null;
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void setOnQRCodeListener(OnQRCodeRecognitionListener listener) {
        this.listener = listener;
    }

    /** Hands a decoded code to the listener, as a camera frame's decoder would. */
    public void onResult(Result result) {
        if (listener != null) listener.onQRCodeRecognition(result);
    }
}
