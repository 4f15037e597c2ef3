/*
 * Wraps the activity_main layout in a typed holder whose root is a ConstraintLayout. Both inflate
 * overloads build the view tree from the layout resource and pass it to bind, which casts the root
 * and wraps it.
 */
package com.NormeDex.Runtime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.NormeDex.Runtime.R;

public final class ActivityMainBinding implements ViewBinding {
 private final ConstraintLayout rootView;
 public final ConstraintLayout rootLayout;

 private ActivityMainBinding(ConstraintLayout rootView, ConstraintLayout rootLayout) {
  this.rootView = rootView;
  this.rootLayout = rootLayout;
 }

 @Override
 public ConstraintLayout getRoot() {
  return rootView;
 }

 public static ActivityMainBinding inflate(LayoutInflater inflater) {
  return inflate(inflater, null, false);
 }

 public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
  // The layout is always inflated unattached and then added by hand, so parent must be non-null
  // whenever attachToParent is true.
  View view = inflater.inflate(R.layout.activity_main, parent, false);
  if (attachToParent) {parent.addView(view);}
  return bind(view);
 }

 public static ActivityMainBinding bind(View view) {
  if (view == null) {
   throw new NullPointerException("rootView");
  }
  // A root that is not a ConstraintLayout fails here with ClassCastException; the same root object
  // fills both rootView and rootLayout.
  ConstraintLayout layout = (ConstraintLayout) view;
  return new ActivityMainBinding(layout, layout);
 }
}
