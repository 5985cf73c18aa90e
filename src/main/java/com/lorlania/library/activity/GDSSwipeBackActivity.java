package com.lorlania.library.activity;

/**
 * The base of the screens that close with the back action (MyBaseActivity).
 */
public abstract class GDSSwipeBackActivity extends GDSBaseActivity {
}
