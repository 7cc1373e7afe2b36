/*
 * Gives each screen a shared lifecycle. onCreate stores the context and passes saved state to
 * restoreAppState, then calls the subclass hooks. onDestroy undoes what the base created. RxBus
 * subscriptions made through subscribeEvent are kept in one CompositeDisposable, which onDestroy
 * clears. The progress dialog is built on first use and reused after that.
 */
package com.symezo.subjectone.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.symezo.subjectone.R;
import com.symezo.subjectone.event.Event;
import com.symezo.subjectone.event.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Base of every screen. onCreate runs the hooks in one order: initWindow (before any content),
 * initView (setContentView), initWidgets (findViewById), initListener, initData.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * This is assigned in onCreate, so it is still null in subclass constructors and field
     * initializers.
     */
    protected Context context;

    public ProgressDialog progressDialog;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // This runs before every init hook, so a subclass can read its saved fields before
        // initData uses them.
        restoreAppState(savedInstanceState);
        initWindow();
        initView();
        // This comes after setContentView and before initWidgets, so the window already has
        // content when the colour hook runs.
        setStatusBarColor();
        initWidgets();
        initListener();
        initData();
    }

    protected void restoreAppState(Bundle savedInstanceState) {
    }

    protected void initWindow() {
    }

    protected abstract void initView();

    protected void initWidgets() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    /** The theme colours the status bar; StartUpActivity makes it transparent here. */
    protected void setStatusBarColor() {
    }

    /**
     * Events of the RxBus reach the consumer on the main thread until this screen is destroyed.
     */
    protected void subscribeEvent(Consumer<Event> consumer) {
        // Each call adds another subscription, and all of them end together in onDestroy.
        disposables.add(RxBus.getInstance().observe(Event.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer));
    }

    public void showProgressDialog() {
        // The dialog is created only once and shown again on later calls. It cannot be cancelled
        // by Back, so it stays on screen until it is dismissed, which onDestroy does at the
        // latest.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        // This is called right after startActivity so the slide animations apply to that
        // transition.
        overridePendingTransition(R.anim.silde_right_in, R.anim.silde_left_out);
    }

    public void finishWithAnim() {
        finish();
        overridePendingTransition(R.anim.silde_alpha_in, R.anim.silde_alpha_out);
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are cleared before super.onDestroy, so no event reaches a consumer while
        // the screen is being torn down.
        disposables.clear();
        if (progressDialog != null && progressDialog.isShowing()) {
            // A dialog still showing when the activity is destroyed would leak its window.
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
