/*
 * Fixed set of profile menu entries, each pairing a string resource for its label with a drawable
 * resource for its icon; SUBSCRIBE and MY_SUBSCRIPTIONS share one icon.
 */
package com.garreno.app.ui.main.profile.model;

import com.garreno.app.R;

public enum ProfileMenuItem {
    SUBSCRIBE(R.string.navigation_subscribe, R.drawable.ic_subscribe),
    MY_SUBSCRIPTIONS(R.string.navigation_my_subscriptions, R.drawable.ic_subscribe),
    MY_LIST(R.string.navigation_my_list, R.drawable.ic_bookmark),
    MY_ACTIVITY(R.string.navigation_my_activity_monitor, R.drawable.ic_activity),
    MY_NOTEBOOK(R.string.navigation_my_notebook, R.drawable.ic_notebook),
    CERTIFICATES(R.string.all_certificates, R.drawable.ic_certificate),
    MY_PURCHASES(R.string.navigation_purchases, R.drawable.ic_purchase),
    RANKING(R.string.navigation_ranking, R.drawable.ic_star);

    private final int icon;
    /**
     * Not final, unlike icon: setTitle changes it on the shared enum constant, so every user of
     * that constant sees the new label from then on.
     */
    private int title;

    ProfileMenuItem(int title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public final int getIcon() {
        return icon;
    }

    public final int getTitle() {
        return title;
    }

    public final void setTitle(int title) {
        this.title = title;
    }
}
