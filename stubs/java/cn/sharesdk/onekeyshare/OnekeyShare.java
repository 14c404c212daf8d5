/*
 * titleUrl and siteUrl go unused and disableSSOWhenAuthorize does nothing here, unlike in
 * OnekeyShare.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/** Plain stand-in for the share service's one-key share panel: it keeps what is shared and shows the system chooser. */
public class OnekeyShare {
	public String titleUrl;
	public String text;
	public String url;
	public String site;
	public String siteUrl;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, site);
		send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		context.startActivity(Intent.createChooser(send, site).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
