package com.belretra.viettelphone;

import com.belretra.viettelottcommons.activity.App;

/**
 * The phone app's application object.
 */
public class MainApp extends App {
}
