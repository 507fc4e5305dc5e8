package net.brarofen.lib.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

/** Dialog helpers. */
public class DialogUtil {
	private static ProgressDialog progressDialog;

	public static class DialogCallback {
		public void onYes() {}
		public void onNo() {}
		public void onOK() {}
	}

	public interface SelectionDialogCallback { void onSelected(int index); }

	public interface ProgressButtonCallback { void onClick(); }

	public interface PromptDialogCallback { void onOK(String value); void onCancel(); }

	private static AlertDialog.Builder builder(String title, CharSequence message, Context context) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
	}

	public static void showSelectionDialog(String title, String[] items, SelectionDialogCallback callback, Context context) {
		builder(title, null, context).setItems(items, (dialog, which) -> callback.onSelected(which)).show();
	}

	public static void showConfirmDialog(String message, DialogCallback callback, Context context) {
		builder(null, message, context).setPositiveButton("はい", (dialog, which) -> callback.onYes())
				.setNegativeButton("いいえ", (dialog, which) -> callback.onNo()).show();
	}

	public static void showMessageDialog(String message, DialogCallback callback, Context context) {
		builder(null, message, context).setPositiveButton("OK", (dialog, which) -> {
			if (callback != null) callback.onOK();
		}).show();
	}

	public static void showCustomDialog(String title, View view, boolean cancelable, DialogCallback callback, Context context) {
		builder(title, null, context).setView(view).setCancelable(cancelable).setPositiveButton("OK", (dialog, which) -> {
			if (callback != null) callback.onOK();
		}).show();
	}

	public static ProgressDialog showProgressDialog(String message, String buttonText, ProgressButtonCallback callback, Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		if (buttonText != null) {
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText, (dialog, which) -> callback.onClick());
		}
		progressDialog.show();
		return progressDialog;
	}

	public static ProgressDialog showProgressDialog(String message, Context context) {
		return showProgressDialog(message, null, null, context);
	}

	public static void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** Each button passes the checked index (-1 if none). */
	public static void showSingleChoiceDialog2(String title, String[] items, int checkedItem, String button1,
			SelectionDialogCallback callback1, String button2, SelectionDialogCallback callback2, Context context) {
		builder(title, null, context).setSingleChoiceItems(items, checkedItem, null)
				.setPositiveButton(button1, (dialog, which) -> callback1.onSelected(checkedPosition(dialog)))
				.setNegativeButton(button2, (dialog, which) -> callback2.onSelected(checkedPosition(dialog))).show();
	}

	private static int checkedPosition(DialogInterface dialog) {
		return ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	}

	public static void showPromptDialog(String title, String htmlMessage, String defaultText, PromptDialogCallback callback, Context context) {
		EditText editText = new EditText(context);
		editText.setText(defaultText);
		builder(title, Html.fromHtml(htmlMessage), context).setView(editText)
				.setPositiveButton("OK", (dialog, which) -> callback.onOK(editText.getText().toString()))
				.setNegativeButton("キャンセル", (dialog, which) -> callback.onCancel()).show();
	}
}
