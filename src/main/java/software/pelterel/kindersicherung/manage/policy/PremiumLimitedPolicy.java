package software.pelterel.kindersicherung.manage.policy;

import android.app.Activity;
import android.text.TextUtils;

import software.pelterel.kindersicherung.category.Category;
import software.pelterel.kindersicherung.category.AppBlockList;
import software.pelterel.kindersicherung.manage.Manager;
import software.pelterel.kindersicherung.manage.base.BaseManager;
import software.pelterel.kindersicherung.ui.billing.BuyPremiumActivity;
import software.pelterel.kindersicherung.ui.billing.ProductsProvider;
import software.pelterel.kindersicherung.util.SubscriptionUtil;
import software.pelterel.kindersicherung.prefs.AppSettings;
import software.pelterel.kindersicherung.prefs.ChildSettings;

/**
 * A manager, that limits the number of categories and of apps per category, if the app is not bought as premium.
 */
public class PremiumLimitedPolicy extends BaseManager {
    /**
     * Used both to read settings and to start the purchase screen.
     */
    private Activity activity;

    /**
     * Helper to trigger a premium check
     */
    private ProductsProvider billingActivity;

    /**
     * Initialize the manager.
     *
     * @param activity The activity launches the purchase screen and must provide the products.
     */
    public PremiumLimitedPolicy(Manager parent, Activity activity) {
        super(parent);
        this.activity = activity;
        // The cast throws ClassCastException here, at construction, if the activity does not
        // implement ProductsProvider.
        billingActivity = (ProductsProvider) activity;
    }

    @Override
    public boolean addCategory(String categoryName) {
        AppBlockList categories = this.getParent().getCategories().getValue();
        // Without premium only 2 categories are allowed. A missing configuration is treated as
        // full, so the purchase screen is shown.
        boolean maxReached = categories == null || categories.getCategoryCount() >= 2;
        if(maxReached && !hasPremium()) {
            launchBuyPremium(BuyPremiumActivity.Reason.OutOfCategories);
            return false;
        }
        return super.addCategory(categoryName);
    }

    @Override
    public boolean assignPackage(String categoryName, String packageName) {
        AppBlockList categories = this.getParent().getCategories().getValue();
        // Assigning the ".unassigned" package always requires premium, whatever the category size.
        if(TextUtils.equals(packageName, ".unassigned") && !hasPremium()) {
            launchBuyPremium(BuyPremiumActivity.Reason.OutOfAppEntries);
            return false;
        }
        // Check for too many apps in category
        Category category = categories != null ? categories.getCategory(categoryName) : null;
        if(category != null) {
            // Without premium a category holds at most 7 apps. The 8th assignment opens the
            // purchase screen instead.
            boolean maxReached = category.getApps().size() >= 7;
            if (maxReached && !hasPremium())
            {
                launchBuyPremium(BuyPremiumActivity.Reason.OutOfAppEntries);
                return false;
            }
            return super.assignPackage(categoryName, packageName);
        }
        // Unknown category, the app cannot be added
        return false;
    }

    private boolean hasPremium() {
        // Premium is checked on every call against the products the activity currently reports,
        // together with the child settings.
        ChildSettings options = AppSettings.DeviceTimeZone.getInstance(activity).getChildSettings();
        return SubscriptionUtil.INSTANCE.hasPremium(billingActivity.getProducts(), options);
    }

    private void launchBuyPremium(BuyPremiumActivity.Reason reason)
    {
        // The purchase screen is only launched. The refused action is not retried after a
        // purchase.
        activity.startActivity(BuyPremiumActivity.LAUNCHER.createIntent(activity, reason));
    }
}
