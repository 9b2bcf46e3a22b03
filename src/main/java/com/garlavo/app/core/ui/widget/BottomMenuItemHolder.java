/*
 * Wraps one bottom-navigation item view, caching its icon and title children. bind applies a
 * MenuElement, a click listener and the selected state, and setSelected later toggles only the
 * selected state. The protected hooks let subclasses change the child IDs, the title rendering and
 * the icon binding.
 */
package com.garlavo.app.core.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.app.core.AppResources;
import com.garlavo.engine.application.config.MenuElement;

public class BottomMenuItemHolder {

    protected View itemView;
    protected TextView titleView;
    protected ImageView iconView;

    public BottomMenuItemHolder(View itemView) {
        this.itemView = itemView;
        // The overridable ID getters are called from the constructor, so an override runs before
        // its subclass's own fields are initialized and must not depend on them.
        this.iconView = (ImageView) itemView.findViewById(getIconResId());
        this.titleView = (TextView) itemView.findViewById(getTitleResId());
    }

    public void setSelected(boolean isSelected) {
        iconView.setSelected(isSelected);
        titleView.setSelected(isSelected);
    }

    public void bind(MenuElement item, boolean isSelected, View.OnClickListener listener) {
        // With a null item, nothing is bound: no listener is set and no selected state is applied.
        if (item != null) {
            bindIcon(iconView, item);
            setTitle(titleView, item.getIcon());
            itemView.setOnClickListener(listener);
            iconView.setSelected(isSelected);
            titleView.setSelected(isSelected);
        }
    }

    public View getItemView() {
        return itemView;
    }

    protected void setTitle(TextView titleView, String title) {
        titleView.setText(title);
    }

    /**
     * The base class leaves the icon untouched. Subclasses override this to load an icon.
     */
    protected void bindIcon(ImageView imageView, MenuElement item) {
    }

    protected int getIconResId() {
        return AppResources.Id.bottom_menu_icon;
    }

    protected int getTitleResId() {
        return AppResources.Id.bottom_menu_title;
    }
}
