/*
 * Stand-in for com.lidong.pdf.PDFView (a PDF viewer served by no registry here): shows the pages
 * of a PDF one under another in a vertical scroll. fileFromLocalStorage takes a local path (or
 * file:// URI), or an http(s) URL that it first downloads with OkHttp into the cache folder under
 * the given file name. Pages are rendered with Android's PdfRenderer to the view's width off the
 * main thread; then the load listener gets the page count, and the page listener the page in
 * view (from 1) whenever it changes. The draw listener is called after each draw.
 */
package com.lidong.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lidong.pdf.listener.OnDrawListener;
import com.lidong.pdf.listener.OnLoadCompleteListener;
import com.lidong.pdf.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every page is rendered to a bitmap before any is shown, and the pages then scroll as plain
 * images with no pinch zoom, unlike the library's PDFView.
 */
public class PDFView extends ScrollView {

    private static final String TAG = "PDFView";

    private final LinearLayout pages;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPageChangeListener onPageChangeListener;
    private OnLoadCompleteListener onLoadCompleteListener;
    private OnDrawListener onDrawListener;
    private int pageCount;
    private int currentPage;
    private float pageWidth;
    private float pageHeight;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void fileFromLocalStorage(OnPageChangeListener onPageChangeListener,
                                     OnLoadCompleteListener onLoadCompleteListener,
                                     OnDrawListener onDrawListener,
                                     final String fileUrl, final String fileName) {
        this.onPageChangeListener = onPageChangeListener;
        this.onLoadCompleteListener = onLoadCompleteListener;
        this.onDrawListener = onDrawListener;
        final int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Bitmap> bitmaps = render(obtainFile(fileUrl, fileName), width);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPages(bitmaps);
                        }
                    });
                } catch (final Throwable e) {
                    Log.e(TAG, "load " + fileUrl, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "PDF加载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private File obtainFile(String fileUrl, String fileName) throws IOException {
        if (fileUrl.startsWith("http://") || fileUrl.startsWith("https://")) {
            String name = new File(fileName).getName();
            File dir = new File(getContext().getCacheDir(), "pdf");
            dir.mkdirs();
            File file = new File(dir, name);
            File part = new File(dir, name + ".part");
            Response response = new OkHttpClient().newCall(new Request.Builder().url(fileUrl).build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " for " + fileUrl);
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            return file;
        }
        File file = new File(fileUrl.startsWith("file://") ? fileUrl.substring("file://".length()) : fileUrl);
        if (!file.isFile()) {
            throw new FileNotFoundException(fileUrl);
        }
        return file;
    }

    private List<Bitmap> render(File file, int width) throws IOException {
        List<Bitmap> bitmaps = new ArrayList<>();
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer = new PdfRenderer(descriptor);
        try {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                int height = Math.max(1, width * page.getHeight() / page.getWidth());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                bitmaps.add(bitmap);
            }
        } finally {
            renderer.close();
        }
        return bitmaps;
    }

    private void showPages(List<Bitmap> bitmaps) {
        pages.removeAllViews();
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (Bitmap bitmap : bitmaps) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(bitmap);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = gap;
            pages.addView(image, params);
        }
        pageCount = bitmaps.size();
        if (pageCount > 0) {
            pageWidth = bitmaps.get(0).getWidth();
            pageHeight = bitmaps.get(0).getHeight();
        }
        scrollTo(0, 0);
        currentPage = pageCount > 0 ? 1 : 0;
        if (onLoadCompleteListener != null) {
            onLoadCompleteListener.loadComplete(pageCount);
        }
        if (onPageChangeListener != null && pageCount > 0) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (pageCount == 0) {
            return;
        }
        // The page in view is the one crossing the middle of the view.
        int middle = t + getHeight() / 2;
        int page = pageCount;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getBottom() > middle) {
                page = i + 1;
                break;
            }
        }
        if (page != currentPage) {
            currentPage = page;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPage, pageCount);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (onDrawListener != null && pageCount > 0) {
            // Both sizes are the first page's bitmap size, set once at load, so the listener gets
            // the same values for every page and every scroll position.
            onDrawListener.onLayerDrawn(canvas, pageWidth, pageHeight, currentPage);
        }
    }
}
