// Stand-in for Qt's Android binding (the Qt for Android library, which no package registry serves).
// The real QtActivity loads and runs the native Qt editor; this one is a plain Activity, so that
// JNIConnection, its subclass, can run under Robolectric. The editor's part is played by
// stubs/editor.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
