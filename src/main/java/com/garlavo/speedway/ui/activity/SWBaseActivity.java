/*
 * Base host activity for Speedway screens: it inflates the subclass layout, binds the optional
 * toolbar, title view and global loading overlay, and keeps a FragmentNavigator whose stack drives
 * the back behaviour, the navigation icon and the title. On creation it routes the intent's data
 * URI through NLRouter into a fragment. Until onHostDestroy unregisters them, it also listens for
 * locale changes, relaunching itself with the same intent, and for geo failures, handing off to
 * AppGeoActivity and finishing. Back and the home button pop a fragment first and only finish when
 * nothing is left to pop, and every finish first lets NLRouter open any pending route.
 */
package com.garlavo.speedway.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garlavo.android.nlrouter.api.NLRouter;
import com.garlavo.android.nlwidgetkit.progressbar.NLProgressBar;
import com.garlavo.app.core.application.manager.DeviceManager;
import com.garlavo.app.core.application.manager.LocaleManager;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.ui.activity.AppGeoActivity;
import com.garlavo.app.core.ui.activity.BaseTrackingActivity;
import com.garlavo.app.core.ui.widget.NLTextView;
import com.garlavo.services.bean.NLSFailedgeoInfo;
import com.garlavo.speedway.R;
import com.garlavo.speedway.helper.LoadingController;
import com.garlavo.speedway.ui.navigation.FragmentNavigator;
import com.garlavo.speedway.ui.widget.SWLoadingLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class SWBaseActivity extends BaseTrackingActivity
        implements NLRouter.NavigationCallback, FragmentNavigator.Callback {

    /**
     * Null when the layout has no R.id.toolbar; setupToolbar and updateNavigationIcon only act
     * when it is set.
     */
    protected Toolbar toolbar;

    protected SWLoadingLayout loadingLayout;

    protected NLProgressBar loadingProgress;

    protected NLTextView titleView;

    /**
     * Last title stored by setPageTitle; restoreTitle reapplies it when the stack becomes nested,
     * while showTitle changes the view without touching it.
     */
    protected String title;

    /**
     * Created in onHostCreate; until then popFragment, isNested and commitFragment treat the
     * missing navigator as nothing to do and return false.
     */
    protected FragmentNavigator fragmentNavigator;

    private Unbinder unbinder;

    private View loadingPanel;

    private LoadingController loadingPresenter;

    /**
     * Kept in a field so onHostDestroy removes the same instance that was added. It finishes and
     * then starts the current intent again, so a fresh instance rebuilds its views under the new
     * locale.
     */
    private final LocaleManager.OnLocaleChangedListener restartListener = new LocaleManager.OnLocaleChangedListener() {
        @Override
        public void onLocaleChanged(LocaleManager localeManager) {
            // The intent is read before finish so the new instance receives the same data URI and
            // extras.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    };

    private final ServiceRequest.GeoFailureObserver geoListener = new ServiceRequest.GeoFailureObserver() {
        @Override
        public void onGeoFailed(NLSFailedgeoInfo info) {
            // AppGeoActivity is only started when isDelegateReady is true, but this activity
            // finishes either way.
            if (isDelegateReady()) {
                startActivity(AppGeoActivity.createIntent(SWBaseActivity.this,info));
            }
            finish();
        }
    };

    protected abstract int getLayoutResId();

    @Override
    public void onHostCreate(Bundle savedInstanceState) {
        super.onHostCreate(savedInstanceState);
        // The layout must be set before the findViewById calls and the ButterKnife binding below,
        // or they would find nothing.
        setContentView(getLayoutResId());
        enableTracking(true);
        DeviceManager.getInstance().applyOrientation(this);
        // Passing this as the callback makes every stack change call onFragmentStackChanged.
        fragmentNavigator = new FragmentNavigator(this, getSupportFragmentManager(), this);
        // On recreation the saved stack is restored here and again in onHostPostCreate.
        if (savedInstanceState != null) {
            fragmentNavigator.restoreState(savedInstanceState);
        }
        // Both registrations are undone in onHostDestroy, and because the listeners are fields the
        // removal matches what was added.
        LocaleManager.getInstance().addOnLocaleChangedListener(restartListener);

        ServiceRequest.addGeoListener(geoListener);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setupToolbar();
        }
        titleView = (NLTextView) findViewById(R.id.toolbar_title);

        loadingLayout = (SWLoadingLayout) findViewById(R.id.global_loading_layout);
        loadingProgress = (NLProgressBar) findViewById(R.id.global_loading_circle);
        loadingPanel = findViewById(R.id.global_loading_circle_panel);
        unbinder = ButterKnife.bind(this);

        // Built from the views looked up above, so hideLoading, showLoading and showError can only
        // be used after onHostCreate has run.
        loadingPresenter = new LoadingController(this, loadingLayout, loadingProgress, loadingPanel);
        // Runs last so the navigator, toolbar and title view already exist when the router opens a
        // fragment.
        onTrigger();
    }

    /**
     * Without a data URI nothing is opened and the subclass layout stays as it is.
     */
    private void onTrigger() {
        Uri targetUrl = getIntent().getData();
        if (targetUrl != null) {
            NLRouter.openFragment(getSupportFragmentManager(), targetUrl, this, true);
        }
    }

    @Override
    public boolean navigate(Class<? extends Fragment> fragmentClass, Bundle args, Fragment fragment) {
        // A route to a screen not shown yet opens it with the route's bundle, which carries
        // "router_full_uri" on to its own child route; a shown one is left to the subclass.
        if (fragmentClass == null) {
            return false;
        }
        // Returns true without doing anything when a fragment is already given; otherwise it
        // returns false only when the commit is refused, for example because the navigator is
        // null.
        return fragment != null || replaceFragment(Fragment.instantiate(this, fragmentClass.getName(), args), "");
    }

    /**
     * Turns off the action bar's own title and home display so that only the custom title view and
     * the navigation icon show; an icon id of 0 leaves the toolbar's icon unchanged.
     */
    private void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
        int resId = getNavigationIconRes();
        if (resId != 0) {
            toolbar.setNavigationIcon(resId);
        }
    }

    /**
     * Icon used while the stack is nested; subclasses may return 0 to show none.
     */
    public int getNavigationIconRes() {
        return R.drawable.icon_action_bar_navigation_back;
    }

    @Override
    public void onHostPostCreate(Bundle savedInstanceState) {
        super.onHostPostCreate(savedInstanceState);
        if (savedInstanceState != null && fragmentNavigator != null) {
            fragmentNavigator.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onHostDestroy() {
        super.onHostDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        LocaleManager.getInstance().removeOnLocaleChangedListener(restartListener);
        ServiceRequest.removeGeoListener(geoListener);
    }

    /**
     * Only the stored intent is replaced, so later getIntent calls, including the locale restart,
     * see the newest one; onTrigger is not rerun, so the new URI is not routed here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * A popped fragment consumes the press; with nothing to pop the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (!popFragment()) {
            finish();
        }
    }

    /**
     * Every exit path, including the locale restart, the geo failure and handleBack, passes
     * through here, so NLRouter can open a pending route before this activity goes.
     */
    @Override
    public void finish() {
        NLRouter.navigateToPendingRoute(this);
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only the home item is handled: if a fragment was popped the method returns false, otherwise
     * it returns whatever handleBack reports. All other ids return false without reaching super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (popFragment()) {
                    break;
                }
                res = handleBack();
                break;
        }
        return res;
    }

    /**
     * Unlike replaceFragment, this stores the title so restoreTitle can bring it back, and it
     * pushes the fragment onto the back stack.
     */
    protected boolean addFragment(Fragment fragment, final String title) {
        setPageTitle(title);
        return commitFragment(fragment, title, true);
    }

    protected boolean replaceFragment(Fragment fragment, final String title) {
        showTitle(title);
        return commitFragment(fragment, title, false);
    }

    /**
     * The transaction is posted through postRunnable and runs later, so true means scheduled, not
     * committed, and false comes only from a null fragment or navigator. The flag is copied into a
     * final local so the anonymous Runnable can capture it.
     */
    protected boolean commitFragment(final Fragment fragment, String title, boolean addToBack) {
        if (fragment == null || fragmentNavigator == null) {
            return false;
        }
        final boolean add = addToBack;
        postRunnable(34, new Runnable() {
            @Override
            public void run() {
                if (add) {
                    fragmentNavigator.addFragment(fragment, "");
                } else {
                    fragmentNavigator.replaceFragment(fragment, "");
                }
            }
        });
        return true;
    }

    /**
     * Default home action when nothing pops; subclasses override it and report whether the press
     * was handled.
     */
    protected boolean handleBack() {
        finish();
        return true;
    }

    protected void setPageTitle(String title) {
        this.title = title;
        setLocalizedTitle(title);
    }

    protected void showTitle(String title) {
        setLocalizedTitle(title);
    }

    /**
     * Sets the text through the localization lookup, whereas setPlainTitle shows the string as
     * given; both do nothing without a title view.
     */
    protected void setLocalizedTitle(String title) {
        if (titleView != null) {
            titleView.setLocalizationText(title);
        }
    }

    protected void setPlainTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected boolean popFragment() {
        return fragmentNavigator != null && fragmentNavigator.pop();
    }

    /**
     * The icon follows the stack depth, and when the stack is nested the stored page title is put
     * back over whatever the last screen showed.
     */
    @Override
    public void onFragmentStackChanged() {
        updateNavigationIcon(fragmentNavigator.getCurrentFragment());
        if (isNested()) {
            restoreTitle();
        }
    }

    protected void updateNavigationIcon(Fragment fragment) {
        if (toolbar == null) {
            return;
        }
        // Nested stacks use getNavigationIconRes and the root uses getDefaultNavigationIcon; a
        // result of 0 clears the icon instead of keeping the old one.
        int resId = isNested() ? getNavigationIconRes() : getDefaultNavigationIcon();
        if (resId != 0) {
            toolbar.setNavigationIcon(resId);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    protected int getDefaultNavigationIcon() {
        return R.drawable.icon_action_bar_navigation_back;
    }

    protected boolean isNested() {
        return fragmentNavigator != null && fragmentNavigator.isNested();
    }

    protected void restoreTitle() {
        if (titleView != null) {
            // A title that was never set shows as empty text rather than the previous one.
            if (title == null) {
                titleView.setLocalizationText("");
            } else {
                titleView.setLocalizationText(title);
            }
        }
    }

    public void hideLoading() {
        loadingPresenter.hideLoadingLayout();
    }

    public void showLoading(String tip) {
        loadingPresenter.showLoadingError(tip);
    }

    public void showError(String tip) {
        loadingPresenter.showLoadingEmpty(tip);
    }

    /**
     * Wrapping the base context with Calligraphy lets font attributes take effect on the views
     * this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
