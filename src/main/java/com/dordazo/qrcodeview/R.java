package com.dordazo.qrcodeview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int facing = 0x7f0300f5;
    public static final int frameColor = 0x7f03010c;
    public static final int pointColor = 0x7f0301b0;
    public static final int showFrame = 0x7f0301e8;
    public static final int showPoint = 0x7f0301ea;
    public static final int showSlider = 0x7f0301eb;
    public static final int sliderColor = 0x7f0301f1;
    private attr() {}
  }

  public static final class id {
    public static final int back = 0x7f080047;
    public static final int front = 0x7f0800a0;
    private id() {}
  }

  public static final class string {
    public static final int app_name = 0x7f0e0028;
    private string() {}
  }

  public static final class styleable {
    public static final int QRCodeView_facing = 0;
    public static final int QRCodeView_frameColor = 1;
    public static final int QRCodeView_pointColor = 2;
    public static final int QRCodeView_showFrame = 3;
    public static final int QRCodeView_showPoint = 4;
    public static final int QRCodeView_showSlider = 5;
    public static final int QRCodeView_sliderColor = 6;
    public static final int[] QRCodeView = {
      0x7f0300f5, 0x7f03010c, 0x7f0301b0, 0x7f0301e8,
      0x7f0301ea, 0x7f0301eb, 0x7f0301f1
    };
    private styleable() {}
  }
}
