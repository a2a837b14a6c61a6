package com.caltaren;

// ZBar is native code that cannot run here, so this scanner hands on to the ZXing one (same layout, same "result" extra).
public class CaptureZbarActivity extends CaptureZXingActivity {
}
