/*
 * Robolectric tests of the article screens reached from Home: the article list, its category
 * filter, the detail screen and the favourite button, both logged out and logged in. The filter
 * helper taps Filter and picks a row of the category dialog, where row 0 restores all categories.
 * Favourites are checked both on screen and in the favoriteArticleIds column of the user table.
 */
package com.ralsaria.articles.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.nortevia.ralsaria.AppTestCase;
import com.nortevia.ralsaria.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

public class ArticlesTest extends AppTestCase {

	@Test
	public void articlesFilterAndDetail() {
		// Home row 2 opens the list of four articles. Each row shows the title, the author and the
		// category on separate lines.
		Activity list = open(home(), 2);
		ListView articles = list.findViewById(R.id.articles);
		assertEquals(4, articles.getAdapter().getCount());
		String shown = text(list);
		assertTrue(shown, shown.contains("Remembering Map Facts\nRalsaria Editors\nHistory and Geography"));

		// Filter row 2 leaves only the General Science article.
		filter(list, 2);
		assertEquals(1, articles.getAdapter().getCount());
		shown = text(list);
		assertTrue(shown, shown.contains("Learning Science Units\nRalsaria Editors\nGeneral Science"));
		assertFalse(shown, shown.contains("Remembering Map Facts"));

		articles.performItemClick(null, 0, 0);
		Activity detail = next(list);
		shown = text(detail);
		assertTrue(shown, shown.contains("Learning Science Units") && shown.contains("General Science"));
		// The detail screen hands its HTML to the WebView base64-encoded, so the data is decoded
		// before the text is searched.
		ShadowWebView.LoadData loaded = shadowOf((WebView) detail.findViewById(R.id.articleContent)).getLastLoadData();
		assertEquals("base64", loaded.encoding);
		String html = new String(Base64.decode(loaded.data, Base64.DEFAULT), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("Learn the seven base units first"));
		// Built without an articleId extra, the detail screen finishes itself.
		assertTrue(Robolectric.buildActivity(ArticleDetailActivity.class).create().destroy().get().isFinishing());

		detail.findViewById(R.id.btnFavorite).performClick();
		// A favourite tap while logged out raises the please-login alert.
		assertEquals(app.getString(R.string.alert_body_please_login), alertMessage());
	}

	@Test
	public void favouriteArticles() {
		logIn();
		Activity home = home();
		Activity list = open(home, 2);
		for (int i = 0; i < 2; i++) {
			((ListView) list.findViewById(R.id.articles)).performItemClick(null, i, i);
			next(list).findViewById(R.id.btnFavorite).performClick();
		}
		// Favourite ids are stored as a semicolon-joined list in the order they were added.
		assertEquals("1;2", stored("select favoriteArticleIds from user"));

		Activity favourites = open(home, 4);
		ListView rows = favourites.findViewById(R.id.favoriteArticles);
		assertEquals(2, rows.getAdapter().getCount());
		filter(favourites, 2);
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		Activity detail = next(favourites);
		assertTrue(text(detail).contains("Learning Science Units"));
		assertEquals("1", detail.findViewById(R.id.btnFavorite).getTag());

		// Tapping the button again removes this favourite. After the filter is cleared, the
		// remaining article is removed the same way; onResume, called directly, then reloads the
		// list, which is empty and shows the no-records view.
		detail.findViewById(R.id.btnFavorite).performClick();
		filter(favourites, 0);
		rows.performItemClick(null, 0, 0);
		next(favourites).findViewById(R.id.btnFavorite).performClick();
		ReflectionHelpers.callInstanceMethod(favourites, "onResume");
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.noRecords).getVisibility());
	}

	/** Taps Filter and picks the category at the given row of the dialog (0: all categories). */
	private static void filter(Activity activity, int row) {
		tap(activity, "Filter");
		// Clicks the chosen category, then idles so the filtered list is in place before the
		// caller counts rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		idle();
	}
}
