/*
 * Stands in for com.github.barteksc.pdfviewer.PDFView of the PDF view library, whose served build needs
 * Android's native pdfium. A plain stand-in: a View that draws nothing; fromFile(...) returns a
 * Configurator with the setters the app chains, and load() reads the file, counts its pages and
 * reports the default page through OnPageChangeListener.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A PDF document view that renders nothing and reports pages.
 */
public class PDFView extends View {

	/** A page object: "/Type /Page" not followed by "s" (that would be the page tree, /Pages). */
	private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?!s)");

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts configuring the view for the given PDF file. */
	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/** Counts the page objects in a PDF's bytes. */
	static int countPages(byte[] bytes) {
		Matcher matcher = PAGE_OBJECT.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
		int pageCount = 0;
		while (matcher.find()) {
			pageCount++;
		}
		return pageCount;
	}

	/**
	 * The settings of one load; load() applies them.
	 */
	public class Configurator {

		private final File file;
		private int defaultPage;
		private OnPageChangeListener onPageChangeListener;

		private Configurator(File file) {
			this.file = file;
		}

		/** Kept for the call chain; the stand-in does not swipe. */
		public Configurator enableSwipe(boolean enableSwipe) {
			return this;
		}

		/** Kept for the call chain; the stand-in does not swipe. */
		public Configurator swipeHorizontal(boolean swipeHorizontal) {
			return this;
		}

		public Configurator defaultPage(int defaultPage) {
			this.defaultPage = defaultPage;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
			this.onPageChangeListener = onPageChangeListener;
			return this;
		}

		/** Kept for the call chain; the stand-in never scrolls, so it never calls the listener. */
		public Configurator onPageScroll(OnPageScrollListener onPageScrollListener) {
			return this;
		}

		/** Reads the file and reports the default page and the page count. */
		public void load() {
			int pageCount;
			try {
				InputStream in = new FileInputStream(file);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				pageCount = countPages(out.toByteArray());
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read PDF file " + file, e);
			}
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageChanged(defaultPage, pageCount);
			}
		}
	}
}
