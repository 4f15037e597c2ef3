/*
 * Wraps the file_dialog layout in a typed holder: a LinearLayout root with an EditText, a ListView
 * and two TextViews. inflate builds the tree from the layout resource and hands it to bind. bind
 * looks up each child by id in a fixed order and stops at the first one it cannot find.
 */
package com.NormeDex.Runtime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.NormeDex.Runtime.R;

public final class FileDialogBinding implements ViewBinding {
 private final LinearLayout rootView;
 public final EditText etFileName;
 public final ListView lvFiles;
 public final TextView tvFileName;
 public final TextView tvFiles;

 private FileDialogBinding(LinearLayout rootView, EditText etFileName, ListView lvFiles,
                           TextView tvFileName, TextView tvFiles) {
  this.rootView = rootView;
  this.etFileName = etFileName;
  this.lvFiles = lvFiles;
  this.tvFileName = tvFileName;
  this.tvFiles = tvFiles;
 }

 @Override
 public LinearLayout getRoot() {
  return rootView;
 }

 public static FileDialogBinding inflate(LayoutInflater inflater) {
  return inflate(inflater, null, false);
 }

 /**
  * parent may be null only when attachToParent is false, since addView is called on it otherwise.
  */
 public static FileDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
  View view = inflater.inflate(R.layout.file_dialog, parent, false);
  if (attachToParent) {
   parent.addView(view);
  }
  return bind(view);
 }

 public static FileDialogBinding bind(View rootView) {
  // id is reassigned just before each lookup, so after a failed lookup it still holds the missing
  // view's id. For example, if lvFiles is absent, id equals R.id.lvFiles when control reaches the
  // throw.
  int id = R.id.etFileName;
  EditText etFileName = ViewBindings.findChildViewById(rootView, id);
  if (etFileName != null) {
   id = R.id.lvFiles;
   ListView lvFiles = ViewBindings.findChildViewById(rootView, id);
   if (lvFiles != null) {
    id = R.id.tvFileName;
    TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
    if (tvFileName != null) {
     id = R.id.tvFiles;
     TextView tvFiles = ViewBindings.findChildViewById(rootView, id);
     if (tvFiles != null) {
      // All four children were found; the cast throws ClassCastException if the root is not a
      // LinearLayout.
      return new FileDialogBinding(
       (LinearLayout) rootView, etFileName, lvFiles, tvFileName, tvFiles);
     }
    }
   }
  }
  // Reached only when some lookup returned null; getResourceName turns the numeric id into its
  // resource name for the message.
  throw new NullPointerException("Missing required view with ID: " +
   rootView.getResources().getResourceName(id));
 }
}
