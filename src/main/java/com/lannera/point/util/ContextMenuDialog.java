/*
 * Wraps a string list in a ListView inside an AlertDialog, which StyleHelper themes once it is
 * shown. The list view exists only after createDialog has run, so setOnItemClickListener must be
 * called after it; called before, listView is still null.
 */
package com.lannera.point.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A dialog that lists the given entries; clicks go to the listener set after createDialog.
 */
public class ContextMenuDialog {

	private final Context context;
	private final ArrayList<String> entries;
	/**
	 * Built fresh on each createDialog call, so a listener set later goes to the list of the
	 * newest dialog.
	 */
	private ListView listView;

	private ContextMenuDialog(Context context, ArrayList<String> entries) {
		this.context = context;
		this.entries = entries;
	}

	public static ContextMenuDialog newInstance(Context context, ArrayList<String> entries) {
		return new ContextMenuDialog(context, entries);
	}

	/** Shows the list dialog and returns it. */
	public AlertDialog createDialog(String title) {
		listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, entries));
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(listView);
		if (title != null && !title.isEmpty()) {
			builder.setTitle(title);
		}
		AlertDialog dialog = builder.create();
		// Shown before theming because updateDialogUiTheme looks up the dialog's views and
		// buttons, which exist only once it is shown.
		dialog.show();
		new StyleHelper(context).updateDialogUiTheme(dialog);
		return dialog;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
}
