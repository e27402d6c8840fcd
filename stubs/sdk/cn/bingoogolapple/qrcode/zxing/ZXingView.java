// Stand-in for BGA QRCode's zxing scanner view (cn.bingoogolapple.qrcode.zxing), which no reachable registry
// serves: the QRCodeView that the layout inflates (its scanning and decoding already use zxing).
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
