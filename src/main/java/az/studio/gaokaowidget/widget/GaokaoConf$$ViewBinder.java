/*
 * Connects the GaokaoConf screen to its layout: bind looks up each required view by id, casts it
 * into one of eight fields of the target, and hooks nine clickable views to the target's single
 * onClick method through debouncing listeners. unbind clears the same eight fields, so bind must
 * run before those fields are read and unbind only once the views are no longer needed.
 */
package az.studio.gaokaowidget.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import az.studio.gaokaowidget.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The bound T extends GaokaoConf lets the binder assign the package-visible fields and call
 * onClick on the target without casts.
 */
public class GaokaoConf$$ViewBinder<T extends GaokaoConf> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each lookup and cast pair must name the same id, and
    // the description string is what ButterKnife puts in the error it throws when the view is
    // missing or has the wrong type.
    View view;
    view = (View) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.title, "field 'title'");
    // R.id.back is both a field and a click target, so the listener goes on the same view that was
    // just cast into target.back.
    view = (View) finder.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = (ImageButton) finder.castView(view, R.id.back, "field 'back'");
    // The debouncing listener ignores a click that comes too soon after the previous one, then
    // forwards the clicked view to target.onClick, which chooses its action from the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.customText, "field 'setup' and method 'onClick'");
    target.setup = (TextView) finder.castView(view, R.id.customText, "field 'setup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.remind_text, "field 'remindText'");
    target.remindText = (TextView) finder.castView(view, R.id.remind_text, "field 'remindText'");
    view = (View) finder.findRequiredView(source, R.id.setup_bg_text, "field 'setupBGText'");
    target.setupBGText = (TextView) finder.castView(view, R.id.setup_bg_text, "field 'setupBGText'");
    view = (View) finder.findRequiredView(source, R.id.type_edit, "field 'typeEdit'");
    target.typeEdit = (EditText) finder.castView(view, R.id.type_edit, "field 'typeEdit'");
    view = (View) finder.findRequiredView(source, R.id.date_text, "field 'dateText'");
    target.dateText = (TextView) finder.castView(view, R.id.date_text, "field 'dateText'");
    view = (View) finder.findRequiredView(source, R.id.text_color_text, "field 'textColorText'");
    target.textColorText = (TextView) finder.castView(view, R.id.text_color_text, "field 'textColorText'");
    // From here on the views are only click targets with no field, so they need no cast and unbind
    // has nothing of theirs to clear.
    view = (View) finder.findRequiredView(source, R.id.remind_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.setup_bg_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.type_arrow, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.date_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.cancelBtn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.submitButton, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.text_color_lay, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }
  /**
   * Nulls only the fields that bind filled; the click listeners set in bind stay attached to their
   * views.
   */
  @Override
  public void unbind(T target) {
    target.title = null;
    target.back = null;
    target.setup = null;
    target.remindText = null;
    target.setupBGText = null;
    target.typeEdit = null;
    target.dateText = null;
    target.textColorText = null;
  }
}
