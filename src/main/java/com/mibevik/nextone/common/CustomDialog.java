/*
 * Builds the app's dialog from the customdialog layout. The Builder collects a title, a message or
 * a replacement content view, an optional list with its click listener, and two button labels with
 * their listeners. create then inflates the layout and wires them in. Nothing is built until
 * create runs, so setters called afterwards do not change a dialog already made. Each button click
 * passes the dialog and the standard button constant to its listener.
 */
package com.mibevik.nextone.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibevik.nextone.R;

/**
 * 自定义对话框：标题、消息(或自定义内容)、设备列表、确定/取消按钮。
 * 按钮只调用各自的 listener，什么时候关闭对话框由 listener 决定。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns the builder so calls can chain, and a later call to the same setter
	 * replaces the earlier value.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private BaseAdapter adapter;
		private AdapterView.OnItemClickListener itemClickListener;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/** null 时不显示标题 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Ignored when a content view is set, because create then shows that view instead.
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** 代替消息显示的内容 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/** text 为 null 时不显示取消按钮 */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/** 首页绑定设备时的设备列表 */
		public Builder setListViewAdapterAndListenerHome(BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
			this.adapter = adapter;
			this.itemClickListener = listener;
			return this;
		}

		/** 设备页重置设备时的设备列表 */
		public Builder setListViewAdapterAndListenerDevice(BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
			// Uses the same fields as the home variant, so whichever of the two is called last
			// wins.
			return setListViewAdapterAndListenerHome(adapter, listener);
		}

		public CustomDialog create() {
			// Final because the button click handlers below capture it and pass it to the
			// listeners.
			final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialogStyle);
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog, null);
			dialog.setContentView(layout);

			TextView tv_title = (TextView) layout.findViewById(R.id.custondialog_tv_title);
			if (title == null) {
				tv_title.setVisibility(View.GONE);
			} else {
				tv_title.setText(title);
			}
			if (contentView != null) {
				LinearLayout ly_message = (LinearLayout) layout.findViewById(R.id.custondialog_ly_message);
				// Everything in the message area is removed before the content view is added, so
				// only that view shows there.
				ly_message.removeAllViews();
				ly_message.addView(contentView);
			} else {
				((TextView) layout.findViewById(R.id.custondialog_tv_message)).setText(message);
			}
			// Without an adapter the list keeps the visibility the layout gives it.
			if (adapter != null) {
				ListView listView = (ListView) layout.findViewById(R.id.custondialog_lv_device_list);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(itemClickListener);
			}

			TextView confirm = (TextView) layout.findViewById(R.id.custondialog_confirm_btn);
			// A null label leaves the confirm button's text empty, but the button stays visible.
			confirm.setText(positiveButtonText);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// positiveButtonClickListener is called without a null check, so
					// setPositiveButton must be given a listener before this button is clicked.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			TextView cancel = (TextView) layout.findViewById(R.id.custondialog_cancel_btn);
			// The divider goes with the cancel button, so a lone confirm button has no stray line.
			if (negativeButtonText == null) {
				cancel.setVisibility(View.GONE);
				layout.findViewById(R.id.custondialog_line).setVisibility(View.GONE);
			} else {
				cancel.setText(negativeButtonText);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// As with confirm, the listener passed with the text must not be null.
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			return dialog;
		}
	}
}
