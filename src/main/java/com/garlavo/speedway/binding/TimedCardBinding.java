/*
 * Base binding shared by the plain and clickable timed cards. It holds the seven card views in
 * final fields and the listener and item as protected fields. Subclasses pass the views in from
 * their own binding arrays, and their setters assign the listener and item here. There are no
 * observable fields, so updates come only from the subclasses' setters.
 */
package com.garlavo.speedway.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.nlwidgetkit.imageview.NLImageView;
import com.garlavo.speedway.model.ProgramViewModel;
import com.garlavo.speedway.ui.callback.Callback;
import com.garlavo.speedway.ui.widget.EventComposedTimer;
import com.garlavo.speedway.ui.widget.ForegroundConstraintLayout;

public abstract class TimedCardBinding extends ViewDataBinding {
  /**
   * Written by the subclass setters and read during binding or on click; either can be null until
   * set.
   */
  protected Callback listener;
  protected ProgramViewModel item;
  public final EventComposedTimer timer;
  public final NLImageView image;
  public final ImageView clockIcon;
  public final ForegroundConstraintLayout container;
  public final TextView titleText;
  public final TextView subtitleText;
  public final TextView descriptionText;
  /**
   * Subclasses cast slots 5, 1, 6, 0, 2, 4 and 3 of their bindings array into these parameters, in
   * order.
   */
  protected TimedCardBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
      , EventComposedTimer timer
      , NLImageView image
      , ImageView clockIcon
      , ForegroundConstraintLayout container
      , TextView titleText
      , TextView subtitleText
      , TextView descriptionText
  ) {
    super(bindingComponent, root_, localFieldCount);
    this.timer = timer;
    this.image = image;
    this.clockIcon = clockIcon;
    this.container = container;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.descriptionText = descriptionText;
  }

  /**
   * Always false, because nothing here observes a field; changes arrive only through the setters.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // no observable fields are bound
    return false;
  }
}
