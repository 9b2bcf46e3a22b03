/*
 * Keeps the current menu and splits its children into a visible list and a bottom list, then tells
 * registered listeners. setMenu and addListener must be called on the main thread. Listeners run
 * synchronously inside setMenu, in the order they were registered.
 */
package com.garlavo.app.core.application.manager;

import android.app.Application;
import android.os.Looper;

import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.config.MenuElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MenuManager extends AppComponent{

    /**
     * LinkedHashSet keeps registration order for notifications and ignores a listener added twice.
     */
    private final Set<DynamicMenuListener> listeners = new LinkedHashSet<>();

    private List<MenuElement> visibleMenus;
    private List<MenuElement> bottomMenus;
    private MenuElement currentMenu;

    public static MenuManager getInstance() {
        return (MenuManager)AppComponent.ComponentRegistry.get("lib.manager.menu");
    }

    @Override
    protected void onInit(Application application) {
        super.onInit(application);
    }

    public void setMenu(MenuElement menu){
        if (Thread.currentThread() != Looper.getMainLooper().getThread()){
            throw new IllegalStateException("notifyMenuLoaded can only be called in main thread.");
        }

        // Menus are compared by reference, so passing the same instance again changes nothing and
        // notifies no one. Switching to null clears the lists and still notifies.
        if (currentMenu != menu){
            currentMenu = menu;
            if ((currentMenu != null) && (currentMenu.getChildren() != null) && (!currentMenu.getChildren().isEmpty())) {
                // The lists are created on first use and later cleared in place, so a list
                // obtained earlier from getVisibleMenus reflects each new menu. Until a menu with
                // children is set, getVisibleMenus returns null.
                if (visibleMenus == null)
                    visibleMenus = new ArrayList<MenuElement>();
                else
                    visibleMenus.clear();
                if (bottomMenus == null)
                    bottomMenus = new ArrayList<MenuElement>();
                else
                    bottomMenus.clear();
                for (MenuElement menuItem : currentMenu.getChildren()) {
                    if (!DeviceManager.getInstance().isPhone()) {
                        // Boolean.parseBoolean is true only for "true" in any letter case, so a
                        // null or other value keeps the item. For example, "TRUE" hides the item
                        // on non-phone devices.
                        if (Boolean.parseBoolean(menuItem.getLocalizedName("onlyForPhone")))
                            continue;
                    }
                    if (Boolean.parseBoolean(menuItem.getLocalizedName("isBottomMenu")))
                        bottomMenus.add(menuItem);
                    else
                        visibleMenus.add(menuItem);
                }
            } else {
                if (visibleMenus != null)
                    visibleMenus.clear();
                if (bottomMenus != null)
                    bottomMenus.clear();
            }

            for(DynamicMenuListener listener:listeners){
                listener.onMenuChanged(this,menu);
            }
        }
    }

    public List<MenuElement> getVisibleMenus() {
        return visibleMenus;
    }

    public MenuElement getCurrentMenu() {
        // Returns the result of getNext on the stored menu rather than the stored menu itself, or
        // null when no menu is set.
        return currentMenu == null ? null : currentMenu.getNext();
    }

    public void addListener(DynamicMenuListener listener){
        if (Thread.currentThread() != Looper.getMainLooper().getThread()){
            throw new IllegalStateException("registerOnDynamicMenuChangedListener can only be called in main thread.");
        }

        if(listener != null)
            listeners.add(listener);
    }

    public void removeListener(DynamicMenuListener listener){
        if(listener != null)
            listeners.remove(listener);
    }

    public interface DynamicMenuListener{
        void onMenuChanged(MenuManager menuManager, MenuElement menu);
    }
}
