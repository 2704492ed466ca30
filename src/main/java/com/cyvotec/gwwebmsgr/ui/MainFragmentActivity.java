/*
 * Main activity that takes all of its behavior from NAMainViewController.
 */
package com.cyvotec.gwwebmsgr.ui;

import com.cyvotec.oneui.main.NAMainViewController;

public class MainFragmentActivity extends NAMainViewController {

}
