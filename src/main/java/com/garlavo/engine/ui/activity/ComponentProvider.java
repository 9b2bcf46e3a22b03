package com.garlavo.engine.ui.activity;

/**
 * An interface that provides component instance.
 *
 */
public interface ComponentProvider {
    /**
     * Gets an instance of specified component.
     *
     * @param valueClass
     *            The class of component to get.
     * @param <T> The type of component to get.
     * @return An instance of that component.
     */
    public <T> T getComponent(Class<T> valueClass);
}
