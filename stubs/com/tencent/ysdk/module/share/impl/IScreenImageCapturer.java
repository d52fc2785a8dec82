// Stand-in for the YSDK service's IScreenImageCapturer: the game's screenshot for a share.
package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

public interface IScreenImageCapturer {

    Bitmap caputureImage();
}
