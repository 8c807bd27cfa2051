// Stand-in for the handheld SDK's com.symevan.PrnStrFormat (the SDK is served by no registry): the
// look of one printed string. The stand-in printer prints plain text, so the look is not rendered.
package com.symevan;

import android.text.Layout;

import com.symevan.enums.PrnTextFont;
import com.symevan.enums.PrnTextStyle;

public class PrnStrFormat {
    public Layout.Alignment ali = Layout.Alignment.ALIGN_NORMAL;
    public PrnTextStyle style = PrnTextStyle.NORMAL;
    public PrnTextFont font = PrnTextFont.DEFAULT;
    public int textSize = 24;
}
