/*
 * Base Activity that keeps itself as a Context field for subclasses.
 */
package com.yixia.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

/**
 * 最底层的Activity, 持有context供子类使用
 */
public abstract class BasicActivity extends FragmentActivity {

    protected Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the field is null until this point in onCreate.
        context = this;
    }
}
