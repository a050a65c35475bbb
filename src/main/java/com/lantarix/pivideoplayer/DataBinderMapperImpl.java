/*
 * Builds a generated data-binding object for one layout from an already inflated view. A static
 * table maps a layout resource id to an internal constant. b checks the view's tag against the
 * expected layout string, collects child views into a five-slot array through ViewDataBinding.z,
 * and constructs ActivityWebViewBinding from them. a returns the base-adapter mapper as its only
 * dependency, and c returns null for multi-root views after checking the first tag.
 */
package com.lantarix.pivideoplayer;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import binding.ActivityWebViewBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYWEBVIEW = 1;

  // Maps layout resource ids to internal binding ids.
  public static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(2131558438, LAYOUT_ACTIVITYWEBVIEW);
  }

  @Override
  public final List a() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final ViewDataBinding b(View view) {
    // The lookup uses a fixed key rather than anything taken from the view, so with the static
    // table as filled it yields 1 and every tagged view reaches the web-view case.
    int localizedLayoutId = layoutIds.get(2131558438);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYWEBVIEW: {
          // Only this exact tag string is accepted; a view with any other non-null tag throws.
          if (!"layout/activity_web_view_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
          }
          Object viewsWithIdsRef = ActivityWebViewBinding.sViewsWithIds;
          SparseIntArray viewsWithIds = ActivityWebViewBinding.sViewsWithIds;
          Object[] bindings = new Object[5];
          ViewDataBinding.z(view, bindings, viewsWithIds, true);
          // Slot indices follow sViewsWithIds. Slot 0 is the root ConstraintLayout, whose tag is
          // cleared below after it has been validated.
          ProgressBar progressBar = (ProgressBar) bindings[4];
          Toolbar toolbar = (Toolbar) bindings[1];
          TextView titleView = (TextView) bindings[2];
          WebView webView = (WebView) bindings[3];
          ActivityWebViewBinding binding = new ActivityWebViewBinding(view, progressBar, toolbar, titleView, webView);
          binding.mDirtyFlags = -1L;
          ((ConstraintLayout) bindings[0]).setTag(null);
          view.setTag(2131362024, binding);
          // Mark all bindings dirty and schedule a rebind.
          synchronized (binding) {
            binding.mDirtyFlags = 1L;
          }
          binding.A();
          return binding;
        }
      }
    }
    return null;
  }

  @Override
  public final ViewDataBinding c(View[] views) {
    if(views.length == 0) {
      return null;
    }
    // Every path in c returns null; the only outcome besides null is this exception when the first
    // view has no tag.
    if(layoutIds.get(2131558438) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }
}
