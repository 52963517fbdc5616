// Stand-in for ShareSDK's OnekeyShare: a sharing service that can't be had here; show() puts the
// title, text and URL in a plain AlertDialog. The other settings are taken and not used.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAddress(String address) {
	}

	public void setDialogMode() {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
	}

	public void show(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(text + "\n" + url)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
