/*
 * Binds MainActivity's view fields and click handling: bind looks up five views in the source by
 * id, casts each into its field on the target, and attaches click forwarding on two of them;
 * unbind nulls the same fields. The string passed with each lookup names the field or method and
 * is used in the error when a required view is missing or of the wrong type.
 */
package az.studio.gaokaowidget.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import az.studio.gaokaowidget.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The add field is bound to the view with id back.
    view = (View) finder.findRequiredView(source, R.id.back, "field 'add' and method 'onClick'");
    target.add = (ImageButton) finder.castView(view, R.id.back, "field 'add'");
    // The debouncing listener drops rapid repeat clicks before it forwards the view to the
    // activity's shared onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.title, "field 'title'");
    view = (View) finder.findRequiredView(source, R.id.customText, "field 'setup' and method 'onClick'");
    target.setup = (TextView) finder.castView(view, R.id.customText, "field 'setup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.mList, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.mList, "field 'mListView'");
    view = (View) finder.findRequiredView(source, R.id.empty, "field 'emptyView'");
    target.emptyView = (LinearLayout) finder.castView(view, R.id.empty, "field 'emptyView'");
  }

  @Override public void unbind(T target) {
    target.add = null;
    target.title = null;
    target.setup = null;
    target.mListView = null;
    target.emptyView = null;
  }
}
