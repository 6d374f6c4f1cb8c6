/*
 * Static helpers that build borderless dialogs with transparent backgrounds from layout resources
 * and show HTML-formatted messages in a scrollable text view. dialogOK shows a message with a
 * single button that dismisses the dialog and can also finish the host Activity.
 * dialogPremiumSubscription shows a cancelable message whose pricing URL text is made tappable by
 * setClickableText, and whose button opens the pricing link stored in resources. The Activity
 * itself adds nothing to the default onCreate.
 */
package com.galderen.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galderen.app.utils.BaseInterface;
import com.galderen.app.utils.CustomClickableSpan;

public class BaseActivity extends Activity implements BaseInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * When isFinish is true the dialog ignores the back key and the OK button finishes the host,
	 * so context must then be an Activity or the cast in the click handler throws
	 * ClassCastException.
	 */
	public static void dialogOK(final Context context, String message,
			final boolean isFinish) {

		final Dialog dialog = new Dialog(context);
		final Window window = dialog.getWindow();
		if (isFinish) {
			dialog.setCancelable(false);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_ok);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// A transparent window background lets the layout draw its own shape without the default
		// dialog frame behind it.
		window.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		TextView tvMessage = (TextView) window
				.findViewById(R.id.tv_message);
		// Concatenating with "" turns a null message into the text "null" instead of throwing;
		// Html.fromHtml then parses any tags in it.
		tvMessage.setText(Html.fromHtml("" + message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());
		TextView ok = (TextView) window.findViewById(R.id.tv_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isFinish) {
					((Activity) context).finish();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Attaches a click span to the first occurrence of the pricing URL in the text view's current
	 * text; if the URL is absent, indexOf gives -1 and no span is added.
	 */
	public static void setClickableText(final Context context, TextView textView) {
		try {

			// Spans only receive taps with LinkMovementMethod, which replaces any movement method
			// set earlier; it extends ScrollingMovementMethod, so scrolling still works.
			textView.setMovementMethod(LinkMovementMethod.getInstance());

			final String webLink = "https://lessons.example/pricing";

			// Make the pricing link inside the message text clickable
			int start = textView.getText().toString().indexOf(webLink);
			int end = start + webLink.length();
			if (start != -1) {
				// The cast needs text stored as a Spannable; otherwise the ClassCastException
				// falls into the catch below and the text stays plain.
				Spannable spannableName = (Spannable) textView.getText();
				spannableName.setSpan(new CustomClickableSpan() {
					@Override
					public void onClick(View widget) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(webLink)));
					}
				}, start, end, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike dialogOK, this dialog closes on back or an outside touch and never finishes the host.
	 */
	public static void dialogPremiumSubscription(final Context context,
			String message) {

		final Dialog dialog = new Dialog(context);
		final Window window = dialog.getWindow();

		dialog.setCancelable(true);

		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_details);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		tvMessage.setText(Html.fromHtml("" + message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());
		// Must run after setText, because the span is attached to the text object currently held
		// by the view.
		setClickableText(context, tvMessage);
		TextView ok = (TextView) window.findViewById(R.id.tv_ok);
		ok.setText(context.getResources().getString(R.string.upgrade_now));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Guards against a URL no installed app can open; the dialog is already dismissed
				// either way.
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(context.getResources().getString(
									R.string.pricing_link))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dialog.show();
	}
}
