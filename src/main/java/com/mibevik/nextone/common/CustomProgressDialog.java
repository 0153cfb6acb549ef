/*
 * A Dialog that shows a title and a message inflated from dialog_progress, built through the
 * nested Builder.
 */
package com.mibevik.nextone.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mibevik.nextone.R;

/**
 * 带标题和消息的进度对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 页面在对话框显示期间还会调用 setTitle/setMessage，所以这两个方法也更新最近一次 create 的对话框
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private TextView tv_title;
		private TextView tv_message;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			// Resolves the string resource with the builder's context, then takes the String path.
			return setTitle(context.getResources().getString(titleId));
		}

		public Builder setTitle(String title) {
			this.title = title;
			if (tv_title != null) {
				tv_title.setText(title);
			}
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			if (tv_message != null) {
				tv_message.setText(message);
			}
			return this;
		}

		public CustomProgressDialog create() {
			CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomDialogStyle);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
			// Each create replaces these handles, so a dialog made earlier stops getting updates.
			tv_title = (TextView) layout.findViewById(R.id.dialog_progress_title);
			tv_message = (TextView) layout.findViewById(R.id.dialog_progress_msg);
			// Texts set before create are applied here, and a null text shows as empty.
			tv_title.setText(title);
			tv_message.setText(message);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
