/*
 * Immutable keyboard settings built with the nested Builder. These are the title text and logo,
 * the space key label and image, whether the title shows, and an optional encryptor. The setters
 * only store values. build() then fills an empty title or space name from string resources, sets
 * the global KeyboardLog level, and copies the values into the final fields. createDefault gives
 * the same result as calling build() with no setters.
 */
package com.brinevik.android.widget.keyboard;

import android.content.Context;
import android.text.TextUtils;

import com.brinevik.android.widget.keyboard.assist.KeyboardEncryptor;
import com.brinevik.android.widget.keyboard.util.KeyboardLog;

/**
 * 键盘配置
 */
public final class YTKeyboardConfiguration {

	/**
	 * These fields are package-private and final, so classes in this package read them directly.
	 */
	final String titleName;
	final String spaceName;
	final int titleLogo;
	final int spaceImage;
	final boolean isShowTitle;
	/**
	 * Stays null unless encryptor() was called.
	 */
	final KeyboardEncryptor encryptor;

	private YTKeyboardConfiguration(Builder builder) {
		isShowTitle = builder.isShowTitle;
		titleLogo = builder.titleLogo;
		titleName = builder.titleName;
		spaceImage = builder.spaceImage;
		spaceName = builder.spaceName;
		encryptor = builder.encryptor;
	}

	public static YTKeyboardConfiguration createDefault(Context context) {
		return new Builder(context).build();
	}

	public static class Builder {
		private Context context;

		private String titleName;

		private String spaceName;

		private boolean isShowTitle;

		private int titleLogo;

		private int spaceImage;

		private boolean writeLogs;

		private KeyboardEncryptor encryptor;

		public Builder(Context context) {
			this.isShowTitle = true;
			this.titleLogo = 0;
			this.spaceImage = 0;
			this.encryptor = null;
			this.writeLogs = false;
			// The application context is kept so a Builder held for a long time does not keep an
			// Activity alive.
			this.context = context.getApplicationContext();
		}

		/**
		 * An empty string passed to a String setter is also replaced here, because
		 * TextUtils.isEmpty treats null and "" the same.
		 */
		private void initEmptyFieldsWithDefaultValues() {
			if (TextUtils.isEmpty(this.titleName)) {
				this.titleName = context.getResources().getString(
						R.string.keyboard_title_name);
			}

			if (TextUtils.isEmpty(this.spaceName)) {
				this.spaceName = context.getResources().getString(
						R.string.space_name);
			}

			// Each build() changes the process-wide KeyboardLog state. The most recent build
			// decides whether logging is on, even for keyboards configured earlier.
			if (this.writeLogs) {
				KeyboardLog.setLevel(2);
			} else {
				KeyboardLog.silence();
			}
		}

		public YTKeyboardConfiguration build() {
			initEmptyFieldsWithDefaultValues();
			return new YTKeyboardConfiguration(this);
		}

		public Builder encryptor(KeyboardEncryptor encryptor) {
			this.encryptor = encryptor;
			return this;
		}

		/**
		 * 空格键图片资源id
		 */
		public Builder spaceImage(int spaceImage) {
			this.spaceImage = spaceImage;
			return this;
		}

		public Builder showTitle(boolean isShowTitle) {
			this.isShowTitle = isShowTitle;
			return this;
		}

		public Builder spaceName(int spaceNameResId) {
			// Resource ids of 0 or below are ignored, so the value set before stays. If nothing
			// was set, build() uses the default.
			if (spaceNameResId > 0)
				this.spaceName = context.getResources().getString(
						spaceNameResId);
			return this;
		}

		public Builder spaceName(String spaceName) {
			this.spaceName = spaceName;
			return this;
		}

		/**
		 * @see #titleLogo(int)
		 */
		@Deprecated
		public Builder titleLogoResId(int titleLogoResId) {
			return titleLogo(titleLogoResId);
		}

		@Deprecated
		public Builder titleLogo(int titleLogoResId) {
			this.titleLogo = titleLogoResId;
			return this;
		}

		public Builder titleName(int titleNameResId) {
			// Same rule as spaceName(int): a non-positive id leaves titleName as it was.
			if (titleNameResId > 0)
				this.titleName = context.getResources().getString(
						titleNameResId);
			return this;
		}

		public Builder titleName(String titleName) {
			this.titleName = titleName;
			return this;
		}

		/**
		 * @see #titleName(int)
		 */
		@Deprecated
		public Builder titleNameResId(int titleNameResId) {
			return titleName(titleNameResId);
		}

		/**
		 * 启用日志，默认关闭
		 */
		public Builder writeLogs() {
			this.writeLogs = true;
			return this;
		}
	}
}
