/*
 * Opens the URL passed as "fileName" in a web view, titled with the "title" extra; the back icon
 * closes the screen.
 */
package com.ralledor.android56.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.R;

/** Shows the page at the "fileName" URL under the "title" given. */
public class QueryWebPageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title to be requested before setContentView and set after
		// it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lb_activity_query_web_page);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lb_titlebar_common);

		TextView title = (TextView) findViewById(R.id.tv_common_title);
		title.setText(getIntent().getStringExtra("title"));
		ImageView btnReturn = (ImageView) findViewById(R.id.iv_common_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.wv_web_page);
		// With a plain WebViewClient, links open inside this web view instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("fileName"));
	}
}
