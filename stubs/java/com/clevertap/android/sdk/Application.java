// Stand-in for CleverTap's Application base class: a plain android.app.Application (no lifecycle
// tracking, nothing is sent).
package com.clevertap.android.sdk;

public class Application extends android.app.Application {
}
